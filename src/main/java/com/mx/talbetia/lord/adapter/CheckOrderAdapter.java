/*
 * Shows the lines of an order to be confirmed in a list, one row per map in the data list, and
 * lets the user change each line's quantity. getView reuses a row's views through ViewHolder,
 * hides the optional fields, and then fills the name, attribute, price pair, points and count from
 * the row's map keys. Its minus and plus buttons write the new "count" back into that same map,
 * rebind the list and send the holding screen's Handler a message with what 1 carrying count, gid
 * and position as strings. The caller owns the list, and changes made here are visible to it.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.dalvera.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

/**
 * 
 * @ClassName CheckOrderAdapter
 * @Description 订单确认适配器
 * 
 */
public class CheckOrderAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private Context context; // 上下文
	private Handler handler = null; // 执行主线程的方法
	/**
	 * Each map is one order line, read by the keys "name", "value", "price", "dprice", "balance",
	 * "jifen", "count", "gid" and "picture"; values are read through toString, so numbers may
	 * arrive as strings or boxed values.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> list; // 数据源
	/**
	 * Scratch value shared by all rows: each click overwrites it with the count parsed just before
	 * it is used, so it holds nothing between clicks.
	 */
	private int count_num; // 商品数量

	private String picture_url = ""; // 图片链接

	/**
	 * Holds the row's child views so a recycled row skips the findViewById lookups; it is stored
	 * as the row's tag.
	 */
	public static class ViewHolder {
		public RelativeLayout list_view; // 每项
		public ImageView icon; // 图标
		public TextView describe; // 描述信息
		public TextView attribute; // 属性
		public TextView integral_price; // 积分价
		public TextView old_price; // 原价
		public TextView price; // 售价
		public RelativeLayout integral_price_title; // 积分价标题
		public TextView integral_unit; // 积分单位
		public TextView goods_num; // 商品数
		public TextView goods_decrease; // 减号
		public TextView goods_add; // 加号
	}

	/**
	 * The handler must not be null once a count button is pressed, since both buttons send to it
	 * without a check.
	 */
	public CheckOrderAdapter(Context context,
			ArrayList<LinkedHashTreeMap<String, Object>> list, Handler handler) {
		this.context = context;
		this.list = list;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.handler = handler;
	}

	@Override
	public int getCount() {
		// A null list gives an empty list view rather than an exception.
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
		// Only a new row inflates the layout and looks up its children; a recycled row gets the
		// same holder back from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_order_check_item, null);
			holder.list_view = (RelativeLayout) convertView
					.findViewById(R.string.open);
			holder.icon = (ImageView) convertView
					.findViewById(R.string.the_guest_service);
			holder.describe = (TextView) convertView
					.findViewById(R.string.no_integral);
			holder.attribute = (TextView) convertView
					.findViewById(R.string.new_password_empty);
			holder.old_price = (TextView) convertView
					.findViewById(R.string.transaction_records);
			holder.price = (TextView) convertView.findViewById(R.string.income);
			holder.integral_price_title = (RelativeLayout) convertView
					.findViewById(R.string.spending);
			holder.integral_unit = (TextView) convertView
					.findViewById(R.string.goto_shopping_settlement);
			holder.integral_price = (TextView) convertView
					.findViewById(R.string.vip);
			holder.goods_num = (TextView) convertView
					.findViewById(R.string.havenot_card);
			holder.goods_decrease = (TextView) convertView
					.findViewById(R.string.warranty_card_has);
			holder.goods_add = (TextView) convertView
					.findViewById(R.string.for_failure);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 初始化数据
		// Rows are recycled, so the optional fields are hidden on every bind and the branches below
		// show only the ones that apply.
		holder.attribute.setVisibility(View.INVISIBLE);
		holder.old_price.setVisibility(View.INVISIBLE);
		holder.price.setVisibility(View.INVISIBLE);
		holder.integral_price_title.setVisibility(View.INVISIBLE);

		holder.list_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		/** 设置名称 **/
		if (null == list || null == list.get(position).get("name")
				|| list.get(position).get("name").equals("")
				|| list.get(position).get("name").toString().length() == 0) {

		} else {
			holder.describe.setText(TextViewUtil.StringFilter(list
					.get(position).get("name").toString()));
		}

		/** 设置属性 **/
		if (null != list && list.size() != 0
				&& list.get(position).get("value") != null
				&& !list.get(position).get("value").equals("")
				&& list.get(position).get("value").toString().length() != 0) {
			// Shown only when "value" is non-null and not empty; otherwise it stays hidden from
			// the reset above.
			holder.attribute.setVisibility(View.VISIBLE);
			holder.attribute
					.setText(list.get(position).get("value").toString());
		}

		/** 设置原售价或售价 **/
		if (null != list && list.get(position).get("price") != null
				&& !list.get(position).get("price").toString().equals("")
				&& list.get(position).get("price").toString().length() != 0
				&& Float.parseFloat(list.get(position).get("price").toString()) != 0) {
			// A price is shown only when "price" parses to a non-zero number; a non-numeric string
			// makes Float.parseFloat throw NumberFormatException. With "dprice" also non-zero,
			// both are shown: price "99" and dprice "79" show 79 as the selling price and 99
			// struck through.
			if (null != list && list.get(position).get("dprice") != null
					&& !list.get(position).get("dprice").toString().equals("")
					&& list.get(position).get("dprice").toString().length() != 0
					&& Float.parseFloat(list.get(position).get("dprice")
							.toString()) != 0) {
				holder.price.setVisibility(View.VISIBLE);
				holder.price.setText(context.getResources()
						.getString(R.id.no_text)
						+ list.get(position).get("dprice").toString());
				holder.old_price.setVisibility(View.VISIBLE);
				holder.old_price.setText(context.getResources().getString(
						R.id.no_text)
						+ list.get(position).get("price").toString());
				// setFlags replaces all of the paint's flags, and the strike-through stays on this
				// view after recycling; it only shows when old_price is made visible here.
				holder.old_price.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				// Without a usable discount the single price is shown and old_price stays hidden.
				holder.price.setText(context.getResources().getString(
						R.id.no_text)
						+ list.get(position).get("price").toString());
				holder.price.setVisibility(View.VISIBLE);
			}
		}

		/** 设置积分 **/
		if (null != list && list.get(position).get("balance") != null
				&& list.get(position).get("balance").toString().length() != 0
				&& Float.parseFloat(list.get(position).get("balance")
						.toString()) != 0) {
			holder.integral_price_title.setVisibility(View.VISIBLE);
			// The cast drops the fraction, so a balance of "12.8" shows as "12".
			holder.integral_price.setText(""
					+ (int) Float.parseFloat(list.get(position).get("balance")
							.toString()));
			if (null != list && list.get(position).get("jifen") != null
					&& !list.get(position).get("jifen").toString().equals("")
					&& Float.parseFloat(list.get(position).get("jifen")
							.toString()) == 0) {
				// The unit text depends on "jifen" being exactly 0 or 1; any other value sets no
				// unit text.
				holder.integral_unit.setText(context.getResources().getString(
						R.id.goods_content_2));
			} else if (null != list && list.get(position).get("jifen") != null
					&& !list.get(position).get("jifen").toString().equals("")
					&& Float.parseFloat(list.get(position).get("jifen")
							.toString()) == 1) {
				holder.integral_unit.setText(context.getResources().getString(
						R.id.home_headlan_quick_lay));
			}

		}

		/** 设置商品数 **/
		if (null != list && list.get(position).get("count") != null
				&& !list.get(position).get("count").equals("")
				&& list.get(position).get("count").toString().length() != 0) {
			holder.goods_num.setText(list.get(position).get("count").toString());
		} else {
			// A missing or empty count shows "1", the same default the buttons use when they parse
			// the count.
			holder.goods_num.setText("1");
		}

		// Copied into a final local so the click listener can run the press animation on this
		// row's button.
		final TextView goods_decrease = holder.goods_decrease;
		holder.goods_decrease.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ServiceDialog.ButtonClickZoomInAnimation(goods_decrease, 0.75f);
				String countStr = "1";
				if (null != list && list.get(position).get("count") != null
						&& !list.get(position).get("count").equals("")
						&& list.get(position).get("count").toString().length() != 0) {
					countStr = list.get(position).get("count").toString();
				}
				// The count is parsed as a float and then truncated, so "2.0" and "2" both count
				// as 2.
				count_num = (int) Float.parseFloat(countStr);
				// The count never goes below 1: at count "1", 1 - 1 is 0, so the click changes
				// nothing and sends no message. From "3" the map gets "2".
				if (count_num - 1 > 0) {
					String count = String.valueOf(count_num - 1);
					// Writes into the caller's map so the next getView shows the new count.
					list.get(position).put("count", count);
					// String.valueOf turns a missing gid into the text "null" rather than
					// throwing.
					String gid = String.valueOf(list.get(position).get("gid"));

					Message mes = new Message();
					Bundle bdl = new Bundle();
					bdl.putString("count", count);
					bdl.putString("gid", gid);
					bdl.putString("position", String.valueOf(position));
					mes.setData(bdl);
					mes.what = 1;
					// Rebinding before sending means the row already shows the new count when the
					// handler runs.
					CheckOrderAdapter.this.notifyDataSetChanged();
					handler.sendMessage(mes);
				}
			}
		});

		final TextView goods_add = holder.goods_add;
		holder.goods_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ServiceDialog.ButtonClickZoomInAnimation(goods_add, 0.75f);
				String countStr = "1";
				if (null != list && list.get(position).get("count") != null
						&& !list.get(position).get("count").equals("")
						&& list.get(position).get("count").toString().length() != 0) {
					countStr = list.get(position).get("count").toString();
				}
				// There is no upper limit: "3" becomes "4" on every press.
				count_num = (int) Float.parseFloat(countStr);

				String count = String.valueOf(count_num + 1);
				list.get(position).put("count", count);
				String gid = String.valueOf(list.get(position).get("gid"));
				// This button takes its message from the handler's pool, while the minus button
				// builds one with new Message(); both carry the same bundle and what 1.
				Message mes = handler.obtainMessage();
				Bundle bdl = new Bundle();
				bdl.putString("count", count);
				bdl.putString("gid", gid);
				bdl.putString("position", String.valueOf(position));
				mes.setData(bdl);
				mes.what = 1;
				CheckOrderAdapter.this.notifyDataSetChanged();
				handler.sendMessage(mes);
			}
		});
		// Without a picture, picture_url is "", so the row shows no picture rather than the one of
		// the row bound before it.
		picture_url = "";
		// A picture value is used only when it is non-null and its text is not empty.
		if (null != list && list.get(position).get("picture") != null
				&& !list.get(position).get("picture").equals("")
				&& list.get(position).get("picture").toString().length() != 0) {
			picture_url = list.get(position).get("picture").toString(); // 图片链接
		}
		// The image loader and display options are shared through the application instance; the
		// listener's callbacks do nothing, so loading success or failure does not affect the row.
		MyApplication.getInstance().imageLoader.displayImage(picture_url,
				holder.icon, MyApplication.getInstance().options,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});

		// The same view is returned whether it was inflated or recycled, now bound to this
		// position.
		return convertView;
	}
}
