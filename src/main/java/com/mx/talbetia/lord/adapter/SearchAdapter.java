/*
 * Binds a list of strings to rows inflated from type_list_item, passing each string through
 * TextViewUtil.StringFilter before it goes into the row's text view. The constructor gets its
 * layout inflater from Database.currentActivity, so that activity must be set before the adapter
 * is built. The from flag sets the icon's visibility only when a row view is first inflated.
 * Recycled rows keep the visibility they were created with.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.constant.Database;
import com.mx.dalvera.R;

import java.util.List;

public class SearchAdapter extends BaseAdapter{
    private List<String> list;
    private int biaoshi;
    private int from;
    private LayoutInflater mInflater = null;  
    public SearchAdapter(List<String> list,int from) {  
        this.list = list;  
        mInflater = (LayoutInflater)Database.currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        this.from=from;
    }  
    
	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		// Assumes position is within the list, as the list view only asks for positions below
		// getCount().
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		 return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;  
        // A new row is built only when the list view offers no recycled view. The ViewHolder tag
        // lets recycled rows skip the findViewById lookups.
        if (convertView == null) {  
            holder = new ViewHolder();  
            convertView = mInflater.inflate(R.layout.type_list_item, null);  
            holder.type_name = (TextView)convertView.findViewById(R.id.type_name);  
            holder.layout = (RelativeLayout)convertView.findViewById(R.id.type_item_layout);  
            holder.imageView = (ImageView)convertView.findViewById(R.id.image);
            // 0 显示图标，1 隐藏图标
            switch (from) {
			case 0:
				holder.imageView.setVisibility(View.VISIBLE);
				break;
			case 1:
				holder.imageView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
            convertView.setTag(holder);  
        } 
        else {  
            holder = (ViewHolder)convertView.getTag();  
        }  
        Log.i("adapter", position+"");
        // New params are built on each bind: a left margin of 10 pixels and a height of 45 dp
        // converted with the current display density, e.g. 90 px at density 2.0.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(10, 0, 0, 0);
        holder.type_name.setLayoutParams(lp);
		lp.height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45,
				Database.currentActivity.getResources().getDisplayMetrics()));
		holder.type_name.setLayoutParams(lp);
		holder.type_name.setText(TextViewUtil.StringFilter(list.get(position)));

		return convertView;
	}

	public void setbiaoshi(int i){
		biaoshi=i;
	}
	
	/**
	 * Caches the row's views so that binding a recycled row reuses them.
	 */
	public static class ViewHolder {
		public TextView type_name; 
		public RelativeLayout layout;
		public ImageView imageView;
	}
	
}
