/*
 * Turns a list of goods, each a map of string fields, into list rows that each hold two goods
 * cards side by side. getCount halves the list size, rounding up. getView reuses or inflates a row
 * and, for a new row, installs a one-time pre-draw listener that sizes both image boxes. It then
 * fills the two slots from list indices 2·position and 2·position+1 through addGoods, which sets
 * the name, the price texts, the click target and the picture. The picture is loaded by setPicture
 * through the application-wide image loader, and the list plus the measured width are state shared
 * by every row.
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
import com.mx.talbetia.lord.ui.activity.GoodsDetailActivity;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.dalvera.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class DoubleGoodsAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater=null;
	/**
	 * Each map is one good, read by the keys "name", "price", "dprice", "balance", "jifen", "id"
	 * and "picture". The caller's list object is kept as is, not copied.
	 */
	private ArrayList<LinkedHashTreeMap<String, String>> list;
	/**
	 * Prices get exactly two decimals, e.g. 5 becomes "5.00" and 3.5 becomes "3.50".
	 */
	private DecimalFormat decimalFormat=new DecimalFormat("0.00");
	public DoubleGoodsAdapter(Context context,ArrayList<LinkedHashTreeMap<String, String>> list) {
		this.context=context;
		this.list=list;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Written by each new row's pre-draw listener, so the latest measured row overwrites the value
	 * for all rows; the +0.5f rounding in that listener leaves an int width unchanged.
	 */
	private int width,sum_width;
	
	/**
	 * Passes url to the shared loader and reapplies scaleType at every loading stage. Only a
	 * completed load turns on adjustViewBounds, letting the view take the bitmap's aspect ratio,
	 * and a cancelled load turns it back off.
	 */
	private void setPicture(String url, final ImageView view, final ImageView.ScaleType scaleType) {
		MyApplication.getInstance().imageLoader.displayImage(url,
				view, MyApplication.getInstance().options,new ImageLoadingListener() {

					@Override
					public void onLoadingCancelled(String imageUri, View loadedView) {
						ImageView imageView = (ImageView)loadedView;
						if(imageView != null) {							
							imageView.setAdjustViewBounds(false);
							imageView.setScaleType(scaleType);
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View loadedView, Bitmap bitmap) {
						ImageView imageView = (ImageView)loadedView;
						if(imageView != null) {							
							imageView.setAdjustViewBounds(true);
							imageView.setScaleType(scaleType);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View loadedView, FailReason failReason) {
						ImageView imageView = (ImageView)loadedView;
						if(imageView != null) {							
							imageView.setScaleType(scaleType);
						}
					}

					@Override
					public void onLoadingStarted(String imageUri, View loadedView) {
						ImageView imageView = (ImageView)loadedView;
						if(imageView != null) {							
							imageView.setScaleType(scaleType);
						}
					}
		});
	}
	
	/**
	 * Fills one card for the good at list index position, which must be a valid index. "dprice",
	 * "price", "balance" and a present "jifen" must parse as floats, or Float.parseFloat throws
	 * NumberFormatException.
	 */
	public void addGoods(final int position, final RelativeLayout layout,final TextView content,
			TextView price,TextView price2,TextView integral_price,final ImageView icon) {
		// Both secondary texts start hidden, so a recycled card drops the previous good's extra
		// price; the branches below show them again only when their values are set.
		price2.setVisibility(View.INVISIBLE);
		integral_price.setVisibility(View.INVISIBLE);

		// A missing or empty name leaves the text view as it was.
		if (list!=null && list.get(position).get("name")!=null && !list.get(position).get("name").equals("")
				&& list.get(position).get("name").length()!=0) {
			content.setText(TextViewUtil.StringFilter(list.get(position).get("name")));
		}
		
		// Zero stands for "not set": a missing, empty or zero field leaves its value at 0, and the
		// branches below test against 0. Balance is truncated, e.g. "12.9" gives 12.
		float dprice=0,priceValue=0;
		int balance=0;
		if (list!=null && list.get(position).get("dprice")!=null && list.get(position).get("dprice").length()!=0
				&& Float.parseFloat(list.get(position).get("dprice"))!=0) {
			dprice=Float.parseFloat(list.get(position).get("dprice"));
		}
		if (list!=null && list.get(position).get("price")!=null && list.get(position).get("price").length()!=0
				&& Float.parseFloat(list.get(position).get("price"))!=0) {
			priceValue=Float.parseFloat(list.get(position).get("price"));
		}
		if (list!=null && list.get(position).get("balance")!=null && list.get(position).get("balance").length()!=0
				&& Float.parseFloat(list.get(position).get("balance"))!=0) {
			balance=(int) Float.parseFloat(list.get(position).get("balance"));
		}
		
		// "jifen" 0 is the cash mode. With dprice 8 and price 10, the main text shows 8.00 and
		// price2 shows 10.00 struck through. With no dprice, only the price is shown, or an empty
		// text when the price is also 0.
		if (list!=null && list.get(position).get("jifen")!=null && Float.parseFloat(list.get(position).get("jifen"))==0) {
			integral_price.setVisibility(View.INVISIBLE);
			if (dprice!=0 && priceValue!=0) {
				price.setText(context.getResources().getString(R.id.no_text)+decimalFormat.format(dprice));
				
				price2.setVisibility(View.VISIBLE);
				price2.setText(context.getResources().getString(R.id.no_text)+decimalFormat.format(priceValue));
				// setFlags replaces the paint's whole flag set with the strike-through flag.
				price2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				price2.setVisibility(View.INVISIBLE);
				
				if (priceValue!=0) {
					price.setText(context.getResources().getString(R.id.no_text)+decimalFormat.format(priceValue));
				} else {
					price.setText("");
				}
			}
		} else if (list!=null && list.get(position).get("jifen")!=null && Float.parseFloat(list.get(position).get("jifen"))==1) {
			price2.setVisibility(View.INVISIBLE);
			
			if (balance!=0) {
				price.setText(context.getResources().getString(R.id.main_pull_refresh_view2)+":"+balance);
			} else {
				price.setText("");
			}
			
			if (balance!=0 && priceValue!=0) {
				integral_price.setVisibility(View.VISIBLE);
				integral_price.setText("+ "+context.getResources().getString(R.id.no_text)+decimalFormat.format(priceValue));
			} else {
				integral_price.setVisibility(View.INVISIBLE);
			}
		}
		
		// The listener is set again on every bind, so a recycled card opens the good it now shows.
		// A click needs a non-empty "id"; it then runs the card animation and opens
		// GoodsDetailActivity with that id and an empty "pid".
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (list!=null && !list.equals("") && list.get(position)!=null && list.get(position).get("id")!=null && !list.get(position).get("id").equals("")){					
					ServiceDialog.ButtonClickZoomInAnimation(layout, 0.95F);
					Intent intent=new Intent();
					intent.setClass(context, GoodsDetailActivity.class);
					intent.putExtra("id", list.get(position).get("id"));
					intent.putExtra("pid", "");
					context.startActivity(intent);
				}
			}
		});
		
		// A good without a picture still goes through setPicture with an empty url, so the icon is
		// re-bound rather than left alone.
		String url = "";
		if (list != null && list.get(position).get("picture")!=null 
				&& !list.get(position).get("picture").equals("")) {
			url = list.get(position).get("picture");
	    }
		setPicture(url, icon, ImageView.ScaleType.FIT_CENTER);
	}

	// Each row shows two goods side by side.
	@Override
	public int getCount() {
		// The row count is ceil(size/2): 5 goods give 3 rows, the last with a single card, and a
		// null list gives 0 rows.
		if (list!=null) {
			if (list.size()%2==0) {
				return list.size()/2;
			} else {
				return list.size()/2+1;
			}
		} else {
			return 0;
		}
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
		// Two slots per row.
		final int end=2;
		
	    // Only a new row looks up its views and installs the sizing listener; a recycled row takes
	    // its holder back from the tag.
	    if (convertView== null) {
	    	holder = new ViewHolder();
	    	convertView = mInflater.inflate(R.layout.home_goods_item3, null);
	    	
	    	holder.home_goodsitem_lay=(LinearLayout) convertView.findViewById(R.string.goods_details);
	    	
	    	holder.layout=(RelativeLayout) convertView.findViewById(R.string.goods_details2);							
			holder.lay=(RelativeLayout) convertView.findViewById(cn.sharesdk.R.string.instagram);				
			holder.icon=(ImageView) convertView.findViewById(R.string.the_guest_service);
			holder.content=(TextView) convertView.findViewById(R.string.goods_details3);
			holder.price=(TextView) convertView.findViewById(cn.sharesdk.R.string.yixinmoments);
			holder.price2=(TextView) convertView.findViewById(R.string.goods_details4);
			holder.integral_price=(TextView) convertView.findViewById(R.string.vip);
			holder.integral_image=(ImageView) convertView.findViewById(R.string.the_sale);
			
			holder.layout_2=(RelativeLayout) convertView.findViewById(R.string.the_library);							
			holder.lay_2=(RelativeLayout) convertView.findViewById(R.string.the_warranty_date);				
			holder.icon_2=(ImageView) convertView.findViewById(R.string.snapped_up);
			holder.content_2=(TextView) convertView.findViewById(R.string.award_points);
			holder.price_2=(TextView) convertView.findViewById(R.string.the_original_price);
			holder.price2_2=(TextView) convertView.findViewById(R.string.the_discount);
			holder.integral_price_2=(TextView) convertView.findViewById(R.string.months);
			holder.integral_image2=(ImageView) convertView.findViewById(R.string.canot_add_to_cart);
			
			final RelativeLayout lay_one=holder.lay;
			final RelativeLayout lay_two=holder.lay_2;
			// Before the row's first draw, the listener removes itself, so it runs once per row
			// view. It then sets both image boxes' heights to the measured width of the first box,
			// with a floor of 145dp. At density 2 the floor is 290px: a width of 340 gives a
			// height of 340, and a width of 250 gives 290. Returning true lets that draw go ahead.
			holder.lay.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {       
				public boolean onPreDraw() {  
					lay_one.getViewTreeObserver().removeOnPreDrawListener(this);
					width = lay_one.getMeasuredWidth();
					sum_width=(int) (width+0.5f);
					int goodsItemWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,145,context.getResources().getDisplayMetrics()));
					
					RelativeLayout.LayoutParams lps=(RelativeLayout.LayoutParams)lay_one.getLayoutParams();  
					if (sum_width<goodsItemWidth) {
						lps.height=goodsItemWidth;
					} else {
						lps.height=sum_width;
					}
					lay_one.setLayoutParams(lps);
					
					RelativeLayout.LayoutParams lps2=(RelativeLayout.LayoutParams)lay_two.getLayoutParams(); 
					if (sum_width<goodsItemWidth) {
						lps2.height=goodsItemWidth;
					} else {
						lps2.height=sum_width;
					}
					lay_two.setLayoutParams(lps2);	 
					return true;
				}
			}); 
			
			convertView.setTag(holder);
	    } else {
	    	holder = (ViewHolder) convertView.getTag();
	    }
	    
	    // Slot a shows good 2·position+a; row 2, for example, shows goods 4 and 5. Each slot is
	    // hidden first and shown again only when its good exists.
	    for (int a=0;a<end;a++) {
	    	int p;
	    	if (a==0) {
	    		p=position*2;
	    		holder.layout.setVisibility(View.INVISIBLE);
	    		holder.integral_image.setVisibility(View.INVISIBLE);
	    	} else {
	    		p=position*2+1;
	    		holder.layout_2.setVisibility(View.INVISIBLE);
	    		holder.integral_image2.setVisibility(View.INVISIBLE);
	    	}
	    	
	    	// Given getCount, only the second slot of the last row can run past the end, when the
	    	// list size is odd. That slot stays hidden and the loop ends.
	    	if (p<=list.size()-1) {
				if (a==0) {
					addGoods(p, holder.layout, holder.content, holder.price, holder.price2, holder.integral_price, holder.icon);
					holder.layout.setVisibility(View.VISIBLE);
					// The small integral image appears only for a cash-mode good ("jifen" 0) that
					// has a nonzero balance. Otherwise it stays hidden from the top of the loop.
					if (list!=null && list.get(p).get("jifen")!=null && Float.parseFloat(list.get(p).get("jifen"))==0) {
						if (list.get(p).get("balance")!=null && list.get(p).get("balance").length()!=0 &&
								Float.parseFloat(list.get(p).get("balance"))!=0) {
							holder.integral_image.setVisibility(View.VISIBLE);
						}
					}
				} else {
					addGoods(p, holder.layout_2, holder.content_2, holder.price_2, holder.price2_2, holder.integral_price_2, holder.icon_2);
					holder.layout_2.setVisibility(View.VISIBLE);
					if (list!=null && list.get(p).get("jifen")!=null && Float.parseFloat(list.get(p).get("jifen"))==0) {
						if (list.get(p).get("balance")!=null && list.get(p).get("balance").length()!=0 &&
								Float.parseFloat(list.get(p).get("balance"))!=0) {
							holder.integral_image2.setVisibility(View.VISIBLE);
						}
					}
				}
			} else{
				holder.layout_2.setVisibility(View.INVISIBLE);
				break;
			}
	    }
	    
		return convertView;
	}
	
	/**
	 * Holds a row's views, looked up once per inflated row. Fields ending in _2 or 2 belong to the
	 * second card, and lay and lay_2 are the image boxes sized by the pre-draw listener.
	 */
	public static class ViewHolder {
		public LinearLayout home_goodsitem_lay;
		
		public RelativeLayout layout;
		public RelativeLayout lay;
		public ImageView icon;
		public TextView content;
		public TextView price;
		public TextView price2;
		public TextView integral_price;
		public ImageView integral_image;
		
		public RelativeLayout layout_2;
		public RelativeLayout lay_2;
		public ImageView icon_2;
		public TextView content_2;
		public TextView price_2;
		public TextView price2_2;
		public TextView integral_price_2;
		public ImageView integral_image2;
	}
}
