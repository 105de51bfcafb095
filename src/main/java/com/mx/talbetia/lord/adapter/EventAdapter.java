/*
 * Shows one row per event from a list of object-valued maps: a title, a time, a banner picture,
 * and a strip of up to three goods thumbnails taken from the event's nested "good" list. getView
 * reuses or inflates the row, binds each field when present, and loads pictures through
 * setPicture, which uses the same application-wide image loader and options as the goods adapter.
 * A click on a row starts EventActivity through Database.currentActivity, passing the event's id.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.activity.EventActivity;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.dalvera.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

public class EventAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater=null;
	/**
	 * Values are Objects because "good" holds a nested list of maps while the other keys are read
	 * through toString.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> list;
	
	public EventAdapter(Context context,ArrayList<LinkedHashTreeMap<String, Object>> list) {
		this.context=context;
		this.list=list;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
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

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return list!=null?list.size():0;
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
		ViewHolder holder;
	    // Views are looked up only for a newly inflated row; a recycled row takes its holder back
	    // from the tag.
	    if (convertView== null) {
	    	holder = new ViewHolder();
	    	convertView = mInflater.inflate(R.layout.home_event_item, null);
	    	holder.layout=(RelativeLayout) convertView.findViewById(R.string.update_shopnum);									
			holder.lay2=(RelativeLayout) convertView.findViewById(cn.sharesdk.R.string.whatsapp);				
			holder.title=(TextView) convertView.findViewById(R.string.total_sum);
			holder.event_time=(TextView) convertView.findViewById(R.string.integral_sum);
			holder.icon=(ImageView) convertView.findViewById(R.string.log_out);
			holder.goods_image=(ImageView) convertView.findViewById(R.string.the_guest_service);
			holder.goods_image2=(ImageView) convertView.findViewById(R.string.the_collection_btn);
			holder.goods_image3=(ImageView) convertView.findViewById(R.string.to_buy);
			convertView.setTag(holder);
	    } else {
	    	holder = (ViewHolder) convertView.getTag();
	    }
	    
	    // The title gets three trailing tabs. A missing or empty title or time leaves the old text
	    // in place.
	    if (list!=null && list.size()!=0 && list.get(position).get("title")!=null
	    		&& list.get(position).get("title").toString().length()!=0) {
	    	holder.title.setText(TextViewUtil.StringFilter(list.get(position).get("title").toString())+"\t\t\t");
		}
	    if (list!=null && list.size()!=0 && list.get(position).get("addtime")!=null
	    		&& list.get(position).get("addtime").toString().length()!=0) {
	    	holder.event_time.setText(TextViewUtil.StringFilter(list.get(position).get("addtime").toString()));
		}
	    
	    String url = "";
	    if (list != null && list.size() != 0 && list.get(position).get("picture") != null
	    		&& list.get(position).get("picture").toString().length() != 0) {
	    	url = list.get(position).get("picture").toString();
	    }
	    // The banner is cropped to fill its view, and an event without a picture still passes an
	    // empty url.
	    setPicture(url, holder.icon, ImageView.ScaleType.CENTER_CROP);
	    
	    // The cast to a list of maps is unchecked; a "good" value of another type throws
	    // ClassCastException here.
	    ArrayList<LinkedHashTreeMap<String, Object>> goodList = null;
	    if (list!=null && list.size()!=0 && list.get(position).get("good")!=null
	    		&& list.get(position).get("good").toString().length()!=0) {
	    	goodList = (ArrayList<LinkedHashTreeMap<String, Object>>) list.get(position).get("good");
		}
	    
	    // Up to three goods pictures are shown for an event.
	    if (goodList!=null && goodList.size()!=0 && !goodList.equals("")) {
			holder.lay2.setVisibility(View.VISIBLE);
			// A recycled row first empties the three slots, so a slot without a good or a picture
			// keeps no image of the event the row showed before.
			setPicture("", holder.goods_image, ImageView.ScaleType.FIT_CENTER);
			setPicture("", holder.goods_image2, ImageView.ScaleType.FIT_CENTER);
			setPicture("", holder.goods_image3, ImageView.ScaleType.FIT_CENTER);
			// Index 3 ends the loop, so five goods fill the first three slots. A good without a
			// picture leaves its slot with the emptied image.
			for (int a=0;a<goodList.size();a++) {
				if (a!=3) {
					if (goodList.get(a).get("picture")!=null && !goodList.get(a).get("picture").equals("")
							&& goodList.get(a).get("picture").toString().length()!=0) {
						if (a==0) {
							setPicture(goodList.get(a).get("picture").toString(), holder.goods_image, ImageView.ScaleType.FIT_CENTER);
						} else if (a==1) {
							setPicture(goodList.get(a).get("picture").toString(), holder.goods_image2, ImageView.ScaleType.FIT_CENTER);
						} else if (a==2) {
							setPicture(goodList.get(a).get("picture").toString(), holder.goods_image3, ImageView.ScaleType.FIT_CENTER);
						}
					}
				} else {
					break;
				}
			}
		} else {
			// GONE also frees the strip's space in the row, so events without goods get a shorter
			// row.
			holder.lay2.setVisibility(View.GONE);
		}
	    
	    final RelativeLayout lay_view=holder.layout;
	    // The id is read from the list at click time, so each event needs an "id" value; without
	    // one, toString throws NullPointerException.
	    holder.layout.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				ServiceDialog.ButtonClickZoomInAnimation(lay_view, 0.95F);
				Intent intent=new Intent();
				intent.setClass(context, EventActivity.class);
				intent.putExtra("id", list.get(position).get("id").toString());
				Database.currentActivity.startActivity(intent);
			}
		});
		return convertView;
	}
	
	/**
	 * Holds one event row's views: the clickable row, the goods strip, the banner, the two texts
	 * and the three thumbnail slots.
	 */
	public static class ViewHolder {
		public RelativeLayout layout;
		public RelativeLayout lay2;
		public ImageView icon;
		public TextView title;
		public TextView event_time;
		public ImageView goods_image;
		public ImageView goods_image2;
		public ImageView goods_image3;
	}
}
