/*
 * Binds the items of one order, each a string map, to rows. A row shows the name, an attribute
 * value and a price, with a struck-out original price when a discounted one exists. It also shows
 * a balance amount with a unit label, the count and a picture. Every bind first resets the
 * optional views to invisible. Each optional view is then shown only when its field is present
 * and, for numbers, non-zero. Prices go through one shared two-decimal DecimalFormat, and the
 * picture goes through the image loader shared in MyApplication.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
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
import com.mx.dalvera.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class OrderDetailAdapter extends BaseAdapter {
	/**
	 * Holds the row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	public static class ViewHolder {
		public RelativeLayout list_view,integral_price_title;
		public ImageView icon;
		public TextView describe,attribute,old_price,price,goods_num,goods_decrease,goods_add,integral_price,integral_unit;
	}  
	
	private LayoutInflater mInflater = null;//得到一个LayoutInfalter对象用来导入布局
	private Context context;
	private ArrayList<LinkedHashTreeMap<String, String>> list;
	/**
	 * Scratch value for the row's picture, reset on every bind.
	 */
	private String picture_url = "";
	/**
	 * Formats prices to two places, e.g. 9.9 gives "9.90" and 15 gives "15.00".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");
	
	public OrderDetailAdapter(Context context,ArrayList<LinkedHashTreeMap<String, String>> list) {
		this.context = context;
		this.list = list;
		mInflater = (LayoutInflater ) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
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
	public View getView(final int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.my_order_check_item, null);
			holder.list_view = (RelativeLayout) view.findViewById(R.string.open);
			holder.icon = (ImageView) view.findViewById(R.string.the_guest_service);
			holder.describe = (TextView) view.findViewById(R.string.no_integral);
			holder.attribute = (TextView) view.findViewById(R.string.new_password_empty);
			holder.old_price = (TextView) view.findViewById(R.string.transaction_records);
			holder.price  = (TextView) view.findViewById(R.string.income);
			holder.integral_price_title = (RelativeLayout) view.findViewById(R.string.spending);
			holder.integral_unit = (TextView) view.findViewById(R.string.goto_shopping_settlement);
			holder.integral_price  = (TextView) view.findViewById(R.string.vip);
			holder.goods_num  = (TextView) view.findViewById(R.string.havenot_card);
			holder.goods_decrease = (TextView) view.findViewById(R.string.warranty_card_has);
			holder.goods_add  = (TextView) view.findViewById(R.string.for_failure);
			// The quantity buttons are hidden once, when the row is inflated, and nothing below
			// shows them, so they stay hidden on recycled rows too.
			holder.goods_decrease.setVisibility(View.GONE);
			holder.goods_add.setVisibility(View.GONE);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		// Rows are recycled, so these are hidden on every bind; later code only ever sets them
		// visible for the item that has them.
		holder.attribute.setVisibility(View.INVISIBLE);
		holder.old_price.setVisibility(View.INVISIBLE);
		holder.price.setVisibility(View.INVISIBLE);
		holder.integral_price_title.setVisibility(View.INVISIBLE);
		// Setting a listener makes list_view clickable, so taps on it reach this empty handler.
		holder.list_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 
			}
		});
		
		// The name is shown through TextViewUtil.StringFilter, and only when it is non-empty.
		if (list!=null && list.get(i).get("name")!=null && !list.get(i).get("name").equals("") && !(list.get(i).get("name").toString().length() == 0)) {
			holder.describe.setText(TextViewUtil.StringFilter(list.get(i).get("name").toString()));
 		}
		// The empty branch leaves attribute invisible; it is shown only for a non-empty "value".
		if (list == null || list.size() == 0 || list.get(i).get("value") == null || list.get(i).get("value").equals("") || list.get(i).get("value").length() == 0) {
		}else {
			holder.attribute.setVisibility(View.VISIBLE);
			holder.attribute.setText(list.get(i).get("value"));
		}
		// A price is shown only when it is present and parses to a non-zero float; non-numeric
		// text throws NumberFormatException. When "dprice" is also non-zero, price shows dprice
		// and old_price shows the original with a strike-through. For example, "price" "20" with
		// "dprice" "15" gives prefix + "15.00" and a struck prefix + "20.00". Otherwise price
		// shows the original alone.
		if (list != null && list.get(i).get("price")!=null && !list.get(i).get("price").toString().equals("") && !(list.get(i).get("price").toString().length() == 0)
				&& !(Float.parseFloat(list.get(i).get("price").toString()) == 0)) {
			if (list != null && list.get(i).get("dprice")!=null && !list.get(i).get("dprice").toString().equals("") && !(list.get(i).get("dprice").toString().length() == 0)
					&& !(Float.parseFloat(list.get(i).get("dprice").toString()) == 0)) {
				holder.price.setVisibility(View.VISIBLE);
				String dprice = decimalFormat.format(Float.parseFloat(list.get(i).get("dprice").toString()));
				holder.price.setText(context.getResources().getString(R.id.no_text) + dprice);
				holder.old_price.setVisibility(View.VISIBLE);
				String price = decimalFormat.format(Float.parseFloat(list.get(i).get("price").toString()));
				holder.old_price.setText(context.getResources().getString(R.id.no_text) + price);
				holder.old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
			}else {
				String price = decimalFormat.format(Float.parseFloat(list.get(i).get("price").toString()));
				holder.price.setText(context.getResources().getString(R.id.no_text) + price);
				holder.price.setVisibility(View.VISIBLE);
			}
		}
		
		// A non-zero balance is shown with its fraction cut off, e.g. "12.8" shows 12. The unit
		// label is set only when "jifen" is 0 or 1; any other value leaves the label's current
		// text.
		if (list != null && list.get(i).get("balance")!=null && !(list.get(i).get("balance").toString().length() == 0) 
				&& !(Float.parseFloat(list.get(i).get("balance").toString()) == 0)) {
			holder.integral_price_title.setVisibility(View.VISIBLE);
			holder.integral_price.setText(((int) Float.parseFloat(list.get(i).get("balance").toString())) + "");
			
			if (list != null &&  list.get(i).get("jifen")!=null && !list.get(i).get("jifen").toString().equals("")
					&& Float.parseFloat(list.get(i).get("jifen").toString()) == 0) {
				holder.integral_unit.setText(context.getResources().getString(R.id.goods_content_2));
			}else if (list != null &&  list.get(i).get("jifen")!=null && !list.get(i).get("jifen").toString().equals("")
					&& Float.parseFloat(list.get(i).get("jifen").toString()) == 1) {
				holder.integral_unit.setText(context.getResources().getString(R.id.home_headlan_quick_lay));
			}  
		} 
 
		// The count is shown as given, only when non-empty.
		if (list!=null && list.get(i).get("count")!=null && !list.get(i).get("count").equals("") && !(list.get(i).get("count").toString().length() == 0)) {
			holder.goods_num.setText(list.get(i).get("count").toString());
		}
		// An item without a picture passes "" to the loader, so it shows no image rather than the
		// previous row's.
		picture_url = "";
		if (list!=null && list.get(i).get("picture")!=null && !list.get(i).get("picture").equals("") && !(list.get(i).get("picture").toString().length() == 0)) {
			picture_url = list.get(i).get("picture").toString();
		}
		
		// Items without a picture pass "" here; the listener does nothing on any loading event.
		MyApplication.getInstance().imageLoader.displayImage(picture_url,holder.icon, MyApplication.getInstance().options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				 
			}
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			 
			}
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			 
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			 
			}
		});
		return view;
	}

}
