/*
 * Shows goods records, each a map of strings, either one per row or two per row, depending on
 * showType. getCount turns the record count into a row count for the current mode. getView
 * inflates the layout for that mode and caches its views in a ViewHolder. It also sets a one-time
 * pre-draw listener that sizes the image containers, then hands each record to addGoods. addGoods
 * fills in the name, the prices chosen by the "jifen" flag, a click that opens
 * GoodsDetailActivity, and the picture through setPicture. showType is shared state read by both
 * getCount and getView.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.ui.activity.GoodsDetailActivity;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.dalvera.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 单多列商品适配器
 */

public class SingleDoubleGoodsAdapter extends BaseAdapter {

	/**
	 * Used to read string resources and to start the detail activity from row clicks.
	 */
	private Context context = null;
	/**
	 * Defaults to one item per row; any value other than SHOW_LIST takes the two-column path in
	 * both getCount and getView.
	 */
	private int showType = SHOW_LIST;
	public final static int SHOW_LIST = 1;
	public final static int SHOW_GIRD = 2;
	/**
	 * Each map is one goods record, read here by the keys name, dprice, price, balance, jifen, id
	 * and picture.
	 */
	private ArrayList<LinkedHashTreeMap<String, String>> list = null;
	/**
	 * The pattern "0.00" always gives two decimals, so 12.5 formats as "12.50" and 3 as "3.00".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");
	private LayoutInflater mInflater = null;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param list
	 */
	public SingleDoubleGoodsAdapter(final Context context,
			ArrayList<LinkedHashTreeMap<String, String>> list) {
		this.context = context;
		this.list = list;
		mInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * setPicture：图片显示
	 * 
	 * @return void 返回值
	 * @param path
	 *            图片地址
	 */
	private void setPicture(String path, ImageView icon,
			final ImageView.ScaleType defaultScaleType) {
		// Every loader callback sets the caller's scale type. A completed load also turns on
		// adjustViewBounds and a cancelled one turns it off, while a failed load leaves that
		// setting unchanged. The loader and its display options come from the application
		// singleton.
		MyApplication.getInstance().imageLoader.displayImage(path, icon,
				MyApplication.getInstance().options,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						ImageView imageView = (ImageView) view;
						if (imageView != null) {
							imageView.setScaleType(defaultScaleType);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						ImageView imageView = (ImageView) view;
						if (imageView != null) {
							imageView.setScaleType(defaultScaleType);
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						ImageView imageView = (ImageView) view;
						if (imageView != null) {
							imageView.setAdjustViewBounds(true);
							imageView.setScaleType(defaultScaleType);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						ImageView imageView = (ImageView) view;
						if (imageView != null) {
							imageView.setAdjustViewBounds(false);
							imageView.setScaleType(defaultScaleType);
						}
					}
				});
	}

	/**
	 * addGoods：添加商品
	 * 
	 * @return void 返回值
	 * @param position
	 *            商品在列表中的位置
	 */
	public void addGoods(final int position, RelativeLayout layout,
			TextView content, TextView price, TextView price2,
			TextView integral_price, ImageView icon) {
		// These stay 0 when a field is missing, empty or not positive, so later checks treat all
		// those cases alike.
		float dprice = 0;
		float price_1 = 0;
		int balance = 0;
		// Both secondary views are hidden up front, so a recycled row does not keep the last
		// record's old price or points text unless a branch below shows it again.
		price2.setVisibility(View.INVISIBLE);
		integral_price.setVisibility(View.INVISIBLE);
		// The name is set only when it is non-empty; otherwise the TextView keeps whatever text it
		// already had.
		if (list != null
				&& list.get(position).get("name") != null
				&& !list.get(position).get("name").equals("")
				&& list.get(position).get("name").length() != 0) {
			content.setText(TextViewUtil.StringFilter(list.get(position).get(
					"name")));
		}
		// Float.parseFloat throws NumberFormatException here and in the checks below if a field is
		// non-numeric.
		if (list != null
				&& list.get(position).get("dprice") != null
				&& list.get(position).get("dprice").length() != 0
				&& Float.parseFloat(list.get(position).get("dprice")) > 0) {
			dprice = Float.parseFloat(list.get(position).get("dprice"));
		}
		if (list != null
				&& list.get(position).get("price") != null
				&& list.get(position).get("price").length() != 0
				&& Float.parseFloat(list.get(position).get("price")) > 0) {
			price_1 = Float.parseFloat(list.get(position).get("price"));
		}
		if (list != null
				&& list.get(position).get("balance") != null
				&& list.get(position).get("balance").length() != 0
				&& Float.parseFloat(list.get(position).get("balance")) > 0) {
			// The balance is parsed as a float and then cut to an int, so "12.9" becomes 12.
			balance = (int) Float.parseFloat(list.get(position).get("balance"));
		}
		// jifen 0 is the cash-price case.
		if (list != null
				&& list.get(position).get("jifen") != null
				&& list.get(position).get("jifen").length() != 0
				&& Float.parseFloat(list.get(position).get("jifen")) == 0) {
			integral_price.setVisibility(View.INVISIBLE);

			// With both prices positive, the discounted price is the main text and the regular
			// price appears struck through beside it. For example, dprice 8 and price 10 give
			// "8.00" and a struck "10.00", each after the same resource-string prefix.
			if (dprice != 0 && price_1 != 0) {
				price.setText(context.getResources().getString(R.id.no_text)
						+ decimalFormat.format(dprice));
				price2.setVisibility(View.VISIBLE);
				price2.setText(context.getResources().getString(R.id.no_text)
						+ decimalFormat.format(price_1));
				price2.getPaint().setFlags(price2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				price2.setVisibility(View.INVISIBLE);
				// Without a usable discount price, only the regular price shows; if that is zero
				// too, the price text is cleared.
				if (price_1 != 0) {
					price.setText(context.getResources().getString(R.id.no_text)
							+ decimalFormat.format(price_1));
				} else {
					price.setText("");
				}
			}
		} else if (list != null
				&& list.get(position).get("jifen") != null
				&& list.get(position).get("jifen").length() != 0
				&& Float.parseFloat(list.get(position).get("jifen")) == 1) {
			price2.setVisibility(View.INVISIBLE);
			if (balance != 0) {
				price.setText(context.getResources().getString(
						R.id.main_pull_refresh_view2)
						+ ":" + balance);
			} else {
				price.setText("");
			}
			if (balance == 0 || price_1 == 0) {
				integral_price.setVisibility(View.INVISIBLE);
			} else {
				integral_price.setVisibility(View.VISIBLE);
				integral_price.setText("+ "
						+ (context.getResources().getString(R.id.no_text) + decimalFormat
								.format(price_1)));
			}
		}
		// The listener is replaced on every bind, so it always captures the position just bound.
		// It opens the detail screen only when the record has a non-empty id, passing that id, an
		// empty pid and Constant.UID.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (list != null && !list.equals("") && list.get(position) != null
						&& list.get(position).get("id") != null
						&& !list.get(position).get("id").equals("")) {
					ServiceDialog.ButtonClickZoomInAnimation(layout, 0.97f);
					Intent intent = new Intent();
					intent.setClass(context, GoodsDetailActivity.class);
					intent.putExtra("id", list.get(position).get("id"));
					intent.putExtra("pid", "");
					intent.putExtra("uid", Constant.UID);
					context.startActivity(intent);
				}
			}
		});
		// A missing or empty picture leaves url as "", which is still passed to the loader.
		String url = "";
		if (list != null && list.get(position).get("picture") != null
				&& !list.get(position).get("picture").equals("")) {
			url = list.get(position).get("picture");
		}
		setPicture(url, icon, ImageView.ScaleType.CENTER_CROP);
	}

	@Override
	public int getCount() {
		// List mode gives one row per record; grid mode rounds size/2 up, so 5 records give 3 rows
		// and 4 give 2. A null list gives 0.
		int nCount = 0;
		if (list != null) {
			if (showType == SHOW_LIST) {
				nCount = list.size();
			} else {
				if (list.size() % 2 == 0) {
					nCount = list.size() / 2;
				} else {
					nCount = list.size() / 2 + 1;
				}
			}
		}
		return nCount;
	}

	@Override
	public Object getItem(int position) {
		// The record comes straight from the list by position, even in grid mode, where row p
		// actually shows records 2p and 2p+1.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Shared by all rows and overwritten by each pre-draw listener when it runs.
	 */
	private int width = 0;
	private int sum_width = 0;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A view is inflated only when none is recycled, and the layout chosen depends on showType
		// at that moment.
		if (convertView == null) {
			holder = new ViewHolder();
			if (showType == SHOW_LIST) {
				convertView = mInflater.inflate(R.layout.home_single_item, null);
				holder.single_onclick = (RelativeLayout) convertView
						.findViewById(R.string.the_flicking);
				holder.single_lay = (RelativeLayout) convertView
						.findViewById(R.string.my_qrcode);
				holder.single_goods_image = (ImageView) convertView
						.findViewById(R.string.apk_installation);
				holder.single_integral_image = (ImageView) convertView
						.findViewById(R.string.dont_have_order);
				holder.single_goods_content = (TextView) convertView
						.findViewById(R.string.click_link_install);
				holder.single_price = (TextView) convertView
						.findViewById(R.string.scan_qrcode_or_barcode);
				holder.single_old_price = (TextView) convertView
						.findViewById(R.string.cancel_the_scan);
				holder.single_integral_price = (TextView) convertView
						.findViewById(R.string.my_order);
				final RelativeLayout lay_one = holder.single_lay;
				// The listener removes itself before doing anything, so it runs once per inflated
				// view. It sets the container's height to its measured width, making it square.
				lay_one.getViewTreeObserver().addOnPreDrawListener(
						new ViewTreeObserver.OnPreDrawListener() {

							@Override
							public boolean onPreDraw() {
								lay_one.getViewTreeObserver()
										.removeOnPreDrawListener(this);

								width = lay_one.getMeasuredWidth();
								sum_width = (int) (width + 0.5f);
								RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lay_one
										.getLayoutParams();
								params.height = sum_width;
								lay_one.setLayoutParams(params);

								// Returning true lets the pending draw go ahead with the new
								// layout params.
								return true;
							}
						});
			} else {
				convertView = mInflater.inflate(R.layout.home_goods_item3, null);
				holder.home_goodsitem_lay = (LinearLayout) convertView
						.findViewById(R.string.goods_details);
				holder.layout = (RelativeLayout) convertView
						.findViewById(R.string.goods_details2);
				holder.lay = (RelativeLayout) convertView
						.findViewById(cn.sharesdk.R.string.instagram);
				holder.icon = (ImageView) convertView
						.findViewById(R.string.the_guest_service);
				holder.content = (TextView) convertView
						.findViewById(R.string.goods_details3);
				holder.price = (TextView) convertView
						.findViewById(cn.sharesdk.R.string.yixinmoments);
				holder.price2 = (TextView) convertView
						.findViewById(R.string.goods_details4);
				holder.integral_price = (TextView) convertView
						.findViewById(R.string.vip);
				holder.integral_image = (ImageView) convertView
						.findViewById(R.string.the_sale);
				/**
				 * 第二个
				 */
				holder.layout_2 = (RelativeLayout) convertView
						.findViewById(R.string.the_library);
				holder.lay_2 = (RelativeLayout) convertView
						.findViewById(R.string.the_warranty_date);
				holder.icon_2 = (ImageView) convertView
						.findViewById(R.string.snapped_up);
				holder.content_2 = (TextView) convertView
						.findViewById(R.string.award_points);
				holder.price_2 = (TextView) convertView
						.findViewById(R.string.the_original_price);
				holder.price2_2 = (TextView) convertView
						.findViewById(R.string.the_discount);
				holder.integral_price_2 = (TextView) convertView
						.findViewById(R.string.months);
				holder.integral_image2 = (ImageView) convertView
						.findViewById(R.string.canot_add_to_cart);
				final RelativeLayout lay_one = holder.lay;
				final RelativeLayout lay_two = holder.lay_2;
				lay_one.getViewTreeObserver().addOnPreDrawListener(
						new ViewTreeObserver.OnPreDrawListener() {

							@Override
							public boolean onPreDraw() {
								lay_one.getViewTreeObserver()
										.removeOnPreDrawListener(this);

								width = lay_one.getMeasuredWidth();
								sum_width = (int) (width + 0.5f);
								// In grid mode the height is the measured width, but never less
								// than 145dp. At density 2, h is 290px, so a 260px width gives a
								// height of 290 and a 340px width gives 340. Both cells get the
								// same height.
								int dp = 145;
								int h = 0;
								h = Math.round(TypedValue.applyDimension(
										TypedValue.COMPLEX_UNIT_DIP, dp,
										context.getResources().getDisplayMetrics()));

								RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lay_one
										.getLayoutParams();
								if (sum_width < h) {
									params.height = h;
								} else {
									params.height = sum_width;
								}
								lay_one.setLayoutParams(params);
								RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) lay_two
										.getLayoutParams();
								if (sum_width < h) {
									params2.height = h;
								} else {
									params2.height = sum_width;
								}
								lay_two.setLayoutParams(params2);

								return true;
							}
						});
			}
			// The holder is stored on the view so that recycled views skip the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (showType == SHOW_LIST) {
			// The badge starts hidden and is shown only for a cash record (jifen 0) with a
			// non-zero balance.
			holder.single_integral_image.setVisibility(View.INVISIBLE);
			if (list != null
					&& list.get(position).get("jifen") != null
					&& list.get(position).get("jifen").length() != 0
					&& Float.parseFloat(list.get(position).get("jifen")) == 0) {
				if (list.get(position).get("balance") != null
						&& list.get(position).get("balance").length() != 0
						&& Float.parseFloat(list.get(position).get("balance")) != 0) {
					holder.single_integral_image.setVisibility(View.VISIBLE);
				}
			}
			addGoods(position, holder.single_onclick, holder.single_goods_content,
					holder.single_price, holder.single_old_price,
					holder.single_integral_price, holder.single_goods_image);
		} else {
			// Pass 0 binds the left cell to record 2p and pass 1 binds the right cell to 2p+1.
			// Each cell is hidden first and made visible only after it is bound.
			for (int i = 0; i < 2; i++) {
				int itemIndex = 0;
				if (i == 0) {
					itemIndex = position * 2;
					holder.layout.setVisibility(View.INVISIBLE);
					holder.integral_image.setVisibility(View.INVISIBLE);
				} else {
					itemIndex = position * 2 + 1;
					holder.layout_2.setVisibility(View.INVISIBLE);
					holder.integral_image2.setVisibility(View.INVISIBLE);
				}
				// For the last row of an odd count, the right cell stays hidden and the loop
				// stops. For example, with size 5 and position 2, record 4 fills the left cell and
				// index 5 ends the loop.
				if (itemIndex > list.size() - 1) {
					holder.layout_2.setVisibility(View.INVISIBLE);
					break;
				}
				if (i == 0) {
					addGoods(itemIndex, holder.layout, holder.content, holder.price,
							holder.price2, holder.integral_price, holder.icon);
					holder.layout.setVisibility(View.VISIBLE);
					if (list != null
							&& list.get(itemIndex).get("jifen") != null
							&& list.get(itemIndex).get("jifen").length() != 0
							&& Float.parseFloat(list.get(itemIndex).get("jifen")) == 0) {
						if (list.get(itemIndex).get("balance") != null
								&& list.get(itemIndex).get("balance").length() != 0
								&& Float.parseFloat(list.get(itemIndex).get("balance")) != 0) {
							holder.integral_image.setVisibility(View.VISIBLE);
						}
					}
				} else {
					addGoods(itemIndex, holder.layout_2, holder.content_2, holder.price_2,
							holder.price2_2, holder.integral_price_2,
							holder.icon_2);
					holder.layout_2.setVisibility(View.VISIBLE);
					if (list != null
							&& list.get(itemIndex).get("jifen") != null
							&& list.get(itemIndex).get("jifen").length() != 0
							&& Float.parseFloat(list.get(itemIndex).get("jifen")) == 0) {
						if (list.get(itemIndex).get("balance") != null
								&& list.get(itemIndex).get("balance").length() != 0
								&& Float.parseFloat(list.get(itemIndex).get("balance")) != 0) {
							holder.integral_image2.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
		return convertView;
	}

	/**
	 * Groups the views for the left cell, the right cell and single-row mode; only the group for
	 * the layout that was inflated is filled in.
	 */
	public class ViewHolder {
		public LinearLayout home_goodsitem_lay = null;
		// 左边
		public RelativeLayout layout = null;
		public RelativeLayout lay = null;
		public ImageView icon = null;
		public TextView content = null;
		public TextView price = null;
		public TextView price2 = null;
		public TextView integral_price = null;
		public ImageView integral_image;
		// 右边
		public RelativeLayout layout_2 = null;
		public RelativeLayout lay_2 = null;
		public ImageView icon_2 = null;
		public TextView content_2 = null;
		public TextView price_2 = null;
		public TextView price2_2 = null;
		public TextView integral_price_2 = null;
		public ImageView integral_image2;
		// 单行显示
		public RelativeLayout single_onclick = null;
		public RelativeLayout single_lay = null;
		public ImageView single_goods_image = null;
		public TextView single_goods_content = null;
		public TextView single_price = null;
		public TextView single_old_price = null;
		public TextView single_integral_price = null;
		public ImageView single_integral_image;

	}

	/**
	 * 
	 * 获取列表显示类型
	 * 
	 * @return
	 */
	public int getShowType() {
		return showType;
	}

	/**
	 * 
	 * 更新列表显示类型
	 * 
	 * @param showType
	 */
	public void setShowType(int showType) {
		// This only stores the value; getCount and getView use it the next time they are called.
		this.showType = showType;
	}

}
