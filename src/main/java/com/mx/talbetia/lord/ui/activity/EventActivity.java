/*
 * Shows one promotion event, whose id comes from the intent, as a header with title, time, picture
 * and text above a list of the event's goods, plus customer-service and share buttons. onCreate
 * builds the views in init and then sends a single GETACT request. Its success callback fills the
 * header, sets the goods adapter and prepares the share text, picture and link that the share
 * button later hands to ShareUtil. Until that callback runs, the share fields keep their initial
 * values, and those are what a share passes.
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.adapter.EventGoodsAdapter;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.GetEventDetailedTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.share.ShareUtil;
import com.mx.dalvera.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

public class EventActivity extends BaseActivity implements View.OnClickListener {
	private View event_layout;
	private View top;
	private RelativeLayout left_return_btn;
	private TextView the_title;
	private TextView title_name;
	private String id;
	private ListView event_goods_List;
	private EventGoodsAdapter eventGoodsAdapter;
	/**
	 * Whole event response map; its "good" key holds the goods rows shown in the list.
	 */
	private LinkedHashTreeMap<String, Object> event_detailed = null;
	private ArrayList<LinkedHashTreeMap<String, Object>> event_list = null;
	private TextView title;
	private TextView time;
	private ImageView icon;
	private TextView content;
	private TextView the_line;
	private TextView event_goods_title;
	private View event_detail_headlan_lay;
	private TextView kefuButton;
	private TextView shareButton;
	private String mShareContent = ""; // 文本内容
	private String mSharePicurl = ""; // 活动图片地址
	private String mShareUrl = ""; // 分享地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_detail);
		id = getIntent().getStringExtra("id");
		init();
		// Runs after init, because the callback writes into the header views and the list that
		// init finds.
		getEventDetailed(id, Constant.UID, "", "");
	}

	private void init() {
		// Handed to the request task as the parent view for its progress display.
		event_layout = findViewById(R.string.all_thegoods);
		top = findViewById(cn.sharesdk.R.string.sohusuishenkan);
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);
		left_return_btn = (RelativeLayout) findViewById(cn.sharesdk.R.string.yixin_client_inavailable);
		left_return_btn.setVisibility(View.VISIBLE);
		the_title = (TextView) findViewById(com.mx.syvinia.R.id.the_title);
		the_title.setVisibility(View.VISIBLE);
		the_title.setText(getResources().getString(
				R.id.home_event_title));
		title_name = (TextView) findViewById(com.mx.syvinia.R.id.title_name);
		title_name.setVisibility(View.GONE);
		left_return_btn.setOnClickListener(this);
		
		// The header views live in an inflated layout added to the list, so they scroll with the
		// goods; it is added before setAdapter, which older ListView versions require.
		event_detail_headlan_lay = getLayoutInflater().inflate(
				R.layout.event_detail_headlan_lay, null);
		title = (TextView) event_detail_headlan_lay.findViewById(R.string.total_sum);
		time = (TextView) event_detail_headlan_lay.findViewById(R.string.integral_sum);
		icon = (ImageView) event_detail_headlan_lay.findViewById(R.string.log_out);
		content = (TextView) event_detail_headlan_lay
				.findViewById(R.string.tourists);
		the_line = (TextView) event_detail_headlan_lay
				.findViewById(R.string.members);
		event_goods_title = (TextView) event_detail_headlan_lay
				.findViewById(R.string.set_up);
		event_goods_List = (ListView) findViewById(R.string.settlement);
		event_goods_List.addHeaderView(event_detail_headlan_lay);
		kefuButton = (TextView) findViewById(R.string.home_integral_text);
		shareButton = (TextView) findViewById(R.string.also_didnt_like);
		kefuButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
	}

	/**
	 * Loads url into view through the app's shared image loader and options and reapplies
	 * scaleType at each stage; a completed load turns on adjustViewBounds so the view follows the
	 * image's aspect ratio, and a cancelled one turns it off.
	 */
	private void setPicture(String url, final ImageView view,
			final ImageView.ScaleType scaleType) {
		MyApplication.getInstance().imageLoader.displayImage(url, view,
				MyApplication.getInstance().options, new ImageLoadingListener() {
					public void onLoadingStarted(String imageUri, View view) {
						ImageView img = (ImageView) view;
						if (img != null) {
							img.setScaleType(scaleType);
						}
					}

					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						ImageView img = (ImageView) view;
						if (img != null) {
							img.setScaleType(scaleType);
						}
					}

					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						ImageView img = (ImageView) view;
						if (img != null) {
							img.setAdjustViewBounds(true);
							img.setScaleType(scaleType);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						ImageView img = (ImageView) view;
						if (img != null) {
							img.setAdjustViewBounds(false);
							img.setScaleType(scaleType);
						}
					}
				});
	}

	/** 促销：活动详情页面 */
	public void getEventDetailed(String pos, String uid, String action,
			String request) {
		// Body sent is {"request":"GETACT","param":{id,uid}}, with pos as the event id.
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("id", pos);
		param.put("uid", uid);
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("request", "GETACT");
		data.put("param", param);
		String jsondata = JsonHelper.toJson(data);
		final GetEventDetailedTask getEventDetailedTask = new GetEventDetailedTask(
				request, EventActivity.this, (ViewGroup) event_layout, jsondata);
		getEventDetailedTask.execute(new TaskCallback() {
			public void onSucceed() {
				// Only code 1000 is handled; with any other code the header keeps its layout
				// defaults.
				if (getEventDetailedTask.code == 1000) {
					event_detailed = getEventDetailedTask.event_detailed;
					if (event_detailed != null && event_detailed.size() != 0
							&& !event_detailed.equals("")) {
						// The "good" value is cast to a list of maps; event_list stays null when
						// the response map is null or has no entries.
						event_list = (ArrayList<LinkedHashTreeMap<String, Object>>) event_detailed
								.get("good");
					}
					// The divider and goods heading show only when there is at least one goods
					// row.
					if (event_list != null && event_list.size() != 0
							&& !event_list.equals("")) {
						the_line.setVisibility(View.VISIBLE);
						event_goods_title.setVisibility(View.VISIBLE);
					} else {
						the_line.setVisibility(View.GONE);
						event_goods_title.setVisibility(View.GONE);
					}
					// The adapter is created on the first successful response and only notified
					// after that.
					if (eventGoodsAdapter == null) {
						eventGoodsAdapter = new EventGoodsAdapter(
								EventActivity.this, event_list);
						event_goods_List.setAdapter(eventGoodsAdapter);
					} else {
						eventGoodsAdapter.notifyDataSetChanged();
					}
					// Each header field is set only when its key is present and its text is
					// non-empty; otherwise the layout's own text stays.
					if (event_detailed != null && event_detailed.size() != 0
							&& event_detailed.get("title") != null
							&& event_detailed.get("title").toString().length() != 0) {
						title.setText(TextViewUtil
								.StringFilter(event_detailed.get("title")
										.toString()));
					}
					if (event_detailed != null && event_detailed.size() != 0
							&& event_detailed.get("addtime") != null
							&& event_detailed.get("addtime").toString().length() != 0) {
						time.setText(event_detailed.get("addtime").toString());
					}
					// Changes only when a picture is given; setPicture runs either way, and
					// without a picture the share image falls back to Database.MYLOG further down.
					String picture_url = "";
					if (event_detailed != null && event_detailed.size() != 0
							&& event_detailed.get("picture") != null
							&& event_detailed.get("picture").toString().length() != 0) {
						picture_url = event_detailed.get("picture").toString();
						mSharePicurl = event_detailed.get("picture").toString(); // 图片地址
					}
					setPicture(picture_url, icon, ImageView.ScaleType.FIT_CENTER);
					if (event_detailed != null && event_detailed.size() != 0
							&& event_detailed.get("info") != null
							&& event_detailed.get("info").toString().length() != 0) {
						content.setText(TextViewUtil.StringFilter(event_detailed
								.get("info").toString()));
						// 分享截取文本
						if (event_detailed.get("info").toString().length() > 30) {
							// Example: a 45-character info becomes its first 30 characters plus
							// "...", 33 in all; info of 30 characters or fewer is shared whole.
							mShareContent = event_detailed.get("info")
									.toString().substring(0, 30) + "...";
						} else {
							mShareContent = event_detailed.get("info")
									.toString();
						}
					} else {
						mShareContent = "";
					}
					// 分享地址
					mShareUrl = HttpURL.HTTP_LOGIN9 + Constant.UID;
					if (picture_url == null || picture_url.equals("")) {
						mSharePicurl = Database.MYLOG; // logo地址
					}
				}
			}

			// Failure only shows a toast; the header keeps its layout defaults and the share
			// fields keep their initial values.
			public void onFailed() {
				Toast.makeText(EventActivity.this,
						getResources().getString(R.id.gd_webView),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case cn.sharesdk.R.string.yixin_client_inavailable:
			// Back plays the press animation, then closes the screen.
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			finish();
			break;
		case R.string.home_integral_text:
			ServiceDialog.ButtonClickZoomInAnimation(kefuButton, 0.75f);
			// The dialog gets the phone stored under "phone" in the app settings (or "" if none)
			// and the "address" entry of Database.SERVICE_MAP.
			SharedPreferences perfe = PreferenceHelper.getMyPreference()
					.getSetting();
			String shop_phone = perfe.getString("phone", "");
			String shop_name = Database.SERVICE_MAP.get("address");
			ServiceDialog.CustomerServiceDialog(EventActivity.this,
					shop_phone, shop_name);
			break;
		case R.string.also_didnt_like:
			ServiceDialog.ButtonClickZoomInAnimation(shareButton, 0.75f);
			// Passes the text, picture and link set by the last successful response.
			ShareUtil.initOnekeyShare(this, mShareContent, mSharePicurl,
					mShareUrl);
			break;
		default:
			break;
		}
	}
}
