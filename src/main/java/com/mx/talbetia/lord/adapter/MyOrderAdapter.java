/*
 * Binds a list of orders, each an Object map, to rows. Each row shows the order code, a status
 * label, a total with two decimals, the order time, and pictures of the goods. The value of
 * "mstatus", together with "type" and "paytype", picks the label and decides whether the "to pay"
 * view shows. The goods under "goods" are laid out three to a child row. Those child rows are
 * inflated fresh on each bind into layout2, after its old children are removed, and every picture
 * goes through addImage to the image loader shared in MyApplication. The context is cast to
 * Activity to get an inflater, so the adapter needs an Activity context.
 */
package com.mx.talbetia.lord.adapter;

import android.app.Activity;
import android.content.Context;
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
import com.mx.dalvera.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class MyOrderAdapter extends BaseAdapter {
	/**
	 * Holds the row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	public static class ViewHolder { 
		public RelativeLayout layout;
		public TextView order_num,order_status,price,order_time,to_pay;
		public LinearLayout layout2;
	} 
	
	private LayoutInflater mInflater = null;//得到一个LayoutInfalter对象用来导入布局
	/**
	 * Scratch value for the picture being loaded, reset before each picture in getView.
	 */
	private String url = "";
	private Context context;
	/**
	 * Most keys hold text, but "goods" holds a list of string maps that getView casts to that
	 * type.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> list;
 	
	public MyOrderAdapter(Context context,ArrayList<LinkedHashTreeMap<String, Object>> list) {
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
	public int getViewTypeCount() {  
		// getItemViewType only ever returns 0 or 1, so there are two view types whatever the list
		// holds, also while it is empty.
		return 2;  
	}

	/**
	 * Status "0" or an unknown status gives type 0; "1", "2", a missing status or an empty list
	 * give type 1. For example, "mstatus" "2" gives 1. getView inflates the same layout for both
	 * types, so the type only groups which rows are recycled into each other.
	 */
	@Override
	public int getItemViewType(int position) { 
		int p = 0;
		if (list == null || list.size() == 0 || list.get(position).get("mstatus") == null) {
			p = 1 ;		
		}else {
			if (list.get(position).get("mstatus").toString().equals("0")) {
				p = 0 ;
			}else if (list.get(position).get("mstatus").toString().equals("1")) {
				p = 1;
			}else if (list.get(position).get("mstatus").toString().equals("2")) {
				p = 1;
			}else {
				p = 0;
			}
		}
		return p;  
	}
	
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.my_order_listview_item, null);
			holder.layout = (RelativeLayout) view.findViewById(com.mx.syvinia.R.id.order_listview);
			holder.order_num = (TextView) view.findViewById(R.string.length_warranty);
			holder.order_status = (TextView) view.findViewById(R.string.product_description);
			holder.layout2 = (LinearLayout) view.findViewById(cn.sharesdk.R.string.whatsapp);
			holder.price = (TextView) view.findViewById(cn.sharesdk.R.string.yixinmoments);
			holder.order_time = (TextView) view.findViewById(com.mx.syvinia.R.id.time); 
			holder.to_pay = (TextView) view.findViewById(com.mx.syvinia.R.id.to_pay); 
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		} 
		
		// Hidden on every bind; the status branches below show it again only for orders that need
		// payment.
		holder.to_pay.setVisibility(View.GONE);   
		if (list != null && list.size() != 0 && list.get(i).get("ocode")!=null && !list.get(i).get("ocode").equals("")) {
			holder.order_num.setText(list.get(i).get("ocode").toString());
		}
		if (list != null && list.size() != 0 && list.get(i).get("mstatus")!=null) {
			// Status "1" uses one label. For "type" "0" with "paytype" "2", the to_pay view is
			// shown and the label is switched to a second text.
			if (list.get(i).get("mstatus").toString().equals("1")) {
				holder.order_status.setText(context.getResources().getString(R.id.gotomap) );
 				if (list.get(i).get("type")!=null && list.get(i).get("type").toString().equals("0")) {
					if (list.get(i).get("paytype")!=null && list.get(i).get("paytype").equals("2")) {
						holder.to_pay.setVisibility(View.VISIBLE);
						holder.order_status.setText(context.getResources().getString(R.id.kefu_map));
					}else {
						holder.to_pay.setVisibility(View.GONE);
					}
				}
			}else if (list.get(i).get("mstatus").toString().equals("2")) {
				// Status "2" keeps its label in every case; to_pay shows only for "type" "0" with
				// "paytype" "2".
				holder.order_status.setText(context.getResources().getString(R.id.qrcode_btn) );
 				if (list.get(i).get("type")!=null && list.get(i).get("type").toString().equals("0")) {
					if (list.get(i).get("paytype")!=null && list.get(i).get("paytype").equals("2")) {
						holder.to_pay.setVisibility(View.VISIBLE);
					}else {
						holder.to_pay.setVisibility(View.GONE);
					}
				}
			}else if (list.get(i).get("mstatus").toString().equals("0")) {
				// Status "0" and any other value never show to_pay.
				holder.order_status.setText(context.getResources().getString(R.id.right_qrcode_btn) );
				holder.to_pay.setVisibility(View.GONE);
			}else{
				holder.order_status.setText(context.getResources().getString(R.id.qrcode_btn_text) );
				holder.to_pay.setVisibility(View.GONE);
			}
		}
		
		// The sum must be numeric text, since BigDecimal throws NumberFormatException otherwise;
		// "0.00" pads or rounds it to two places, e.g. "12.5" becomes "12.50".
		if (list != null && list.size() != 0 && list.get(i).get("sum")!=null && !list.get(i).get("sum").equals("")) {
			String t = list.get(i).get("sum").toString();
			BigDecimal big = new BigDecimal(t);
			DecimalFormat df = new DecimalFormat("0.00");
			String ds = df.format(big);
	        holder.price.setText(context.getResources().getString(R.id.no_text)  + ds);
		}   
		 
		if (list != null && list.size() != 0 && list.get(i).get("addtime")!=null && !list.get(i).get("addtime").equals("")) {
			holder.order_time.setText(list.get(i).get("addtime").toString());
		}
 		
		// Starts empty, so an order without goods yields zero child rows.
		ArrayList<LinkedHashTreeMap<String, String>>  goodsList =new ArrayList<LinkedHashTreeMap<String, String>>();
		if (list != null && list.size() != 0 && list.get(i).get("goods")!=null && !list.get(i).get("goods").equals("")) {
			goodsList = (ArrayList<LinkedHashTreeMap<String, String>>) list.get(i).get("goods");
		}
		
		// Rows are the count divided by three, rounded up: 7 goods give 7/3 = 2, remainder 1, so 3
		// rows.
		int row = 0;
		if (goodsList != null) {
			row = goodsList.size()/3; //每一item里面负责放 3个item
			if (goodsList.size() % 3 != 0) {
				row = row + 1;
			}
		}
		
    	LayoutInflater layoutInflater = ((Activity)context).getLayoutInflater();//得到一个LayoutInfalter对象用来导入ahe布局
		// Old children are removed first, so a recycled row does not pile up goods from earlier
		// orders.
		holder.layout2.removeAllViews();
		for (int j = 0; j < row; j++) {
			View v = layoutInflater.inflate(R.layout.my_order_listview_item_child, null);
			ImageView img = (ImageView) v.findViewById(R.string.the_guest_service);
			ImageView img2 = (ImageView) v.findViewById(R.string.the_collection_btn);
			ImageView img3 = (ImageView) v.findViewById(R.string.to_buy);
			TextView describe = (TextView) v.findViewById(com.mx.syvinia.R.id.describe);
 			LinearLayout pic2 = (LinearLayout) v.findViewById(com.mx.syvinia.R.id.pic2);
			
			// Each child row starts with describe invisible and pic2 gone. An order with a single
			// item shows that item's name in describe and keeps pic2 hidden; more items hide
			// describe and show pic2.
			describe.setVisibility(View.INVISIBLE);
			pic2.setVisibility(View.GONE);
			if (goodsList != null && goodsList.size() == 1) {
				describe.setVisibility(View.VISIBLE);pic2.setVisibility(View.GONE);
				// With one item there is only one row, so j is 0 and the name comes from index 0.
				if (goodsList != null && goodsList.size() != 0 && goodsList.get(j * 3).get("name")!=null && !goodsList.get(j * 3).get("name").equals("")) {
					describe.setText(goodsList.get(j * 3).get("name"));
				}
			}else {
				describe.setVisibility(View.GONE);pic2.setVisibility(View.VISIBLE);
			}
			
			// Row j covers goods j*3 to j*3+2, and the break stops at the list's end. With 7 goods
			// the last row (j = 2) loads only index 6 into img, and img2 and img3 keep what the
			// freshly inflated layout shows.
			for (int k = 0; k < 3; k++) {//图片
				// An item without a picture passes "" to the loader, so it shows no image rather
				// than the previous item's.
				url = "";
				if (j * 3 + k > goodsList.size() -1) {
					break;//如果当前位置大于长度 则跳出循环
				}if (goodsList != null && goodsList.size() != 0 && goodsList.get(j * 3 + k).get("picture")!=null && !goodsList.get(j * 3 + k).get("picture").equals("")) {
					url = goodsList.get(j * 3 + k).get("picture");
				}
				// k picks which of the row's three image views gets this picture.
				if (k == 0) {
					addImage(url,img);
 				}
				if (k == 1) {
					addImage(url,img2);
				}
				if (k == 2) {
					addImage(url,img3);
				}  
			}
			holder.layout2.addView(v);
		}
		return view;
	}
	
	/**
	 * Passes the url to the shared loader with the shared display options; the listener does
	 * nothing on any loading event.
	 */
	public void addImage(String url,final ImageView img){
		MyApplication.getInstance().imageLoader.displayImage(url, img, MyApplication.getInstance().options,new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

}
