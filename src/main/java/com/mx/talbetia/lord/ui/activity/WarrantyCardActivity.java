/*
 * Shows the user's warranty cards in a list. The "from" extra selects the mode: "myactivity"
 * fetches the cards at once using Constant.UID and any stored token. getWarrantyCardDetails
 * serializes a "UFIXS" request carrying uid and token and runs WarrantyCardDetailTask. The task's
 * callbacks switch between the no-card button and the list by result code. MyAdapter fills each
 * card row and, through addGoods, gives it a title that expands a repair-record panel and a hide
 * button that collapses it again.
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.R;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.UnNetWork;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.WarrantyCardDetailTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class WarrantyCardActivity extends BaseActivity implements View.OnClickListener  {
	/*
	 * 返回
	 */
	private RelativeLayout left_return_btn;
	/*
	 * Title
	 */
	private TextView the_title, title_name;
	/*
	 * Top
	 */
	private View top;
	/*
	 * WarrantyCard
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> WARRANTY_CARD = null;
	private UnNetWork netWork;
	/**
	 * Value of the "from" extra, cast to String. "myactivity" triggers the fetch in initview;
	 * "qrcode" makes MyAdapter show at most one row.
	 */
	private String FROM;
	private ListView listView;
	private MyAdapter adapter;
	/* 没有保修卡 */
	private Button no_warranty_card;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.warranty_card);
		FROM = (String) getIntent().getExtras().get("from");
		initview();
	}
	/*
	 * 初始化参数
	 */
	private void initview() {
		top = findViewById(R.id.top);
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		left_return_btn.setVisibility(View.VISIBLE);
		the_title = (TextView) findViewById(R.id.the_title);
		the_title.setVisibility(View.VISIBLE);
		the_title.setText(getResources().getString(R.string.free_shipping_line));
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.result_bxk_listview);
		no_warranty_card = (Button) findViewById(R.id.no_warranty_card);
		//从个人中心跳转
		if (FROM.equals("myactivity")) {
			//已经登陆获取保修信息
			String token = "";
			// token stays empty unless USER_MAP holds a non-empty "token"; the request is sent
			// either way.
			if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length() != 0) {
				token = Database.USER_MAP.get("token");
			}
			getWarrantyCardDetails("",Constant.UID, token, getResources().getString(R.string.search_clean_word),null);
		}
		left_return_btn.setOnClickListener(this);
	}
	/*
	 * 网络获取物品保修记录
	 */
	public void getWarrantyCardDetails(String tag, String uid, String token, String title, ViewGroup root_view) {
		//检查网络
		if (netWork == null) {
			// Created once and reused; both task callbacks report to it afterwards.
			netWork = new UnNetWork();
		}
		// The task receives an empty sec value.
		String sec = "";
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("uid", uid);
		param.put("token", token);
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		// The body is a JSON object with "request" set to "UFIXS" and "param" holding uid and
		// token.
		requestMap.put("request", "UFIXS");
		requestMap.put("param", param);
		//发送请求获取保修记录
		String ufix_request = JsonHelper.toJson(requestMap);
		// final so the callbacks can read the task's code and WARRANTY_CARD once it completes.
		final WarrantyCardDetailTask warrantyCardTask = new WarrantyCardDetailTask(sec, this, (ViewGroup)findViewById(R.id.warranty_card), ufix_request);
		//通知网络请求
		warrantyCardTask.execute(new TaskCallback[]{new TaskCallback() {

			@Override
			public void onFailed() {
				//没有网络保修记录
				no_warranty_card.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				//显示网络获取错误
				Toast.makeText(WarrantyCardActivity.this, getResources().getString(R.string.goods_add), Toast.LENGTH_SHORT).show();
				// Reports the root id and the current WARRANTY_CARD, which stays null on failure
				// unless an earlier call succeeded.
				netWork.setNetWorkParameter(null, R.id.warranty_card, WARRANTY_CARD, 1);
			}
			@SuppressWarnings("unchecked")
			@Override
			public void onSucceed() {
				// Code 1001 shows the no-card button and 1000 shows the list. Any other code
				// leaves both views as they were, though WARRANTY_CARD is still replaced.
				WARRANTY_CARD = warrantyCardTask.WARRANTY_CARD;
				//显示保修记录
				if (warrantyCardTask.code == 1001) {
					no_warranty_card.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}else if (warrantyCardTask.code == 1000) {
					no_warranty_card.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					if (adapter == null) {
						adapter = new MyAdapter(WarrantyCardActivity.this, WARRANTY_CARD,FROM);
						listView.setAdapter(adapter);
					}else {
						adapter.notifyDataSetChanged();
					}
				}
				netWork.setNetWorkParameter(null, R.id.warranty_card, WARRANTY_CARD, 1);
			}
		}});
	}
	/**
	 * Renders one card per row from the list handed in at construction.
	 */
	class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		private ArrayList<LinkedHashTreeMap<String, Object>> list;
		private String from;
		public MyAdapter(Context context,ArrayList<LinkedHashTreeMap<String, Object>> list,String from){
			this.mInflater = LayoutInflater.from(context);
			this.list = list;
			this.from = from;
		}
		/**
		 * Called from getView on every bind, so both listeners are rebound to the row's current
		 * views and record list. The record rows are built lazily, on the first expand after
		 * getView has emptied have_record.
		 */
		public void addGoods(final ArrayList<LinkedHashTreeMap<String, Object>> record,final TextView title,final LinearLayout detailLayout, final LinearLayout have_record, Button hideButton) {
			title.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					title.setText(getResources().getString(R.string.item_information_title));
					title.setBackgroundColor(Color.LTGRAY);
					title.setTextColor(Color.WHITE);
					detailLayout.setVisibility(View.VISIBLE);
					// A null record list, as getView passes for a missing or empty m_log, gets one
					// placeholder row. The child-count check stops repeated taps from adding
					// duplicates.
					if ((record == null) || record.equals("")) {
						if (have_record.getChildCount() <= 0) {
							//添加一个用来描述的ITEM
							LayoutInflater inflater = getLayoutInflater();
							View item = inflater.inflate(R.layout.warranty_card_record,null);
							TextView warranty_text = (TextView)item.findViewById(R.id.no_record_warranty);
							warranty_text.setVisibility(View.VISIBLE);
							warranty_text.setText(getResources().getString(R.string.order_detial_listview));
							have_record.addView(item);
						}
					}else {
						if (have_record.getChildCount() <= 0) {
							//添加保修记录
							LayoutInflater inflater = getLayoutInflater();
							// One row per log entry. addtime and info go through String.valueOf,
							// so a missing key shows the text "null".
							for (int i = 0; i < record.size(); i++) {
								View item = inflater.inflate(R.layout.warranty_card_record,null);
								TextView warranty_time = (TextView)item.findViewById(R.id.record_warranty_time);
								TextView warranty_descrivle = (TextView)item.findViewById(R.id.record_warranty_describe);
								warranty_time.setText(String.valueOf(record.get(i).get("addtime")));
								warranty_descrivle.setText(String.valueOf(record.get(i).get("info")));
								have_record.addView(item);
							}
						}
					}

				}
			});
			hideButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Puts the title back to the collapsed text, orange selector and grey
					// 0xFF838281 that getView also applies.
					title.setText(getResources().getString(R.string.address_content_lay));
					title.setBackgroundResource(R.drawable.my_list_selector_orange);
					title.setTextColor(0xFF838281);
					detailLayout.setVisibility(View.GONE);
				}
			});
		}
		@Override
		public int getCount() {
			int count = 0;
			// A null list gives 0 rows. In "qrcode" mode a non-null list gives exactly 1 row, so
			// only position 0 is drawn.
			if (from.equals("qrcode")) {
				if (list != null) {
					count = 1;
				}
			}else {
				if (list != null) {
					count = list.size();
				}
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates and caches child views only for new rows; recycled rows reuse the holder
			// stored in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.warranty_card_children, null);
				holder.image_view = (ImageView)convertView.findViewById(R.id.image_view);
				holder.product_name = (TextView)convertView.findViewById(R.id.product_name);
				holder.product_labeling = (TextView)convertView.findViewById(R.id.product_labeling);
				holder.starting_time = (TextView)convertView.findViewById(R.id.starting_time);
				holder.warranty_time = (TextView)convertView.findViewById(R.id.warranty_time);
				holder.product_description = (TextView)convertView.findViewById(R.id.product_description);
				holder.warranty_record = (TextView)convertView.findViewById(R.id.warranty_record);
				holder.warranty_record_lay = (LinearLayout)convertView.findViewById(R.id.warranty_record_lay);
				holder.have_record = (LinearLayout)convertView.findViewById(R.id.have_record);
				holder.but_hidden = (Button)convertView.findViewById(R.id.but_hidden);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			//ITEM_DETAIL
			holder.warranty_record.setText(getResources().getString(R.string.address_content_lay));
			// Resets the title and panel to collapsed because a recycled row may have been left
			// expanded.
			holder.warranty_record.setBackgroundResource(R.drawable.my_list_selector_orange);
			holder.warranty_record.setTextColor(0xFF838281);
			holder.warranty_record_lay.setVisibility(View.GONE);
			if (list.get(position).get("goods_name") != null) {
				holder.product_name.setText(String.valueOf(list.get(position).get("goods_name")));
			}
			if (list.get(position).get("good_unique") != null) {
				holder.product_labeling.setText(String.valueOf(list.get(position).get("good_unique")));
			}
			if (list.get(position).get("addtime") != null) {
				holder.starting_time.setText(String.valueOf(list.get(position).get("addtime")));
			}
			if (list.get(position).get("warrant") != null) {
				// "warrant" is parsed as a float and truncated to int before display. For example,
				// 12.0 shows as 12 and 12.7 also shows as 12.
				String time_warranty = String.valueOf((int)Float.valueOf(String.valueOf(list.get(position).get("warrant"))).floatValue());
				holder.warranty_time.setText(time_warranty + "\t" + getResources().getString(R.string.integral_price_2));
			}
			if (list.get(position).get("description") != null) {
				holder.product_description.setText(String.valueOf(list.get(position).get("description")));
			}
			// Clears the image first. A gid of 0 shows the offline icon; any other gid, or a
			// missing one, shows the online icon.
			holder.image_view.setImageResource(0);
			if (list.get(position).get("gid") != null && Integer.valueOf(String.valueOf(list.get(position).get("gid"))) == 0)  {
				holder.image_view.setImageResource(R.drawable.offline);
			}else {
				holder.image_view.setImageResource(R.drawable.online);
			}
			ArrayList<LinkedHashTreeMap<String, Object>> record = null;
			// Only a present, non-empty m_log becomes the record list. An empty list is turned
			// into null so the placeholder text appears.
			if (list.get(position).get("m_log") != null &&
					!list.get(position).get("m_log").equals("")) {
				LinkedHashTreeMap<String, Object> map = list.get(position);
				if (map != null && !map.equals("")) {
					record = (ArrayList<LinkedHashTreeMap<String, Object>>) map.get("m_log");
					if (record.size() <= 0) {
						record = null;
					}
				}
			}
			// Emptied so that records from a recycled row are not shown, and addGoods rebuilds
			// them on the next expand.
			holder.have_record.removeAllViews();
			addGoods(record,holder.warranty_record,holder.warranty_record_lay,holder.have_record,holder.but_hidden);
			return convertView;
		}
		/**
		 * Holder for one row's child views, stored in the row's tag so later binds skip
		 * findViewById.
		 */
		public final class ViewHolder {
			public TextView product_name;
			public TextView product_labeling;
			public TextView starting_time;
			public TextView warranty_time;
			public TextView product_description;
			public TextView warranty_record;
			public ImageView image_view;
			public LinearLayout warranty_record_lay;
			public LinearLayout have_record;
			public Button but_hidden;
		}
	}
	@Override
	public void onClick(View v) {
		// Back button: zoom animation at 0.75, then finish; other views are ignored.
		switch (v.getId()) {
		case R.id.left_return_btn:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			finish();
			break;

		default:
			break;
		}
	}
}
