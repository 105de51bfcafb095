/*
 * Lists categories by the "name" value of each record. The row at selectedPosition gets a solid
 * background colour and every other row gets a selector drawable. When from is 0, each row's image
 * view is also made visible. The inflater comes from Database.currentActivity, so that activity
 * must be set before this adapter is built.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.constant.Database;
import com.mx.dalvera.R;

import java.util.ArrayList;

public class TypeAdapter extends BaseAdapter {
    /**
     * Values are Objects; getView calls toString on "name", so a record without a name throws a
     * NullPointerException.
     */
    private ArrayList<LinkedHashTreeMap<String, Object>> list = null;
    private LayoutInflater mInflater = null;// 加载布局文件
    /**
     * Starts at 0, so the first row is highlighted until setbiaoshi is called.
     */
    private int selectedPosition;
    private int from;

    public static class ViewHolder {
        public RelativeLayout layout = null;
        public TextView type_name = null;
        public ImageView imageView = null;
    }

    /**
     * 构造函数
     *
     * @param list 分类数据列表
     * @param from 来源，0时显示图片
     */
    public TypeAdapter(final ArrayList<LinkedHashTreeMap<String, Object>> list, int from) {
        this.list = list;
        mInflater = (LayoutInflater) Database.currentActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.from = from;
    }

    @Override
    public int getCount() {
        int nCount = 0;
        if (list != null) {
            nCount = list.size();
        }
        return nCount;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // 获得ViewHolder对象
            holder = new ViewHolder();
            // 导入布局并赋值给convertview
            convertView = mInflater.inflate(R.layout.type_list_item, null);
            holder.type_name = (TextView) convertView.findViewById(com.mx.syvinia.R.id.type_name);
            holder.layout = (RelativeLayout) convertView.findViewById(R.string.to_confirm_receipt);
            holder.imageView = (ImageView) convertView.findViewById(com.mx.syvinia.R.id.image);
            // Only from 0 changes the image's visibility; other values leave whatever the layout
            // declares.
            switch (from) {
                case 0:
                    holder.imageView.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            // 为view设置标签
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set a background on every bind, so a recycled row never keeps the
        // highlight from an earlier position.
        if (selectedPosition == position) {
            holder.layout.setBackgroundColor(Database.currentActivity.getResources().getColor(
                    R.color.light_gray2));
        } else {
            holder.layout.setBackgroundResource(R.drawable.my_list_selector_orange);
        }

        // 设置参数
        Log.i("adapter", "" + position);
        holder.type_name.setText(TextViewUtil.StringFilter(list.get(position).get("name")
                .toString()));

        return convertView;
    }

    /**
     * This only records the highlighted position; rows show it the next time getView binds them.
     */
    public void setbiaoshi(int position) {
        selectedPosition = position;
    }
}
