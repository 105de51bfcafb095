/*
 * Fills rows of a nearby-store list from maps with "app_name", "length", "address", "picture" and
 * "uid" entries. Each row gets an alternating background, the name, a distance in kilometres or
 * metres, the address and up to five pictures. The pictures are loaded through the app-wide image
 * loader in MyApplication with its shared display options. Tapping a row that has both a uid and a
 * name plays a zoom animation and opens AroundStoreListActivity for that store. Nothing outside
 * the adapter is written.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.ui.activity.AroundStoreListActivity;
import com.mx.talbetia.lord.ui.view.RoundImageView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.dalvera.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 附近门店列表适配器
 */
public class AroundStoreAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private Context context;
	private ArrayList<LinkedHashTreeMap<String, Object>> list;
	/**
	 * Two decimals for distances above one kilometre, for example 3.5 shows as "3.50Km".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");

	public AroundStoreAdapter(Context context,
			ArrayList<LinkedHashTreeMap<String, Object>> list) {

		this.context = context;
		this.list = list;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * Starts an asynchronous load into the view. Every loader callback reapplies the given scale
	 * type; bounds are adjusted to the image only once loading completes, and are turned off when
	 * it is cancelled.
	 */
	private void setPicture(String uri, final ImageView imageView,
			final ImageView.ScaleType scalType) {
		//下载显示图片
		MyApplication.getInstance().imageLoader.displayImage(uri, imageView,
				MyApplication.getInstance().options,
				new ImageLoadingListener() {

					public void onLoadingCancelled(String uri, View view) {

						ImageView img = (ImageView) view;
						if (img != null) {

							img.setAdjustViewBounds(false);
							img.setScaleType(scalType);
						}
					}

					public void onLoadingComplete(String uri, View view,
							Bitmap bitmap) {

						ImageView img = (ImageView) view;
						if (img != null) {

							img.setAdjustViewBounds(true);
							img.setScaleType(scalType);
						}
					}

					public void onLoadingFailed(String uri, View view,
							FailReason failReason) {

						ImageView img = (ImageView) view;
						if (img != null) {

							img.setScaleType(scalType);
						}
					}

					public void onLoadingStarted(String uri, View view) {

						ImageView img = (ImageView) view;
						if (img != null) {

							img.setScaleType(scalType);
						}
					}
				});
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the list view shows no rows instead of failing.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		// The row is inflated and its ten views looked up once, then kept in the tag for recycled
		// rows.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.home_around_store_item, null);
			holder.layout = (RelativeLayout) convertView.findViewById(R.string.update_shopnum);
			holder.line_layout = (LinearLayout) convertView.findViewById(R.string.order_tracking);
			holder.around_store_name = (TextView) convertView.findViewById(R.string.slide_enter_page);
			holder.around_store_distance = (TextView) convertView.findViewById(R.string.toast_reminder_colourful6);
			holder.around_store_address = (TextView) convertView.findViewById(cn.sharesdk.R.string.alipay);
			holder.around_store_picture = (RoundImageView) convertView.findViewById(R.string.ther_return);
			holder.around_store_picture2 = (RoundImageView) convertView.findViewById(R.string.the_latest_goods);
			holder.around_store_picture3 = (RoundImageView) convertView.findViewById(R.string.how_can_missit);
			holder.around_store_picture4 = (RoundImageView) convertView.findViewById(R.string.more_and_more);
			holder.around_store_picture5 = (RoundImageView) convertView.findViewById(R.string.contact_customer_service);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		//奇偶item不一样的背景色
		if (position % 2 == 1) {

			// Odd positions get light gray and even ones white; both branches set the colour, so a
			// recycled row never keeps the other row's shade.
			holder.layout.setBackgroundResource(R.color.light_gray_background);
			holder.line_layout
					.setBackgroundResource(R.color.light_gray_background);
		} else {

			holder.layout.setBackgroundResource(R.color.white);
			holder.line_layout.setBackgroundResource(R.color.white);
		}

		//text1
		if (list != null && list.size() != 0
				&& list.get(position).get("app_name") != null
				&& !list.get(position).get("app_name").equals("")) {

			// The name is written only when "app_name" is present and not empty.
			holder.around_store_name.setText(TextViewUtil
					.StringFilter(list.get(position).get("app_name").toString()));
		}

		//text2
		if (list != null && list.size() != 0
				&& list.get(position).get("length") != null
				&& !list.get(position).get("length").equals("")) {

			// The "length" value is parsed from its string form and treated as kilometres.
			float length = Float.parseFloat(list.get(position).get("length")
					.toString());

			// Values up to and including 1 switch to whole metres, for example 0.4567 becomes
			// 456.7 and shows as "457m", and exactly 1 shows as "1000m".
			if (length > 1f) {

				holder.around_store_distance.setText(decimalFormat
						.format(length) + "Km");
			} else {

				DecimalFormat df = new DecimalFormat("0");

				String strI = df.format(length * 1000f);
				holder.around_store_distance.setText(strI
						+ "m");
			}
		}

		//text3
		if (list != null && list.size() != 0
				&& list.get(position).get("address") != null
				&& !list.get(position).get("address").equals("")) {

			// The address is filtered the same way as the name before display.
			holder.around_store_address.setText(TextViewUtil
					.StringFilter(list.get(position).get("address").toString()));
		}

		ArrayList<String> paths = null;
		if (list != null && list.size() != 0
				&& list.get(position).get("picture") != null
				&& !list.get(position).get("picture").equals("")) {

			// The "picture" entry must hold a list of path strings, since it is cast directly.
			paths = (ArrayList<String>) list.get(position).get("picture");
		}
		//五张照片的显示
		// A recycled row first empties all five slots, so a store with fewer pictures, or none,
		// keeps no picture of the store the row showed before.
		setPicture("", holder.around_store_picture, ImageView.ScaleType.CENTER_CROP);
		setPicture("", holder.around_store_picture2, ImageView.ScaleType.CENTER_CROP);
		setPicture("", holder.around_store_picture3, ImageView.ScaleType.CENTER_CROP);
		setPicture("", holder.around_store_picture4, ImageView.ScaleType.CENTER_CROP);
		setPicture("", holder.around_store_picture5, ImageView.ScaleType.CENTER_CROP);
		// Paths fill the slots in order, so three paths fill the first three slots and the last
		// two stay cleared.
		if (paths != null && paths.size() != 0 && !paths.equals("")) {

			// The i != 5 bound caps the row at five pictures; later paths are ignored.
			for (int i = 0; i < paths.size() && i != 5; i++) {

				// Index 0 goes to around_store_picture, the first slot even though it is declared
				// last in the holder.
				if (i == 0)
					setPicture(paths.get(i), holder.around_store_picture,
							ImageView.ScaleType.CENTER_CROP);
				else if (i == 1)
					setPicture(paths.get(i), holder.around_store_picture2,
							ImageView.ScaleType.CENTER_CROP);
				else if (i == 2)
					setPicture(paths.get(i), holder.around_store_picture3,
							ImageView.ScaleType.CENTER_CROP);
				else if (i == 3)
					setPicture(paths.get(i), holder.around_store_picture4,
							ImageView.ScaleType.CENTER_CROP);
				else if (i == 4)
					setPicture(paths.get(i), holder.around_store_picture5,
							ImageView.ScaleType.CENTER_CROP);
			}
		}
		// The click listener needs a final reference to animate this row's layout.
		final RelativeLayout lay_view = holder.layout;

		//点击进入门店
		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both "uid" and "app_name" must be present and non-empty; otherwise the tap does
				// nothing, with no animation and no navigation.
				if (list != null && !list.equals("")
						&& list.get(position) != null
						&& list.get(position).get("uid") != null
						&& !list.get(position).get("uid").equals("")
						&& list.get(position).get("app_name") != null
						&& !list.get(position).get("app_name").equals("")) {
					//点击缩放动画
					ServiceDialog.ButtonClickZoomInAnimation(lay_view, 0.95f);

					// The store is identified to the next screen by its uid and name, both passed
					// as strings.
					Intent intent = new Intent();
					intent.setClass(context, AroundStoreListActivity.class);
					intent.putExtra("uid", list.get(position).get("uid")
							.toString());
					intent.putExtra("app_name",
							list.get(position).get("app_name").toString());
					context.startActivity(intent);
				}
			}

		});

		return convertView;
	}

	/**
	 * Caches the row's views, found once at inflation; the five picture fields map in order to
	 * slots one to five, starting with around_store_picture.
	 */
	public static class ViewHolder {
		public RelativeLayout layout;
		public LinearLayout line_layout;
		public TextView around_store_name;
		public TextView around_store_distance;
		public TextView around_store_address;
		public RoundImageView around_store_picture2;
		public RoundImageView around_store_picture3;
		public RoundImageView around_store_picture4;
		public RoundImageView around_store_picture5;
		public RoundImageView around_store_picture;
	}

}
