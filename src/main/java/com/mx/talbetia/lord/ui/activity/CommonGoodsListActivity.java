/*
 * Shows a paged list of goods for one of three sources picked by the "from" extra: 0 a category
 * (cid), 1 a search word (wd), 2 an attribute (attr). onCreate clears the three shared Database
 * lists, reads the extras through initview and fires the first request, and a scroll listener asks
 * for the next page when the user stops at the bottom. Each request builds a JSON body and runs a
 * task whose callback builds the adapter once over the matching Database list and afterwards only
 * refreshes it. The task_start flag keeps one request in flight, and has_goods stops paging once a
 * response comes back with code 1001.
 */
package com.mx.talbetia.lord.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.R;

import com.mx.talbetia.lord.adapter.DoubleGoodsAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetAttrListTask;
import com.mx.talbetia.lord.network.task.GetSearchListTask;
import com.mx.talbetia.lord.network.task.GetTypeGoodsListTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;

import java.util.HashMap;

public class CommonGoodsListActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Lives inside the footer; made visible when a further page is requested and hidden again by
	 * both callbacks of every request.
	 */
	private LinearLayout loading_lay;
	private View top;
	private RelativeLayout left_return_btn;
	private TextView the_title;
	private TextView title_name;
	private ListView goods_listView;
	private DoubleGoodsAdapter goodsAdapter;
	/**
	 * Source selector from the intent: 0 category, 1 search, 2 attribute; any other value sends no
	 * request and reads no extras.
	 */
	int from;
	private String name;
	private String cid;
	private String attr;
	private String wd;
	/**
	 * Cleared once a response returns code 1001; after that, reaching the bottom requests no more
	 * pages.
	 */
	private boolean has_goods;
	private View view_loading;
	private TextView noGoods;
	private Button no_goods;
	/**
	 * True while a request is in flight, so a second idle scroll at the bottom cannot start a
	 * duplicate page request; onSucceed and onFailed both reset it.
	 */
	private boolean task_start;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.mx.dalvera.R.layout.common_goods_lay);
		// Read before initview, because initview chooses which extras to read by this value.
		from = getIntent().getIntExtra("from", 0);
		// These lists are shared static state; nulling them keeps the paging and no-goods checks
		// from acting on rows left by an earlier screen.
		Database.TYPE_GOODS_LIST = null;
		Database.SEARCH_LIST = null;
		Database.ATTR_LIST = null;
		has_goods = true;
		task_start = false;
		// Must run before the listener is set, since it assigns goods_listView.
		initview();
		goods_listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when scrolling stops with the last row visible; the list count
				// includes the footer, so this means the user is at the very bottom.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& has_goods && !task_start) {
					if (from == 0) {
						// Asks for more only when at least 10 rows are loaded, so a shorter list
						// never pages. The last row's id is the paging point: with 10 rows whose
						// last id is "57", the request goes out with id "57" and action "DOWN".
						if (Database.TYPE_GOODS_LIST != null
								&& Database.TYPE_GOODS_LIST.size() >= 10) {
							loading_lay.setVisibility(View.VISIBLE);
							// Scrolls 90 px over 500 ms so the footer's loading row comes into
							// view.
							goods_listView.smoothScrollBy(90, 500);
							task_start = true;
							getTypeGoodsList(
									Database.TYPE_GOODS_LIST
											.get(Database.TYPE_GOODS_LIST.size() - 1)
											.get("id").toString(), cid,
									Constant.UID, "DOWN", null, null);
						}
					} else if (from == 1) {
						if (Database.SEARCH_LIST != null
								&& Database.SEARCH_LIST.size() >= 10) {
							loading_lay.setVisibility(View.VISIBLE);
							goods_listView.smoothScrollBy(90, 500);
							task_start = true;
							getSearchGoodsList(Database.SEARCH_LIST.get(
									Database.SEARCH_LIST.size() - 1).get("id")
									.toString(), wd, Constant.UID, "DOWN",
									null, null);
						}
					} else if (from == 2) {
						if (Database.ATTR_LIST != null
								&& Database.ATTR_LIST.size() >= 10) {
							loading_lay.setVisibility(View.VISIBLE);
							goods_listView.smoothScrollBy(90, 500);
							task_start = true;
							getAttrGoodsList(Database.ATTR_LIST.get(
									Database.ATTR_LIST.size() - 1).get("id")
									.toString(), attr, "DOWN", null, null);
						}

					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		// First page: the category request uses an id of "", search and attribute use "0", each
		// with no action and a parent view for the task's progress display.
		if (from == 0) {
			task_start = true;
			getTypeGoodsList("", cid, Constant.UID, "", "",
					(ViewGroup) findViewById(com.mx.dalvera.R.string.share_canceled));
		} else if (from == 1) {
			task_start = true;
			getSearchGoodsList("0", wd, Constant.UID, "", "",
					(ViewGroup) findViewById(com.mx.dalvera.R.string.share_canceled));
		} else if (from == 2) {
			task_start = true;
			getAttrGoodsList("0", attr, "", "",
					(ViewGroup) findViewById(com.mx.dalvera.R.string.share_canceled));
		}

	}

	/**
	 * Finds the title bar and list views, reads the extras that match from, and adds the loading
	 * footer; the footer goes in before any setAdapter call, which older ListView versions
	 * require.
	 */
	private void initview() {
		top = findViewById(R.string.website);
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);
		left_return_btn = (RelativeLayout) findViewById(R.string.yixin_client_inavailable);
		left_return_btn.setVisibility(View.VISIBLE);
		the_title = (TextView) findViewById(com.mx.syvinia.R.id.the_title);
		the_title.setVisibility(View.VISIBLE);
		title_name = (TextView) findViewById(com.mx.syvinia.R.id.title_name);
		title_name.setVisibility(View.GONE);
		// Search titles come from a resource string, while category and attribute titles come from
		// the "name" extra.
		if (from == 1) {
			name = getResources().getString(com.mx.dalvera.R.id.hot_this_week_title);
			wd = getIntent().getStringExtra("wd");
		} else if (from == 0) {
			name = getIntent().getStringExtra("name");
			cid = getIntent().getStringExtra("cid");
		} else if (from == 2) {
			name = getIntent().getStringExtra("name");
			attr = getIntent().getStringExtra("attr");
		}
		the_title.setText(name);
		goods_listView = (ListView) findViewById(com.mx.dalvera.R.string.select_one_plat_at_least);
		no_goods = (Button) findViewById(com.mx.dalvera.R.string.list_friends);
		view_loading = getLayoutInflater().inflate(com.mx.dalvera.R.layout.loading_lay, null);
		loading_lay = (LinearLayout) view_loading
				.findViewById(com.mx.dalvera.R.string.call_service_failure);
		noGoods = (TextView) view_loading.findViewById(com.mx.dalvera.R.string.order_dialog_message);
		goods_listView.addFooterView(view_loading);
		left_return_btn.setOnClickListener(this);
	}

	/** 热款：按推荐获取商品列表 */
	public void getAttrGoodsList(String pos, String attr, String action,
			String request, ViewGroup parentview) {
		// Body sent is {"request":"GATTR","param":{attr,id,uid,action}}; uid always comes from
		// Constant.UID here, as the method takes no uid parameter.
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("attr", attr);
		param.put("id", pos);
		param.put("uid", Constant.UID);
		param.put("action", action);
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("request", "GATTR");
		data.put("param", param);
		String jsondata = JsonHelper.toJson(data);
		final GetAttrListTask getGoodsListTask = new GetAttrListTask(request,
				CommonGoodsListActivity.this, parentview, jsondata);
		getGoodsListTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				task_start = false;
				loading_lay.setVisibility(View.GONE);
				// On code 1000 the adapter is built once over whatever Database.ATTR_LIST refers
				// to at that moment; later pages only notify it, so new rows appear only if that
				// same list object grows.
				if (getGoodsListTask.code == 1000) {
					if (goodsAdapter == null) {
						goodsAdapter = new DoubleGoodsAdapter(
								CommonGoodsListActivity.this,
								Database.ATTR_LIST);
						goods_listView.setAdapter(goodsAdapter);
					} else {
						goodsAdapter.notifyDataSetChanged();
						goods_listView.smoothScrollBy(90, 500);
					}
				} else if (getGoodsListTask.code == 1001) {
					has_goods = false;
					Toast.makeText(
							CommonGoodsListActivity.this,
							getResources().getString(
									com.mx.dalvera.R.id.hot_this_week_lay2),
							Toast.LENGTH_SHORT).show();
					if (Database.ATTR_LIST == null) {
						no_goods.setVisibility(View.VISIBLE);
					}
					noGoods.setVisibility(View.VISIBLE);
				}
			}

			// A failure leaves has_goods set and the list unchanged, so the next idle scroll at
			// the bottom sends the same last id again.
			public void onFailed() {
				task_start = false;
				loading_lay.setVisibility(View.GONE);
				Toast.makeText(CommonGoodsListActivity.this,
						getResources().getString(com.mx.dalvera.R.id.gd_webView),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 搜索：按推荐搜索出的商品列表 */
	public void getSearchGoodsList(String pos, String wd, String uid,
			String action, String request, ViewGroup parentview) {
		// Same request shape as getAttrGoodsList but with request "GSEARCH", the search word wd
		// and the caller's uid.
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("id", pos);
		param.put("wd", wd);
		param.put("uid", uid);
		param.put("action", action);
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("request", "GSEARCH");
		data.put("param", param);
		String jsondata = JsonHelper.toJson(data);
		final GetSearchListTask getGoodsListTask = new GetSearchListTask(
				request, CommonGoodsListActivity.this, parentview, jsondata);
		getGoodsListTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				task_start = false;
				loading_lay.setVisibility(View.GONE);
				// Success and end-of-list handling mirror getAttrGoodsList, over
				// Database.SEARCH_LIST.
				if (getGoodsListTask.code == 1000) {
					if (goodsAdapter == null) {
						goodsAdapter = new DoubleGoodsAdapter(
								CommonGoodsListActivity.this,
								Database.SEARCH_LIST);
						goods_listView.setAdapter(goodsAdapter);
					} else {
						goodsAdapter.notifyDataSetChanged();
						goods_listView.smoothScrollBy(90, 500);
					}
				} else if (getGoodsListTask.code == 1001) {
					has_goods = false;
					Toast.makeText(
							CommonGoodsListActivity.this,
							getResources().getString(
									com.mx.dalvera.R.id.hot_this_week_lay2),
							Toast.LENGTH_SHORT).show();
					if (Database.SEARCH_LIST == null) {
						no_goods.setVisibility(View.VISIBLE);
					}
					noGoods.setVisibility(View.VISIBLE);
				}
			}

			public void onFailed() {
				task_start = false;
				loading_lay.setVisibility(View.GONE);
				Toast.makeText(CommonGoodsListActivity.this,
						getResources().getString(com.mx.dalvera.R.id.gd_webView),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 按照分类获取商品列表
	 * 
	 * @param pos
	 *            分页起点商品的id
	 * @param action
	 *            翻页方向
	 * @param request
	 *            网络请求
	 * @param parentview
	 *            菊花显示
	 */

	public void getTypeGoodsList(String pos, String cid, String uid,
			String action, String request, ViewGroup parentview) {
		// Body sent is {"request":"GCATE","param":{id,cid,uid,action}}, where id is the last shown
		// row's id when paging down.
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("id", pos);
		param.put("cid", cid);
		param.put("uid", uid);
		param.put("action", action);
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("request", "GCATE");
		data.put("param", param);
		String jsondata = JsonHelper.toJson(data);
		final GetTypeGoodsListTask getGoodsListTask = new GetTypeGoodsListTask(
				request, CommonGoodsListActivity.this, parentview, jsondata);
		getGoodsListTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				task_start = false;
				loading_lay.setVisibility(View.GONE);
				if (getGoodsListTask.code == 1000) {
					if (goodsAdapter == null) {
						goodsAdapter = new DoubleGoodsAdapter(
								CommonGoodsListActivity.this,
								Database.TYPE_GOODS_LIST);
						goods_listView.setAdapter(goodsAdapter);
					} else {
						goodsAdapter.notifyDataSetChanged();
						goods_listView.smoothScrollBy(90, 500);
					}
				} else if (getGoodsListTask.code == 1001) {
					has_goods = false;
					if (Database.TYPE_GOODS_LIST == null) {
						no_goods.setVisibility(View.VISIBLE);
					}
					noGoods.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailed() {
				task_start = false;
				loading_lay.setVisibility(View.GONE);
				Toast.makeText(CommonGoodsListActivity.this,
						getResources().getString(com.mx.dalvera.R.id.gd_webView),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered; it plays the press animation and then closes the
		// activity.
		switch (v.getId()) {
		case R.string.yixin_client_inavailable:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			finish();
			break;
		}
	}
}
