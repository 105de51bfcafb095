/*
 * Shows one store's goods as a paged list under a header with the store's brand image, name,
 * address and phone. onCreate clears the shared Database.AROUND_STORE_GOODS_LIST, reads uid and
 * app_name from the intent, builds the views and asks for the first page. Scrolling to the end
 * asks for the next page, keyed by the last item's id. getGoodsList sends each request through
 * AroundStoreListTask, and its callback fills the header from the task's head map and refreshes
 * the adapter. The adapter is built over the shared list, which this activity reads but never
 * fills itself. The aroundStart and has_goods flags decide whether another page request may start.
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.R;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.adapter.DoubleGoodsAdapter;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.AroundStoreListTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.HashMap;

public class AroundStoreListActivity extends BaseActivity implements View.OnClickListener {
	private ListView around_store_ListView;
	/**
	 * True while a goods request is in flight. It is set before each getGoodsList call from this
	 * class and cleared in both callbacks, so repeated idle scroll events cannot start a second
	 * request.
	 */
	private boolean aroundStart = false;
	private DoubleGoodsAdapter adapter;
	private View layout;
	private View top;
	private TextView title_name;
	private TextView noGoods;
	/**
	 * Set false by a failed request or a response code other than 1000; scroll paging does nothing
	 * while it is false.
	 */
	private boolean has_goods = true;
	private RelativeLayout left_return_btn;
	private RelativeLayout return_btn;
	private View view_loading_more;
	private LinearLayout loading_lay;
	private LinearLayout headlan_lay;
	private ImageView header_imag;
	private TextView shop_name;
	private TextView around_store_address;
	private ImageView around_store_telephone;
	/**
	 * Store header fields from the latest successful response (brand, app_name, address, phone);
	 * onClick reads it too, so address and phone taps do nothing until a response supplies them.
	 */
	private LinkedHashTreeMap<String, String> headLIST = null;
	/**
	 * Display width in pixels, captured in onCreate before initview so the header image height can
	 * be derived from it.
	 */
	private int screenWidth;
	private View headlan_view;
	private String uid;
	private String app_name;

	/**
	 * Binds the views, attaches the header and the loading footer to the list, and installs the
	 * paging scroll listener and the click handlers; it reads screenWidth and app_name, so
	 * onCreate must set them first.
	 */
	private void initview() {
		layout = findViewById(R.string.instapaper_pwd);
		top = findViewById(R.string.instapaper_login);
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);
		return_btn = (RelativeLayout) findViewById(R.string.instapager_email_or_password_incorrect);
		left_return_btn = (RelativeLayout) findViewById(R.string.yixin_client_inavailable);
		title_name = (TextView) findViewById(com.mx.syvinia.R.id.title_name);
		title_name.setVisibility(View.VISIBLE);
		title_name.setText(app_name);
		LayoutInflater inflater = getLayoutInflater();
		view_loading_more = inflater.inflate(com.mx.dalvera.R.layout.loading_lay, null);
		loading_lay = (LinearLayout) view_loading_more
				.findViewById(com.mx.dalvera.R.string.call_service_failure);
		noGoods = (TextView) view_loading_more
				.findViewById(com.mx.dalvera.R.string.order_dialog_message);
		headlan_view = inflater.inflate(com.mx.dalvera.R.layout.around_storelist_headlan_lay,
				null);
		headlan_lay = (LinearLayout) headlan_view
				.findViewById(R.string.baidutieba);
		header_imag = (ImageView) headlan_view.findViewById(R.string.laiwang);
		around_store_telephone = (ImageView) headlan_view
				.findViewById(R.string.share_to_baidutieba);
		shop_name = (TextView) headlan_view.findViewById(R.string.laiwangmoments);
		around_store_address = (TextView) headlan_view
				.findViewById(R.string.alipay);
		ViewGroup.LayoutParams lp = header_imag.getLayoutParams();
		// Keeps the header image at a 16:9 ratio with integer division, e.g. width 1080 gives
		// 1080*9/16 = 607 pixels.
		lp.height = screenWidth * 9 / 16;
		header_imag.setLayoutParams(lp);
		around_store_ListView = (ListView) findViewById(R.string.instapaper_logining);
		// Header and footer are added here, before any adapter is set in the success callback;
		// older ListView versions need addHeaderView before setAdapter.
		around_store_ListView.addHeaderView(headlan_view);
		around_store_ListView.addFooterView(view_loading_more);
		around_store_ListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			// Loads the next page once the list has been scrolled to its end
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the header and footer rows, so this matches once the footer is
				// on screen; e.g. header + 10 rows + footer is 12 entries and fires when position
				// 11 is visible after scrolling stops.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					// Does nothing before a first page exists (list still null) or after paging
					// has been stopped by has_goods.
					if (Database.AROUND_STORE_GOODS_LIST != null && has_goods) {
						if (!aroundStart) {
							aroundStart = true;
							// Footer spinner shown for the request; both callbacks hide it again.
							loading_lay.setVisibility(View.VISIBLE);
							if (Database.AROUND_STORE_GOODS_LIST.size() != 0) {
								if (Database.AROUND_STORE_GOODS_LIST
										.get(Database.AROUND_STORE_GOODS_LIST.size() - 1) != null
										&& !Database.AROUND_STORE_GOODS_LIST.get(
												Database.AROUND_STORE_GOODS_LIST.size() - 1)
												.equals("")) {
									// Next page is requested with the last item's "id" and action
									// "DOWN", with no dialog text or container and active false.
									getGoodsList(Database.AROUND_STORE_GOODS_LIST.get(
											Database.AROUND_STORE_GOODS_LIST.size() - 1)
											.get("id"), "DOWN", null, null, false);
								}
							}
						}

					}

				}
			}
		});

		return_btn.setOnClickListener(this);
		left_return_btn.setOnClickListener(this);
		around_store_address.setOnClickListener(this);
		around_store_telephone.setOnClickListener(this);
	}

	/**
	 * Loads the image through the shared application image loader and options; every listener
	 * callback (started, failed, complete, cancelled) applies the requested scale type, so the
	 * view gets it whatever the outcome.
	 */
	private void setPicture(String ImageUri, final ImageView imageview,
			final ImageView.ScaleType scaleType) {
		MyApplication.getInstance().imageLoader.displayImage(ImageUri, imageview, MyApplication.getInstance().options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				ImageView imageview = (ImageView) view;
				if (imageview != null) {
					imageview.setScaleType(scaleType);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				ImageView imageview = (ImageView) view;
				if (imageview != null) {
					imageview.setScaleType(scaleType);
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				ImageView imageview = (ImageView) view;
				if (imageview != null) {
					imageview.setScaleType(scaleType);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				ImageView imageview = (ImageView) view;
				if (imageview != null) {
					imageview.setScaleType(scaleType);
				}
			}
		});
	}

	/**
	 * Builds the JSON body {"request":"GOODL","param":{uid,id,action}} and runs
	 * AroundStoreListTask; dialog, layout and active are passed to the task unchanged. The first
	 * page uses an empty id and action.
	 */
	public void getGoodsList(String id, String action, String dialog,
			final ViewGroup layout, boolean active) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("uid", uid);
		param.put("id", id);
		param.put("action", action);
		HashMap<String, Object> mapWithObject = new HashMap<String, Object>();
		mapWithObject.put("request", "GOODL");
		mapWithObject.put("param", param);
		String json = JsonHelper.toJson(mapWithObject);
		final AroundStoreListTask aroundStoreListTask = new AroundStoreListTask(
				dialog, this, layout, json, active);
		aroundStoreListTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// Only code 1000 counts as success; any other code stops paging and shows the
				// no-goods text in the footer.
				if (aroundStoreListTask.code == 1000) {
					headLIST = aroundStoreListTask.AROUND_STORE_HEAD_LIST;
					// With header data, the plain top bar is hidden and the header with its own
					// return button is shown; without it the plain top bar stays.
					if (headLIST != null && !headLIST.equals("")) {
						top.setVisibility(View.GONE);
						return_btn.setVisibility(View.VISIBLE);
						headlan_lay.setVisibility(View.VISIBLE);
						// Each header field is applied only when non-empty, so a missing value
						// leaves the view's current content in place.
						if ((headLIST.get("brand") != null && !headLIST.get(
								"brand").equals(""))) {
							setPicture(headLIST.get("brand"), header_imag,
									ImageView.ScaleType.CENTER_CROP);
						}
						if ((headLIST.get("app_name") != null && !headLIST.get(
								"app_name").equals(""))) {
							shop_name.setText(headLIST.get("app_name"));
						}
						if ((headLIST.get("address") != null && !headLIST.get(
								"address").equals(""))) {
							around_store_address.setText(headLIST
									.get("address"));
						}
					} else {
						top.setVisibility(View.VISIBLE);
						return_btn.setVisibility(View.GONE);
						headlan_lay.setVisibility(View.GONE);
					}
					has_goods = true;
					noGoods.setVisibility(View.GONE);
					// The adapter is created once over Database.AROUND_STORE_GOODS_LIST; later
					// pages only call notifyDataSetChanged, so new rows appear only if they land
					// in the list the adapter was built with.
					if (adapter == null) {
						adapter = new DoubleGoodsAdapter(
								AroundStoreListActivity.this,
								Database.AROUND_STORE_GOODS_LIST);
						around_store_ListView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				} else {
					has_goods = false;
					noGoods.setVisibility(View.VISIBLE);
				}
				// Reached on both success branches, so the in-flight flag and footer spinner are
				// always reset after a response.
				aroundStart = false;
				loading_lay.setVisibility(View.GONE);
			}

			// A failure stops further scroll paging but leaves the header and loaded rows as they
			// were.
			@Override
			public void onFailed() {
				has_goods = false;
				aroundStart = false;
				loading_lay.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.mx.dalvera.R.layout.around_store_listview);
		// Clearing the shared list here makes the null check below pass, so each launch requests a
		// fresh first page and scroll paging waits until that page arrives.
		Database.AROUND_STORE_GOODS_LIST = null;
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");
		app_name = intent.getStringExtra("app_name");
		initview();
		if (Database.AROUND_STORE_GOODS_LIST == null) {
			if (!aroundStart) {
				aroundStart = true;
				// First request: empty id and action, a loading string for the task's dialog, and
				// the root layout as its container.
				getGoodsList("", "",
						getResources().getString(com.mx.dalvera.R.id.search_clean_word),
						(ViewGroup) layout, false);
			}
		}
	}

	/**
	 * Both return buttons close the screen. The address opens the map and the phone icon dials,
	 * each only when headLIST holds a non-empty value. Every handled tap first plays the 0.75 zoom
	 * animation.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.string.instapager_email_or_password_incorrect:
		case R.string.yixin_client_inavailable:
			ServiceDialog.ButtonClickZoomInAnimation(v, 0.75f);
			finish();
			break;
		case R.string.alipay:
			ServiceDialog.ButtonClickZoomInAnimation(v, 0.75f);
			if (headLIST != null && !headLIST.equals("")) {
				if (headLIST.get("address") != null
						&& !headLIST.get("address").equals("")) {
					ServiceDialog.CallMap(this, headLIST.get("address"));
				}
			}
			break;
		case R.string.share_to_baidutieba:
			ServiceDialog.ButtonClickZoomInAnimation(v, 0.75f);
			if (headLIST != null && !headLIST.equals("")) {
				if (headLIST.get("phone") != null
						&& !headLIST.get("phone").equals("")) {
					ServiceDialog.CallPhone(this, headLIST.get("phone"));
				}
			}
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}
}
