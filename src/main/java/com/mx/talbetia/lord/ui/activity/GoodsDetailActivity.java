/*
 * Shows one product's details. onCreate reads the product id and spec id from the launching
 * Intent, clears the shared Database.GOODS_INFO and Database.GOODS_PIC_LIST, and binds the views
 * in init. getGoodsDetail then sends an INFO request; on success it builds the picture pager and
 * dots and fills price, stock, address, warranty, spec and share fields from those shared
 * collections. The fields shopping_cart_price and amount_num, set there, gate the add-to-cart and
 * buy clicks. Picking a spec in the popup posts a message to the handler, which clears the shared
 * collections and requests details again for the chosen spec.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.common.util.UnNetWork;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.GetGoodsDetailTask;
import com.mx.talbetia.lord.network.task.collectionTask.AddCollectionTask;
import com.mx.talbetia.lord.network.task.shoppingCarTask.AddGoodsTask;
import com.mx.talbetia.lord.ui.dialog.SelectPicPopupWindow;
import com.mx.talbetia.lord.ui.view.CustomDialogNoTitle;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.share.ShareUtil;
import com.mx.dalvera.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*******************************************************************************
 * 類描述： 商品详情
 ******************************************************************************/
@SuppressLint("HandlerLeak")
public class GoodsDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout left_return_btn, right_share_btn, kefuButton, collection, addto_cart,buy_btn;
	private View top;
	private TextView the_title;
	private ImageView imageView;
	/**
	 * Dot indicators, one per pager page, rebuilt by initCirclePoint; AdPageChangeListener indexes
	 * this array by page position, so its length must match pageViews.
	 */
	private ImageView[] imageViews;
	private ViewPager adViewPager;
	private List<View> pageViews = null;				// 焦点图片的集合
	private AdPageAdapter adapter;
	private ImageView sold_labels;// 售完标签
	private TextView name, price, original_price, amount, saled, adress,shop_attributes;
	/**
	 * Each of these is assigned only when its key is present and non-empty, so after a spec change
	 * a value missing from the new response keeps the previous spec's number.
	 */
	private float fprice = 0, now_price = 0, balance_price = 0;//原价、现价或原积分、积分
	/**
	 * Always two decimals: 12.5 becomes "12.50", 80 becomes "80.00".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");
	private RelativeLayout shop_adress_lay, the_integral_price,shop_attributes_lay,send_integral_title;
	private RelativeLayout warranty_in;
	private TextView warranty_date, info,integral_price,send_integral;
	/**
	 * Goods id from the Intent extra "id"; sent as "id" in the INFO request, as "gid" in
	 * collection and cart requests, and appended to the detail URLs.
	 */
	private String id;
	private WebView webview;
	/**
	 * Filled from the response only when non-empty; the customer-service click falls back to other
	 * sources when they stay empty.
	 */
	private String shopphone = "",shopaddress="";
	/**
	 * Built at the end of onSucceed; until a request succeeds the share button passes empty
	 * strings.
	 */
	private String mShareContent = "", mSharePicurl = "", mShareUrl = "";
	private SelectPicPopupWindow menuWindow;
	/**
	 * Created in init and handed to SelectPicPopupWindow, which reports the chosen spec back
	 * through message 1.
	 */
	private Handler handler;
	/**
	 * Spec list cast from the response's "pro" entry; not reset when a later response lacks it,
	 * only its row is hidden.
	 */
	private ArrayList<LinkedHashTreeMap<String,String>> attributesLIST=null;
	/**
	 * Spec id sent as "pid"; starts as the Intent's "pid" extra and is replaced by the "id" of the
	 * response's "proM" entry when present.
	 */
	private String selected_attributes="";
	/**
	 * Price for the active payment mode: dprice or price in cash mode, balance in points mode. A
	 * value of 0 or less blocks both cart and buy.
	 */
	private float shopping_cart_price=0;
	/**
	 * Parsed stock count; set to 0 when stock is missing or not positive, which blocks both cart
	 * and buy.
	 */
	private float amount_num=0;
	
	/***************************************************************************
	 * 方法功能描述：初始化的方法
	 **************************************************************************/
	private void init() {
		// Every view that onSucceed and onClick use is bound here, so init must run before
		// getGoodsDetail, as onCreate ensures.
		top = findViewById(R.string.download_complete);
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);
		left_return_btn = (RelativeLayout) findViewById(cn.sharesdk.R.string.yixin_client_inavailable);
		right_share_btn = (RelativeLayout) findViewById(com.mx.syvinia.R.id.right_share_btn);
		right_share_btn.setVisibility(View.VISIBLE);
		the_title = (TextView) findViewById(com.mx.syvinia.R.id.the_title);
		the_title.setText(getResources().getString(R.id.home_goodsitem_lay));
		adViewPager = (ViewPager) findViewById(cn.sharesdk.R.string.pinterest_client_inavailable);
		
		
		name = (TextView) findViewById(R.string.modify_the_picture);
		price = (TextView) findViewById(R.string.photo_picture);
		send_integral_title=(RelativeLayout) findViewById(R.string.camera_picture);
		send_integral=(TextView)findViewById(R.string.goods);
		
		the_integral_price = (RelativeLayout) findViewById(R.string.event);
		integral_price = (TextView) findViewById(R.string.vip);
		original_price = (TextView) findViewById(R.string.services);
		saled = (TextView) findViewById(R.string.pull_to_refresh_release_label);
		amount = (TextView) findViewById(cn.sharesdk.R.string.kakaotalk);
		shop_adress_lay=(RelativeLayout)findViewById(R.string.pull_to_refresh_footer_pull_label2);
		adress = (TextView) findViewById(R.string.pull_to_refresh_footer_refreshing_label);
		
		warranty_in=(RelativeLayout) findViewById(R.string.edittext_limit);
		warranty_date = (TextView)findViewById(R.string.determine_the_dial);
		info = (TextView) findViewById(R.string.service_tele);
		
		shop_attributes_lay=(RelativeLayout)findViewById(R.string.pull_to_refresh_footer_release_label);
		shop_attributes = (TextView) findViewById(R.string.pull_to_refresh_footer_pull_label);
		
		graphic_details = (TextView) findViewById(R.string.sure_with_map_query);
	
		
		kefuButton = (RelativeLayout) findViewById(R.string.home_integral_text);
		
		collection = (RelativeLayout)findViewById(R.string.the_success);
		addto_cart = (RelativeLayout)findViewById(R.string.goods_loading_in);
		buy_btn=(RelativeLayout)findViewById(R.string.nohave_goods);
		sold_labels=(ImageView)findViewById(R.string.toast_reminder_colourful);
		// Hidden until onSucceed finds the response uid equal to Constant.UID; nothing in this
		// class hides them again afterwards.
		collection.setVisibility(View.GONE);
		addto_cart.setVisibility(View.GONE);
		left_return_btn.setOnClickListener(this);
		right_share_btn.setOnClickListener(this);
		graphic_details.setOnClickListener(this);
		kefuButton.setOnClickListener(this);
		collection.setOnClickListener(this);
		addto_cart.setOnClickListener(this);
		buy_btn.setOnClickListener(this);
		shop_attributes.setOnClickListener(this);
		// Handles results from the spec popup. Any exception thrown while handling is printed and
		// swallowed, so a failed step leaves the screen as it was.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					switch (msg.what) {
					case 1:// 商品规格
						// selected_attributes is not set here; it follows the new response's proM
						// id in onSucceed.
						String gid = msg.getData().getString("gid");
						shop_attributes.setText(getResources().getString(R.id.detail_send_integral_title)+gid);
						// A null or empty gid only updates the label and does not request new
						// details.
						if(gid!=null&&!gid.equals("")){
							// Both collections are cleared so nothing from the previous spec
							// remains in them when the new request runs; clear requires them to be
							// non-null, as they are after an earlier load.
							Database.GOODS_INFO.clear();
							Database.GOODS_PIC_LIST.clear();
							// 获取商品详情
							getGoodsDetail(id,Constant.UID,gid);
							
					}
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		
	}

	/**
	 * 加载底部选择点
	 */

	private void initCirclePoint() {
		// Rebuilds the dots from scratch, sized from pageViews, so initPageAdapter must run first.
		// Three pictures give three 10x10 dots with 5-pixel side margins, the first one checked.
		ViewGroup group = (ViewGroup) findViewById(R.string.go_upgrade);
		if (group != null) {
			group.removeAllViews();
		}
		if (imageViews != null) {
			imageViews = null;
		}
		// Array length equals the page count, which onPageSelected and onPageScrolled rely on when
		// indexing by position.
		imageViews = new ImageView[pageViews.size()];// 要展示多少个小圆点,取决于图片的数量
		// 循环加入点
		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(10, 10));
			params.setMargins(5, 0, 5, 0);
			imageView.setLayoutParams(params);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.ad_radio_checked);// 第一个为被选中的
			} else {
				imageViews[i]
						.setBackgroundResource(R.drawable.ad_radio_normal2);// 其他都是未被选中的
			}
			group.addView(imageViews[i]);// 把小圆点加入到父容器中去
		}
	}

	/**
	 * 添加页adapter 并添加到view中去
	 */
	private void initPageAdapter() {
		// Each successful load starts a new page list rather than adding to the old one.
		if (pageViews != null) {
			pageViews = null;
		}

		pageViews = new ArrayList<View>();
		// One full-size page per picture URL, in list order; images load asynchronously through
		// setPicture, so a page can be blank until its image arrives.
		for (int i = 0; i < Database.GOODS_PIC_LIST.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

			setPicture(Database.GOODS_PIC_LIST.get(i), imageView,
					ImageView.ScaleType.FIT_CENTER);
			pageViews.add(imageView);

		}

		// A new adapter for each load; onSucceed sets it on the pager right after this returns.
		adapter = new AdPageAdapter(pageViews);
	}

	/**
	 * 每页显示的Adapter
	 */
	private final class AdPageAdapter extends PagerAdapter {

		/**
		 * Page i shows views.get(i); the list is the one passed in, not a copy.
		 */
		private List<View> views = null;

		public AdPageAdapter(List<View> views) {
			this.views = views;
		}

		/**
		 * 销毁预加载以外的view对象, 会把需要销毁的对象的索引位置传进来就是position
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		/**
		 * 获取当前窗体界面数
		 */
		@Override
		public int getCount() {
			// Page count equals the number of picture views, zero when the picture list was empty.
			return views.size();
		}

		/**
		 * 初始化position位置的界面
		 */
		@Override
		public Object instantiateItem(View container, final int position) {
			((ViewPager) container).addView(views.get(position), 0);
			// 图片点击事件 并显示图片
			views.get(position).setOnClickListener(new View.OnClickListener() {
				// Each page click opens the full-screen viewer with the whole picture list, not
				// just the tapped picture.
				@Override
				public void onClick(View v) {
					// Nothing opens while the shared picture list is null or empty.
					if (Database.GOODS_PIC_LIST != null
							&& Database.GOODS_PIC_LIST.size() != 0
							&& !Database.GOODS_PIC_LIST.equals("")) {
						ServiceDialog.ButtonClickZoomInAnimation(
								views.get(position), 0.96f);
						Intent intent = new Intent();
						intent.setClass(GoodsDetailActivity.this,
								ImagePagerActivity.class);
						intent.putExtra("from", "GoodsDetail");
						intent.putExtra("pictureList",
								Database.GOODS_PIC_LIST);
						startActivity(intent);

					}
				}
			});
			// The page view itself is returned as the key object, which is what lets
			// isViewFromObject compare by identity.
			return views.get(position);
		}

		/**
		 * 判断是否由对象生成界面
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Works because instantiateItem returns the view as its own key.
			return (view == object);
		}
	}

	/**
	 * 当ViewPager中页面的状态发生改变时调用
	 * 
	 */
	private final class AdPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			// Stored so onPageScrolled can tell a finger drag from settling or idle scrolling.
			this.state = state;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Only on the last page, and only when there is more than one page, does dragging
			// further open the picture-and-text details. With a single picture, position is 0
			// and nothing opens.
			if (position == imageViews.length - 1 && position != 0) {
				// Only a drag in progress opens the details; a scroll that settles there on its
				// own does not.
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					Intent intent = new Intent();
					intent.setClass(GoodsDetailActivity.this,
							HtmlGraphicDetailsActivity.class);
					String title = getResources().getString(
							R.id.old_price);
					// Same URL the graphic-details button builds: HTTP_LOGIN8, then Constant.UID,
					// then "/id/" and the goods id.
					String strUrl = HttpURL.HTTP_LOGIN8 + Constant.UID
							+ "/id/" + id;
					intent.putExtra("title", title);
					intent.putExtra("strUrl", strUrl);
					startActivity(intent);
				}
			}
		}

		/**
		 * Last state from onPageScrollStateChanged; starts at 0, which equals
		 * ViewPager.SCROLL_STATE_IDLE.
		 */
		private int state;

		/**
		 * Checks the dot at position and unchecks the others; with four pages and position 2, dots
		 * 0, 1 and 3 are set to normal and dot 2 is checked.
		 */
		@Override
		public void onPageSelected(int position) {
			// 设置背景
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position]
						.setBackgroundResource(R.drawable.ad_radio_checked);
				if (position != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.ad_radio_normal2);
				}
			}
		}
	}

	/**
	 * 图文详情
	 */
	private TextView graphic_details;

	/**
	 * 获取商品详情
	 */
	public void getGoodsDetail(final String id,String uid,String pid) {
		TelephonyManager telephonyManager = (TelephonyManager) MyApplication
				.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		// The request JSON has the form {request: INFO, param: {uid, id, pid, imei, phone}}; a
		// null line number is sent as an empty phone.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("uid", uid);
		param.put("id", id);
		param.put("pid", pid);
		param.put("imei", telephonyManager.getDeviceId());
		if (telephonyManager.getLine1Number() != null
				&& telephonyManager.getLine1Number() != "") {
			param.put("phone", telephonyManager.getLine1Number());
		} else {
			param.put("phone", "");
		}
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("request", "INFO");
		hashmap.put("param", param);
		String mjson = JsonHelper.toJson(hashmap);
		// The task runs asynchronously; the callback gets no data and instead reads the shared
		// Database.GOODS_INFO and Database.GOODS_PIC_LIST.
		new GetGoodsDetailTask("", this,
				(ViewGroup) findViewById(R.string.installation_failed),
				mjson
				).execute(new TaskCallback() {

					@Override
					public void onSucceed() {
						
						
						// Pages must exist before the dots, which are sized from pageViews; the
						// listener is attached after the adapter so dot indices match pages.
						initPageAdapter();

						initCirclePoint();
						adViewPager.setAdapter(adapter);
						adViewPager
								.setOnPageChangeListener(new AdPageChangeListener());
						if(Database.GOODS_INFO!=null&&Database.GOODS_INFO.get("uid")!=null&&Database.GOODS_INFO.get("uid").equals(Constant.UID)){
						collection.setVisibility(View.VISIBLE);
						addto_cart.setVisibility(View.VISIBLE);
						}
						// The web view URL uses the uid from the response, not Constant.UID.
						if(Database.GOODS_INFO!=null&&Database.GOODS_INFO.get("uid")!=null&&!Database.GOODS_INFO.get("uid").equals("")){
							loadweb(Database.GOODS_INFO.get("uid").toString(),id);
						}
						if (Database.GOODS_INFO != null
								&& Database.GOODS_INFO.get("name") != null
								&& !Database.GOODS_INFO.get("name").equals("")) {
							name.setText(Database.GOODS_INFO.get("name")
									.toString());
						}
						if (Database.GOODS_INFO != null
								&& Database.GOODS_INFO.get("price") != null
								&& !Database.GOODS_INFO.get("price").equals("")) {
							// Float.parseFloat throws NumberFormatException for non-numeric text
							// here and in the parses below.
							fprice = Float.parseFloat(Database.GOODS_INFO.get(
									"price").toString());
						}
						if (Database.GOODS_INFO != null
								&& Database.GOODS_INFO.get("dprice") != null
								&& !Database.GOODS_INFO.get("dprice").equals("")) {
							now_price = Float.parseFloat(Database.GOODS_INFO
									.get("dprice").toString());
						}
						if (Database.GOODS_INFO != null
								&& Database.GOODS_INFO.get("balance") != null
								&& !Database.GOODS_INFO.get("balance").equals("")) {
							balance_price = Float.parseFloat(Database.GOODS_INFO.get("balance").toString());
						}
						// jifen 0 means cash pricing. With price "100" and dprice "80" the price
						// shows 80.00 and the original 100.00 is struck through, so cart price is
						// 80; a zero dprice shows 100.00 alone. If jifen is neither 0 nor 1,
						// shopping_cart_price keeps its prior value, 0 on first load.
						if (Database.GOODS_INFO != null
								&& Database.GOODS_INFO.get("jifen") != null
								&& !Database.GOODS_INFO.get("jifen").equals("")&&Database.GOODS_INFO.get("jifen").toString().length()!=0&&Float.parseFloat(Database.GOODS_INFO.get("jifen").toString())==0) {//现价
							if(now_price!=0&&fprice!=0){
							shopping_cart_price=now_price;
							price.setText(getResources().getString(
									R.id.no_text)						
									+ decimalFormat.format(now_price));
							original_price.setVisibility(View.VISIBLE);
							original_price.setText(getResources().getString(
									R.id.price_2)
									+ getResources().getString(
											R.id.no_text)
									+ decimalFormat.format(fprice));
							original_price.getPaint().setFlags(
									Paint.STRIKE_THRU_TEXT_FLAG); //中间划线
							}else{
							shopping_cart_price=fprice;
							original_price.setVisibility(View.GONE);
							price.setText(getResources().getString(
									R.id.no_text)						
									+ decimalFormat.format(fprice));
							}
							// Points rows are hidden in cash mode, then the gift row is shown
							// again only for a non-zero balance, truncated to an int: 12.7 shows
							// "12".
							the_integral_price.setVisibility(View.GONE);
							send_integral_title.setVisibility(View.GONE);
							
							if(balance_price!=0){
							send_integral_title.setVisibility(View.VISIBLE);
							send_integral.setText((int) balance_price+"");
							}
						} else if (Database.GOODS_INFO != null
								&& Database.GOODS_INFO.get("jifen") != null
								&& !Database.GOODS_INFO.get("jifen").equals("")&&Database.GOODS_INFO.get("jifen").toString().length()!=0&&Float.parseFloat(Database.GOODS_INFO.get("jifen").toString())==1) {//积分
							// jifen 1 means points pricing: the balance is the cart price, so a
							// zero balance shows "0" and then counts as sold out. The cash price
							// shows only when non-zero.
							shopping_cart_price=balance_price;
							the_integral_price.setVisibility(View.VISIBLE);
							send_integral_title.setVisibility(View.GONE);
							if(balance_price!=0){
								integral_price.setText((int) balance_price+"");
								}else{
									integral_price.setText("0");
								}
							if(fprice!=0){
								price.setText(getResources().getString(
										R.id.no_text)						
										+ decimalFormat.format(fprice));
							}else{
								price.setVisibility(View.GONE);
							}
						}
						// A zero cart price shows the sold label and greys the buttons. The
						// buttons stay clickable, and the click handlers check the price again.
						// Otherwise both are cleared, as after a sold-out spec.
						if(shopping_cart_price==0){
							sold_labels.setVisibility(View.VISIBLE);
							sold_labels.setImageDrawable(getResources().getDrawable(R.drawable.sold_labels2));
							buy_btn.setBackgroundColor(0xffdbdbdb);
							addto_cart.setBackgroundColor(0x99dbdbdb);
						}else{
							sold_labels.setVisibility(View.GONE);
							buy_btn.setBackgroundColor(0);
							addto_cart.setBackgroundColor(0);
						}
						// Sold count is shown as received, or "0" when missing or empty.
						if (Database.GOODS_INFO != null
								&& Database.GOODS_INFO.get("samount") != null
								&& !Database.GOODS_INFO.get("samount").equals("")&&Database.GOODS_INFO.get("samount").toString().length()!=0) {
							saled.setText(Database.GOODS_INFO.get("samount")
									.toString());

						}else{
							saled.setText("0");
						}
						// Stock must parse to a value above 0. Otherwise it shows "0" with the
						// out-of-stock label, and amount_num is set to 0, which blocks cart and buy.
						if (Database.GOODS_INFO != null
								&& Database.GOODS_INFO.get("amount") != null
								&& !Database.GOODS_INFO.get("amount").equals("")&&Database.GOODS_INFO.get("amount").toString().length()!=0&&Float.parseFloat(Database.GOODS_INFO.get("amount").toString())>0) {
							// Stock "5" gives amount_num 5.0 and shows "5".
							amount_num=Float.parseFloat(Database.GOODS_INFO.get("amount").toString());
							amount.setText(Database.GOODS_INFO.get("amount")
									.toString());

						}else{
							// This runs after the price check, so when both price and stock are
							// zero, this image replaces the one set there.
							amount_num=0;
							amount.setText("0");
							sold_labels.setVisibility(View.VISIBLE);
							sold_labels.setImageDrawable(getResources().getDrawable(R.drawable.sold_labels));
							buy_btn.setBackgroundColor(0xffdbdbdb);
							addto_cart.setBackgroundColor(0x99dbdbdb);
						}
						// Address source order is the goods' shop address, then the service
						// address, else the row is hidden; the customer-service click uses the
						// same order.
						if (Database.GOODS_INFO != null
								&& Database.GOODS_INFO.get("shopaddress") != null
								&& !Database.GOODS_INFO.get("shopaddress")
										.equals("")) {
							shopaddress=Database.GOODS_INFO.get("shopaddress").toString();
							shop_adress_lay
							.setVisibility(View.VISIBLE);
							adress.setText(shopaddress);
						} else if(Database.SERVICE_MAP!=null&&Database.SERVICE_MAP.size()!=0&&Database.SERVICE_MAP.get("address")!=null&&!Database.SERVICE_MAP.get("address").equals("")){
							shop_adress_lay
							.setVisibility(View.VISIBLE);
							adress.setText(Database.SERVICE_MAP.get("address"));
						}else{
							shop_adress_lay
							.setVisibility(View.GONE);
						}
						if (Database.GOODS_INFO != null
								&& Database.GOODS_INFO.get("shopphone") != null
								&& !Database.GOODS_INFO.get("shopphone")
										.equals("")) {
							// Kept only when non-empty; otherwise the previous value, "" at first,
							// remains.
							shopphone = Database.GOODS_INFO.get("shopphone")
									.toString();
						}
						// Warranty is shown for any value other than empty or "0", followed by a
						// tab and a resource string; the row is not hidden again when a later
						// response lacks it.
						if (Database.GOODS_INFO != null
								&& Database.GOODS_INFO.get("warrant") != null
								&& !Database.GOODS_INFO.get("warrant").equals("")&&!Database.GOODS_INFO.get("warrant").equals("0")) {
							warranty_in
							.setVisibility(View.VISIBLE);
							warranty_date.setText(Database.GOODS_INFO.get(
									"warrant").toString()
									+ "\t"
									+ getResources().getString(
											R.id.integral_price_2));

						}
						if (Database.GOODS_INFO != null
								&& Database.GOODS_INFO.get("description") != null
								&& !Database.GOODS_INFO.get("description").equals("")&&Database.GOODS_INFO.get("description").toString().length()!=0) {
							info.setText(TextViewUtil.StringFilter(Database.GOODS_INFO
									.get("description").toString()));
						}
						if (Database.GOODS_INFO != null
								&& Database.GOODS_INFO.get("pro") != null
								&& !Database.GOODS_INFO.get("pro").equals("")&&Database.GOODS_INFO.get("pro").toString().length()!=0) {
							// The cast assumes the parsed "pro" value is an ArrayList; a different
							// type throws ClassCastException here.
							attributesLIST=(ArrayList<LinkedHashTreeMap<String,String>>) Database.GOODS_INFO.get("pro");
							 shop_attributes_lay.setVisibility(View.VISIBLE);
						}else{
							shop_attributes_lay.setVisibility(View.GONE);
						}
						if (Database.GOODS_INFO != null
								&& Database.GOODS_INFO.get("proM") != null
								&& !Database.GOODS_INFO.get("proM").equals("")) {
							// proM carries the current spec: its value goes into the spec label
							// and its id becomes selected_attributes, the pid later sent by cart
							// and collection.
							LinkedHashTreeMap<String,String> proMap=(LinkedHashTreeMap<String,String>) Database.GOODS_INFO.get("proM");
							if(proMap.get("value") != null&& !proMap.get("value").equals("")){
								 shop_attributes.setText(getResources().getString(R.id.detail_send_integral_title)+proMap.get("value"));
								 
							}
							if(proMap.get("id") != null&& !proMap.get("id").equals("")){
								selected_attributes=proMap.get("id");
							}
						} 
						// Share text needs name, price and description; descriptions over 30
						// characters are cut to their first 30, so a 45-character one keeps 30
						// followed by "...".
						if (Database.GOODS_INFO != null
								&& Database.GOODS_INFO.get("name") != null
								&& Database.GOODS_INFO.get("price") != null
								&& Database.GOODS_INFO.get("description") != null) {
							String description="";
							if(!Database.GOODS_INFO.get("description").equals("")&&Database.GOODS_INFO.get("description").toString().length()>30){
								description=Database.GOODS_INFO.get("description").toString().substring(0, 30);
							}else{
								description=Database.GOODS_INFO.get("description").toString();
							}
							mShareContent = getResources().getString(R.id.contact_customer)+"："
									+ Database.GOODS_INFO.get("name").toString()
									+"--"+ getResources().getString(R.id.video_playBtn_load)
									+ Database.GOODS_INFO.get("price").toString()
									+"--"+getResources().getString(R.id.the_message_box)+"："
									+ description+"...";
						} else {
							mShareContent = "";
						}
						// Share picture is the first product picture, else Database.MYLOG.
						if(Database.GOODS_PIC_LIST!=null&&Database.GOODS_PIC_LIST.size()!=0&&Database.GOODS_PIC_LIST.get(0)!=null){
							mSharePicurl = Database.GOODS_PIC_LIST.get(0);
						}else{
							mSharePicurl=Database.MYLOG;
						}
						// Share link is the response's shareLink, else HTTP_LOGIN9 followed by
						// Constant.UID.
						if(Database.GOODS_INFO!=null&&Database.GOODS_INFO.get("shareLink")!=null&&!Database.GOODS_INFO.get("shareLink").equals("")){
							mShareUrl=Database.GOODS_INFO.get("shareLink").toString();
						}else{
							mShareUrl=HttpURL.HTTP_LOGIN9 + Constant.UID ;
						}
					}

					@Override
					public void onFailed() {
						// On failure none of the fields set in onSucceed change; UnNetWork
						// receives the container id, the current GOODS_INFO and the value 1.
						new UnNetWork().setNetWorkParameter(null,
								R.string.installation_failed,
								Database.GOODS_INFO, 1);
					}
				});
	}

	/**
	 * 加载web地址
	 * @param uid
	 * @param gid
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void loadweb(String uid,String gid) {
		// Loads the detail page with JavaScript on; the client loads every followed link itself
		// and returns true, so navigation stays inside this WebView.
		webview = (WebView) this
				.findViewById(R.string.failure);
		// 设置支持javascript脚本
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl(HttpURL.HTTP_LOGIN8 + uid
				+ "/id/" + gid);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			// Pass-through to the default behaviour; nothing extra happens on page start or
			// finish.
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
	}
	/**
	 * 动态加载图片
	 * 
	 * @param url
	 * @param imageView
	 * @param scalType
	 */
	private void setPicture(String url, ImageView imageView,
			final ImageView.ScaleType scalType) {

		// Uses the application's shared image loader and display options; the listener applies the
		// requested scale type in every loading state.
		MyApplication
				.getInstance()
				.imageLoader
				.displayImage(
						url,
						imageView,
						MyApplication.getInstance().options,
						new ImageLoadingListener() {

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								ImageView views = ((ImageView) view);
								if (views != null) {
									views.setAdjustViewBounds(false);
									views.setScaleType(scalType);
								}
							}

							// Bounds adjust to the image only after a successful load; a cancelled
							// load turns adjustment off.
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								ImageView views = ((ImageView) view);
								if (views != null) {
									views.setAdjustViewBounds(true);
									views.setScaleType(scalType);
								}
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								ImageView views = ((ImageView) view);
								if (views != null) {
									views.setScaleType(scalType);
								}
							}

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								ImageView views = ((ImageView) view);
								if (views != null) {
									views.setScaleType(scalType);
								}
							}
						});

	}
	@Override
	public void onClick(View v) {
		// Each case matches a view id bound and given this listener in init.
		switch (v.getId()) {
		case cn.sharesdk.R.string.yixin_client_inavailable:

			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			finish();
			break;
		case com.mx.syvinia.R.id.right_share_btn:// 分享
			ServiceDialog.ButtonClickZoomInAnimation(right_share_btn, 0.75f);
			// Uses the share fields built in onSucceed, which are empty before the first
			// successful load.
			ShareUtil.initOnekeyShare(GoodsDetailActivity.this, mShareContent,
					mSharePicurl, mShareUrl);
			break;
		case R.string.home_integral_text:// 客服
			ServiceDialog.ButtonClickZoomInAnimation(kefuButton, 0.75f);
			// Address comes from the shop, else the service address; phone from the shop, else the
			// saved "phone" preference, else empty.
			String address="";
			if(shopaddress!=null&&!shopaddress.equals("")){
				address=shopaddress;
			}else if(Database.SERVICE_MAP!=null&&Database.SERVICE_MAP.size()!=0&&Database.SERVICE_MAP.get("address")!=null&&!Database.SERVICE_MAP.get("address").equals("")){
				address=Database.SERVICE_MAP.get("address");
			}
			String phone="";
			if(shopphone!=null&&!shopphone.equals("")){
				phone=shopphone;
			}else {
				phone=PreferenceHelper.getMyPreference().getSetting().getString("phone", "");
			}
			ServiceDialog.CustomerServiceDialog(GoodsDetailActivity.this,phone ,address);
			break;
		case R.string.pull_to_refresh_footer_pull_label:// 属性
			//商品重选选择
            ServiceDialog.ButtonClickZoomInAnimation(shop_attributes, 0.95f);
            // The popup opens only when specs were loaded; it gets the handler and current spec
            // id, is shown at the bottom centre, and reports a choice as message 1.
            if(attributesLIST!=null&&attributesLIST.size()!=0&&!attributesLIST.equals("")){
			menuWindow=new SelectPicPopupWindow(GoodsDetailActivity.this,handler,attributesLIST,selected_attributes);
			menuWindow.showAtLocation((View) findViewById(R.string.installation_failed), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
           }
			break;
		case R.string.sure_with_map_query:// 图文详情

			// Opens the same detail URL as dragging past the last picture.
			ServiceDialog.ButtonClickZoomInAnimation(graphic_details, 0.75f);
			Intent intent = new Intent();
			intent.setClass(GoodsDetailActivity.this,
					HtmlGraphicDetailsActivity.class);
			String title = getResources().getString(
					R.id.old_price);
			String strUrl = HttpURL.HTTP_LOGIN8 + Constant.UID
					+ "/id/" + id;
			intent.putExtra("title", title);
			intent.putExtra("strUrl", strUrl);
			startActivity(intent);

			break;
		case R.string.the_success:// 收藏
			ServiceDialog.ButtonClickZoomInAnimation(collection, 0.75f);
			// A non-empty token is required; without one the login screen opens. The request is
			// {request: UFA, param: {uid, gid, pid, token}}.
			if (Database.USER_MAP !=null&&Database.USER_MAP.get("token") != null
					&& Database.USER_MAP.get("token").length() != 0) {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("uid", Constant.UID);
				param.put("gid", id);
				param.put("pid", selected_attributes);
				param.put("token", Database.USER_MAP.get("token"));

				HashMap<String, Object> hashmap = new HashMap<String, Object>();
				hashmap.put("request", "UFA");
				hashmap.put("param", param);

				String mjson = JsonHelper.toJson(hashmap);
				new AddCollectionTask("", this,
						(ViewGroup) findViewById(R.string.installation_failed),mjson)
						.execute(new TaskCallback() {
							
							@Override
							public void onSucceed() {
								Toast.makeText(GoodsDetailActivity.this, getResources().getString(R.id.home_headlan_lay1),  Toast.LENGTH_SHORT)
								.show();
								
							}
							
							@Override
							public void onFailed() {
								Toast.makeText(GoodsDetailActivity.this, getResources().getString(R.id.surfaceView_title),  Toast.LENGTH_SHORT)
								.show();
							}
						});
				
			} else {
				startActivity(new Intent(GoodsDetailActivity.this,
						LoginActivity.class));
			}
			break;
		case R.string.goods_loading_in:// 加购物车
			ServiceDialog.ButtonClickZoomInAnimation(addto_cart, 0.85f);
			// Checks run in order price, stock, then login, so a zero price shows its toast even
			// when logged out. The request is UCA with the same params as the collection request.
			if(shopping_cart_price<=0){
				Toast.makeText(this, getResources().getString(R.id.integral_image2), Toast.LENGTH_LONG).show();
			}else if(amount_num<=0){
				Toast.makeText(GoodsDetailActivity.this, getResources().getString(R.id.confirm_receipt), Toast.LENGTH_LONG).show();
			}else if (Database.USER_MAP!=null&&Database.USER_MAP.get("token") != null
					&& Database.USER_MAP.get("token").length() != 0) {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("uid", Constant.UID);
				param.put("gid", id);
				param.put("pid", selected_attributes);
				param.put("token", Database.USER_MAP.get("token"));

				HashMap<String, Object> hashmap = new HashMap<String, Object>();
				hashmap.put("request", "UCA");
				hashmap.put("param", param);

				String mjson = JsonHelper.toJson(hashmap);
				new AddGoodsTask("", this,
						(ViewGroup) findViewById(R.string.installation_failed),mjson)
						.execute(new TaskCallback() {
							@Override
							public void onSucceed() {
								// A counter keyed by the saved "phone_account" value goes up by
								// one on each success: absent gives 1, 3 gives 4.
								String phone_str=PreferenceHelper.getMyPreference().getSetting().getString("phone_account", "");
								int phone_int=PreferenceHelper.getMyPreference().getSetting().getInt(phone_str, 0);
								if(phone_int!=0){
									 SharedPreferences.Editor editor = PreferenceHelper.getMyPreference().getEditor();
									 phone_int++;
									 editor.putInt(phone_str,phone_int).commit();
								}else{
									SharedPreferences.Editor editor = PreferenceHelper.getMyPreference().getEditor();
									editor.putInt(phone_str,1).commit();
								}
								// The positive button only closes the dialog; the negative one
								// finishes this screen and opens the shopping cart.
								CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(
										GoodsDetailActivity.this);
								builder.setMessage(getResources()
										.getString(R.id.integral_title));
								builder.setPositiveButton(
										getResources().getString(
												R.id.adding),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												
											}
										});
								builder.setNegativeButton(
										getResources().getString(
												R.id.integral_unit),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												GoodsDetailActivity.this.finish();
												Intent intent = new Intent(
														GoodsDetailActivity.this,
														ShoppingCartActivity.class);

												startActivity(intent);
											}
										});

								builder.create().show();
							}

							@Override
							public void onFailed() {
								Toast.makeText(GoodsDetailActivity.this, getResources().getString(R.id.home_headlan_lay),  Toast.LENGTH_SHORT)
								.show();
								
							}
						});
				
			} else {
				// Login is opened with from set to goodsDetail.
				Intent intents=new Intent();
				intents.putExtra("from", "goodsDetail");
				intents.setClass(GoodsDetailActivity.this,
						LoginActivity.class);
				startActivity(intents);
			}
			break;
			case R.string.nohave_goods:
				ServiceDialog.ButtonClickZoomInAnimation(buy_btn, 0.85f);
				// Unlike add-to-cart, login is checked first, then price, then stock; only the
				// goods id goes to the order screen, and this screen finishes.
				if(Database.GOODS_INFO == null||Database.USER_MAP == null||Database.USER_MAP.get("token")==null||Database.USER_MAP.get("token").length()==0){
					Intent intent0 = new Intent();
					intent0.setClass(this, LoginActivity.class);
					startActivity(intent0);
				}else if(shopping_cart_price<=0){
					Toast.makeText(this, getResources().getString(R.id.tabhost), Toast.LENGTH_LONG).show();
				}else if(amount_num<=0){
					Toast.makeText(GoodsDetailActivity.this, getResources().getString(R.id.confirm_receipt), Toast.LENGTH_LONG).show();
				}else{

					Intent orderIntent = new Intent(GoodsDetailActivity.this,
							MyCheckOrderActivity.class);
					orderIntent.putExtra("from", "1");//1立即购买
					orderIntent.putExtra("id", id);
					startActivity(orderIntent);
					this.finish();
				}
				break;

		default:
			break;
		}
	}

	/**
	 * Both shared collections are set to null before the request so nothing from an earlier
	 * product remains in them while this one loads.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_detail);
		Database.GOODS_INFO = null;
		Database.GOODS_PIC_LIST = null;
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		// getStringExtra returns null when the extra is absent, and that null is then sent as pid.
		selected_attributes=intent.getStringExtra("pid");
		init();
		// 获取商品详情
		getGoodsDetail(id,Constant.UID,selected_attributes);
	}

}
