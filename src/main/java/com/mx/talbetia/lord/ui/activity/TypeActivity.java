/*
 * Shows a two-level category picker for one top-level entry of Database.TYPE_LIST, chosen by the
 * "position" intent extra. That entry's "children" fill the left list. The children of the
 * selected left row fill the right list through the shared three list. Tapping a left row with no
 * children, or any right row, opens CommonGoodsListActivity with that entry's name and id as "cid"
 * and "from" set to 0. The return button finishes the screen.
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.R;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.adapter.TypeAdapter;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.view.ServiceDialog;

import java.util.ArrayList;

public class TypeActivity extends BaseActivity implements View.OnClickListener {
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
	/**
	 * Index into Database.TYPE_LIST taken from the "position" extra; it falls back to 0 when the
	 * extra is absent.
	 */
	private int postion;
	private ListView left_listView;
	private ListView right_listView;
	private TypeAdapter adapter1;
	private TypeAdapter adapter2;
	/**
	 * Second-level entries of the chosen top category, and the backing list of adapter1.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> two;
	/**
	 * Children of the selected left row. This list instance backs adapter2 for the screen's
	 * lifetime, so it is refilled in place and never replaced.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> three;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.type_layout);
		postion = getIntent().getIntExtra("position", 0);
		initview();
	}
	/*
	 * 初始化参数
	 */
	private void initview(){
		top = findViewById(R.id.top);
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		left_return_btn.setVisibility(View.VISIBLE);
		the_title = (TextView) findViewById(R.id.the_title);
		the_title.setVisibility(View.GONE);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setVisibility(View.VISIBLE);
		title_name.setText(getResources().getString(R.string.todays_recommendation_gallery));
		left_return_btn.setOnClickListener(this);
		left_listView = (ListView) findViewById(R.id.left_listview);
		right_listView = (ListView) findViewById(R.id.right_listview);
		// three starts empty and stays the same object, so clicks can refill it and notify
		// adapter2.
		three = new ArrayList<LinkedHashTreeMap<String,Object>>();
		two = (ArrayList<LinkedHashTreeMap<String, Object>>) Database.TYPE_LIST.get(postion).get("children");
		adapter1 = new TypeAdapter(two,1);
		left_listView.setAdapter(adapter1);
		// Preloads the right list with the first left row's children. adapter2 is still null here,
		// so it is created. If that row has no children, the right list gets no adapter until a
		// left row is tapped.
		if (two != null) {
			if (two.get(0).get("children") != null) {
				if (((ArrayList<?>)two.get(0).get("children")).size() != 0) {
					for (int i = 0; i < ((ArrayList<?>)two.get(0).get("children")).size(); i++) {
						three.add(i, (LinkedHashTreeMap<String, Object>)((ArrayList<?>)two.get(0).get("children")).get(i));
					}
					if (adapter2 == null) {
						adapter2 = new TypeAdapter(three,2);
						right_listView.setAdapter(adapter2);
					}else {
						adapter2.notifyDataSetChanged();
					}
				}
			}
		}
		left_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Hands the tapped index to adapter1 and redraws the left list.
				adapter1.setbiaoshi(position);
				adapter1.notifyDataSetChanged();
				ArrayList<LinkedHashTreeMap<String, Object>> children = (ArrayList<LinkedHashTreeMap<String, Object>>) two.get(position).get("children");
				// Empties three in place, keeping the instance adapter2 holds. A null children
				// list leaves it empty, which clears the right list.
				three.removeAll(three);
				for (int i = 0; children != null && i < children.size(); i++) {
					three.add(i, children.get(i));
				}
				if (adapter2 == null) {
					adapter2 = new TypeAdapter(three,2);
					right_listView.setAdapter(adapter2);
				}else {
					adapter2.notifyDataSetChanged();
				}
				//如果没有有孩子
				if (children == null || children.size() == 0) {
					Intent intent = new Intent();
					intent.setClass(TypeActivity.this, CommonGoodsListActivity.class);
					intent.putExtra("name", two.get(position).get("name").toString());
					intent.putExtra("from", 0);
					intent.putExtra("cid", two.get(position).get("id").toString());
					startActivity(intent);
				}
			}
		});
		right_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Right rows map one-to-one onto three, so position picks the subcategory whose
				// name and id are sent.
				Intent intent = new Intent();
				intent.putExtra("name", three.get(position).get("name").toString());
				intent.putExtra("from", 0);
				intent.putExtra("cid", three.get(position).get("id").toString());
				intent.setClass(TypeActivity.this, CommonGoodsListActivity.class);
				startActivity(intent);
			}
		});
	}
	@Override
	public void onClick(View v) {
		// Only the return button is handled: it plays the 0.75 zoom animation, then closes this
		// screen.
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
