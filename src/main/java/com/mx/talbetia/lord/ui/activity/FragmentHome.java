/*
 * Builds a shop's home screen as a support Fragment: a ListView whose header holds a banner image,
 * an optional video WebView, shortcut buttons, three horizontal goods galleries and an event
 * picture, with a loading footer below the goods rows. onCreateView finds the views, then starts
 * the category, goods-list and store-information requests; onStart adds the message-list request.
 * Each request builds a JSON body, runs a task and, in its callback, fills views and clears its
 * in-progress flag. Goods rows come from the shared static Database.GOODS_LIST, which
 * pull-to-refresh, scroll-to-bottom paging and the return-to-top button all read or reset. The
 * scroll position also fades the title bar in, and every header tap goes through one click
 * listener keyed by an index.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.adapter.DoubleGoodsAdapter;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.ActivityUtils;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetAllKindsGoodsTask;
import com.mx.talbetia.lord.network.task.GetGoodsListTask;
import com.mx.talbetia.lord.network.task.GetMessageListTask;
import com.mx.talbetia.lord.network.task.GetStoreInformationTask;
import com.mx.talbetia.lord.ui.view.CustomDialogNoTitle;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.qrcode.activity.BarCodeTestActivity;
import com.mx.dalvera.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FragmentHome extends Fragment {
	/**
	 * Callback for the host; only index 0, the category button, is forwarded through it.
	 */
	public interface HomeClickListener{
		public void onHomeClick(int what);
	}
	
	/**
	 * Null until setHomeClickListener is called; while null, a tap on the category button does
	 * nothing at all.
	 */
	private HomeClickListener homeClickListener;
	public void setHomeClickListener(HomeClickListener homeClickListener){
		this.homeClickListener = homeClickListener;
	}
	
	/**
	 * Set in onAttach and cast to Activity in onCreateView to read the display size; it is also
	 * the Context for intents, toasts, dialogs and tasks.
	 */
	private Context context;
	/**
	 * view_home_page is the returned root that holds the title bar and the list; home_headlan_lay
	 * becomes the list header and view_loading_more the list footer.
	 */
	private View view_home_page,home_headlan_lay,view_loading_more,home_page_title;
	private NewPullToRefreshView goods_PullToRefreshView;
	private ListView doublelistview;
	private DoubleGoodsAdapter doubleGoodsAdapter;
	/**
	 * haveGoodsStart blocks a second paging request until the current goods task ends. has_goods
	 * turns false when a goods task fails or returns a code other than 1000, which stops paging
	 * and lets a pull refresh request goods even with no list loaded.
	 */
	private boolean haveGoodsStart =false,has_goods = true;
	
	private LinearLayout loading_lay;
	private TextView noGoods;
	/**
	 * Read once per onCreateView; the width sizes the header images and the height sets how far
	 * the title bar takes to fade in.
	 */
	private int screenWidth,screenHeight;
	
	private ImageView home_header_imag,qrcode_btn,search_edit_btn;
	private TextView home_search_edit;
	private Button return_to_top,video_playBtn;
	private ProgressBar video_playBtn_load;
	
	private RelativeLayout right_qrcode_btn,left_search_btn,surfaceView_title,to_full_screen;
	private TextView todays_recommendation_title,qrcode_btn_text,
	hot_this_week_title,guess_you_like_title,search_edit_text,line_title;
	
	/**
	 * Recomputed on every scroll event as two fifths of the screen height.
	 */
	private int headerHeight;
	/**
	 * Replaced on each successful store request and null before the first one; the event-picture
	 * tap (case 12) does nothing while it is null or empty.
	 */
	private LinkedHashTreeMap<String, String> store_infor_list = null;		
	
	/**
	 * Scratch list used only by the return-to-top case, which clears it and refills it on every
	 * tap.
	 */
	private ArrayList<LinkedHashTreeMap<String, String>> goods_list = new ArrayList<LinkedHashTreeMap<String,String>>();
	private LinearLayout todays_recommendation_gallery,hot_this_week_gallery,guess_you_like_gallery;
	private RelativeLayout todays_recommendation_lay,hot_this_week_lay,guess_you_like_lay,event_pic_title;
	private TextView category_btn,contact_customer,order_tracking,
	my_collection,the_message_box;
	private ImageView event_pic;
	private WebView video_webView;
	/**
	 * Each flag is set before its pull-refresh request and cleared in both callbacks, so repeated
	 * pulls don't stack identical requests. The first requests in onCreateView don't set them.
	 */
	private boolean haveStoreInformationStart = false,haveAllKindsGoodsStart = false;
	/**
	 * Ids are appended on each successful message fetch; the message-box tap saves this list and
	 * its size as the set of seen ids.
	 */
	private ArrayList<String> old_mesId = new ArrayList<String>();
	private boolean hasNewMessage = false;
	/**
	 * Assigned in playVideo when the video starts.
	 */
	private AudioManager  mAudioManager = null;
	/**
	 * Module string from preferences; case 12 compares it against the pairs "1,2", "2,1", "2,3",
	 * "3,2", "1,3" and "3,1".
	 */
	private String appModule = "";
	
	@Override
	public void onAttach(Activity activity) {
		// Capturing the context here makes it available before onCreateView, which casts it to
		// read the display.
		super.onAttach(activity);
		context = getActivity();
	}

	/**
	 * Factory that puts the given index into the argument bundle under the key "index".
	 */
	public static FragmentHome newInstance(int index) {
		FragmentHome fragment = new FragmentHome();
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Clearing the shared list holds back paging and pull-refresh goods requests until the
		// first load answers. Nulling the adapter makes the first successful response create and
		// attach a new adapter to this view's ListView instead of only notifying an old one.
		Database.GOODS_LIST = null;
		doubleGoodsAdapter = null;video_webView = null;
		
		// Display.getWidth and getHeight give the size in pixels; all later header sizes are
		// derived from these two values.
		Display display = ((Activity) context).getWindowManager(). getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		appModule = PreferenceHelper.getMyPreference().getSetting().getString("appmodule", "");
		
		// Inflated with a null parent because the root is returned directly and the list supplies
		// layout params for the header and footer.
		view_home_page = inflater.inflate(R.layout.home_page_lay, null);
		home_headlan_lay = inflater.inflate(R.layout.home_headlan_lay, null);
		view_loading_more = inflater.inflate(R.layout.loading_lay, null);
		
		// This must run before the tasks start and before the refresh listener is set, because
		// their callbacks use the fields it assigns.
		InitViewPager();
		getAllKindsGoods(Constant.UID,null,false);
		// The first load passes the whole page layout to the task. Later refreshes pass null, and
		// paging passes a null progress message.
		getGoodsList("",Constant.UID,"",getResources().getString(R.id.search_clean_word),(ViewGroup)view_home_page,false);
		getStoreInformation(Constant.UID,null,false);
		
		goods_PullToRefreshView
		.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				// The flag stops a second category request while one from an earlier pull is still
				// running.
				if (!haveAllKindsGoodsStart) {
					haveAllKindsGoodsStart = true;
					getAllKindsGoods(Constant.UID, null,true);
				}
				// A refresh of the goods list is only sent once the first load has filled
				// GOODS_LIST or ended without goods. While it runs, the pull only reloads
				// categories and store information.
				if (Database.GOODS_LIST != null || !has_goods) {
					getGoodsList("",Constant.UID,"","",null,true);
				}
				// Same guard as for categories, so a single pull refreshes the store banner and
				// event picture at most once at a time.
				if (!haveStoreInformationStart) {
					haveStoreInformationStart = true;
					getStoreInformation(Constant.UID, null,true);
				}
			}
		});
		return view_home_page;
	}
	
	@Override
	public void onDestroyView() {
		// The WebView is taken out of its parent before destroy() so the header layout no longer
		// holds a destroyed view.
		if (video_webView != null && surfaceView_title != null) {
			surfaceView_title.removeView(video_webView);video_webView.destroy();
		}super.onDestroyView();
	}

	@Override
	public void onPause() {
		if (video_webView != null) {
			// Loading about:blank replaces the video page, which stops playback while the fragment
			// is paused; history, form data and cache are also cleared.
			video_webView.clearHistory();video_webView.clearFormData();
			video_webView.clearCache(true);video_webView.loadUrl("about:blank");
		}super.onPause();
	}

	@Override
	public void onResume() {
		// The banner is shown and the video container hidden on each resume. The WebView callbacks
		// swap them back once loading reaches 5 percent or the page finishes.
		surfaceView_title.setVisibility(View.GONE);
		home_header_imag.setVisibility(View.VISIBLE);
		String strOfVideo = PreferenceHelper.getMyPreference().getSetting().getString("video", "");
		// Playback is tried only when the "video" preference holds a non-empty URL; otherwise the
		// banner image stays in place.
		if (strOfVideo != null && !strOfVideo.equals("") && strOfVideo.length() != 0) {
			playVideo(strOfVideo);
		}
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The message indicator is checked every time the fragment starts, so ids saved on the
		// message screen count as seen when the user returns.
		getMessageList();
	}

	/**
	 * Finds all views, starts the title-bar elements fully transparent, sizes the banner and video
	 * areas to 16:9 of the screen width and the event picture to two fifths of it, binds click
	 * handlers, attaches the header and footer, and installs the scroll listener.
	 */
	private void InitViewPager() {
		home_page_title = view_home_page.findViewById(R.string.the_message);
		right_qrcode_btn = (RelativeLayout) view_home_page.findViewById(R.string.become_invalid);
		left_search_btn = (RelativeLayout) view_home_page.findViewById(R.string.the_order_nom);
		qrcode_btn = (ImageView) view_home_page.findViewById(R.string.the_delivery_of);
		search_edit_btn = (ImageView) view_home_page.findViewById(R.string.item_information);
		qrcode_btn_text = (TextView) view_home_page.findViewById(R.string.the_deal);
		search_edit_text = (TextView) view_home_page.findViewById(R.string.the_total_amount);
		home_search_edit = (TextView) view_home_page.findViewById(R.string.the_freight);
		line_title = (TextView) view_home_page.findViewById(R.string.home_discount_text);
		// Alpha 0 matches the starting scroll position at the top, where the title bar should be
		// invisible over the banner.
		home_page_title.setBackgroundColor(Color.argb(0, 255, 255, 255));
		line_title.getBackground().setAlpha(0);
		
		home_search_edit.setTextColor(Color.argb(0, 167, 169, 172));
		qrcode_btn_text.setTextColor(Color.argb(0, 32, 31, 31));
		search_edit_text.setTextColor(Color.argb(0, 32, 31, 31));
		qrcode_btn.setAlpha(0);
		search_edit_btn.setAlpha(0);
		
		goods_PullToRefreshView = (NewPullToRefreshView) view_home_page.findViewById(R.string.the_problem);
		doublelistview = (ListView) view_home_page.findViewById(R.string.answer);
		return_to_top = (Button) view_home_page.findViewById(R.string.scan_results);
		
		home_header_imag = (ImageView) home_headlan_lay.findViewById(R.string.visit_the);
     	ViewGroup.LayoutParams headlay_params1 = home_header_imag.getLayoutParams();
     	// Integer arithmetic multiplies before dividing: a 1080 px width gives 1080*9/16 = 607
     	// (607.5 truncated), so the banner is 607 px tall.
     	headlay_params1.height = screenWidth*9/16;
     	home_header_imag.setLayoutParams(headlay_params1);
		
		category_btn = (TextView) home_headlan_lay.findViewById(R.string.tosettle_accounts);
		contact_customer = (TextView) home_headlan_lay.findViewById(R.string.trade_name);
		order_tracking = (TextView) home_headlan_lay.findViewById(R.string.the_confirm);
		my_collection = (TextView) home_headlan_lay.findViewById(R.string.hasnot_been);
		the_message_box = (TextView) home_headlan_lay.findViewById(R.string.commodity_description);
		
		todays_recommendation_title = (TextView) home_headlan_lay.findViewById(R.string.add_failure);
		hot_this_week_title = (TextView) home_headlan_lay.findViewById(R.string.search);
		guess_you_like_title = (TextView) home_headlan_lay.findViewById(R.string.click_remove);
		
		surfaceView_title = (RelativeLayout)home_headlan_lay.findViewById(R.string.join_collection_failure);
		video_webView = (WebView)home_headlan_lay.findViewById(R.string.the_editor);
		ViewGroup.LayoutParams headlay_params2 = surfaceView_title.getLayoutParams();
		headlay_params2.height = screenWidth*9/16;
     	surfaceView_title.setLayoutParams(headlay_params2);
     	ViewGroup.LayoutParams headlay_params3 = video_webView.getLayoutParams();
     	headlay_params3.height = screenWidth*9/16;
     	video_webView.setLayoutParams(headlay_params3);
     	
     	to_full_screen = (RelativeLayout) home_headlan_lay.findViewById(R.string.cart_is_empty);
     	to_full_screen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The preference is read again on each tap, so a video URL saved after the view
				// was built is still picked up here.
				String videoStr = PreferenceHelper.getMyPreference().getSetting().getString("video", "");
				if (videoStr != null && !videoStr.equals("") && videoStr.length() != 0) {
					ServiceDialog.ButtonClickZoomInAnimation(v,0.7f);
					Intent intent = new Intent();
					intent.setClass(context,VideoPlayerActivity.class);
					intent.putExtra("video_url",videoStr);
					startActivity(intent);
				}
			}
		});
     	video_playBtn = (Button)home_headlan_lay.findViewById(R.string.future_generations);
		video_playBtn_load = (ProgressBar) home_headlan_lay.findViewById(R.string.the_order_amount);
		
		todays_recommendation_lay = (RelativeLayout)home_headlan_lay.findViewById(R.string.reduce_failure);
		hot_this_week_lay = (RelativeLayout)home_headlan_lay.findViewById(R.string.no_goods);
		guess_you_like_lay = (RelativeLayout)home_headlan_lay.findViewById(R.string.enter_store);
		
		todays_recommendation_gallery =(LinearLayout)home_headlan_lay.findViewById(R.string.classification);
		hot_this_week_gallery =(LinearLayout)home_headlan_lay.findViewById(R.string.enter_goods);
		guess_you_like_gallery =(LinearLayout)home_headlan_lay.findViewById(R.string.goods_collection);
		
		event_pic_title = (RelativeLayout) home_headlan_lay.findViewById(R.string.not_received);
		event_pic = (ImageView) home_headlan_lay.findViewById(R.string.consulting);
     	ViewGroup.LayoutParams headlay_params4 = event_pic.getLayoutParams();
     	// For a 1080 px screen width this gives 1080*2/5 = 432 px of height for the event picture.
     	headlay_params4.height = screenWidth*2/5;
     	event_pic.setLayoutParams(headlay_params4);
    	
		loading_lay = (LinearLayout) view_loading_more.findViewById(R.string.call_service_failure);
		noGoods = (TextView) view_loading_more.findViewById(R.string.order_dialog_message);
		
		// Each index selects a case in HomepageOnClickListener.onClick; index 2 is shared by the
		// search button and the search text, so both open the same search screen.
		category_btn.setOnClickListener(new HomepageOnClickListener(0));
		right_qrcode_btn.setOnClickListener(new HomepageOnClickListener(1));
		left_search_btn.setOnClickListener(new HomepageOnClickListener(2));
		home_search_edit.setOnClickListener(new HomepageOnClickListener(2));
		home_header_imag.setOnClickListener(new HomepageOnClickListener(3));
		contact_customer.setOnClickListener(new HomepageOnClickListener(4));
		order_tracking.setOnClickListener(new HomepageOnClickListener(5));
		my_collection.setOnClickListener(new HomepageOnClickListener(6));
		the_message_box.setOnClickListener(new HomepageOnClickListener(7));
		todays_recommendation_title.setOnClickListener(new HomepageOnClickListener(8));
		hot_this_week_title.setOnClickListener(new HomepageOnClickListener(9));
		guess_you_like_title.setOnClickListener(new HomepageOnClickListener(10));
		return_to_top.setOnClickListener(new HomepageOnClickListener(11));
		event_pic_title.setOnClickListener(new HomepageOnClickListener(12));
		video_playBtn.setOnClickListener(new HomepageOnClickListener(13));
		
		// Header and footer are added here, before the goods callback calls setAdapter, which
		// older Android versions require.
		doublelistview.addHeaderView(home_headlan_lay);
		doublelistview.addFooterView(view_loading_more);
		
		doublelistview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view,int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// While the header is the first visible row, Y is how far it has scrolled up and
				// alpha is Y/headerHeight. Example: a 1920 px screen gives headerHeight 768; Y =
				// 384 gives alpha 0.5, so every element is drawn at alpha 127 (127.5 truncated).
				if (firstVisibleItem == 0) {
					View firstV = doublelistview.getChildAt(0);
					if (firstV != null) {
						int Y = -firstV.getTop();
						headerHeight = screenHeight*2/5;
						if (Y <= headerHeight&&Y>=0) {
							float alpha = (float)Y/headerHeight;
							home_page_title.setBackgroundColor(Color.argb((int)(255*alpha), 255, 255, 255));
							line_title.getBackground().setAlpha((int)(255*alpha));
							home_search_edit.setTextColor(Color.argb((int)(255*alpha), 167, 169, 172));
							qrcode_btn_text.setTextColor(Color.argb((int)(255*alpha), 32, 31, 31));
							search_edit_text.setTextColor(Color.argb((int)(255*alpha), 32, 31, 31));
							qrcode_btn.setAlpha((int)(255*alpha));
							search_edit_btn.setAlpha((int)(255*alpha));
							home_page_title.invalidate();
						}
					}
				}else if (firstVisibleItem >= 1){
					home_page_title.setBackgroundColor(Color.argb(255, 255, 255, 255));
					line_title.getBackground().setAlpha(255);
					home_search_edit.setTextColor(Color.argb(255, 167, 169, 172));
					qrcode_btn_text.setTextColor(Color.argb(255, 32, 31, 31));
					search_edit_text.setTextColor(Color.argb(255, 32, 31, 31));
					qrcode_btn.setAlpha(255);
					search_edit_btn.setAlpha(255);
				}else {
					home_page_title.setBackgroundColor(Color.argb(0, 255, 255, 255));
					line_title.getBackground().setAlpha(0);
					home_search_edit.setTextColor(Color.argb(0, 167, 169, 172));
					qrcode_btn_text.setTextColor(Color.argb(0, 32, 31, 31));
					search_edit_text.setTextColor(Color.argb(0, 32, 31, 31));
					qrcode_btn.setAlpha(0);
					search_edit_btn.setAlpha(0);
				}
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){//滚动停止时
					// getCount includes the header and footer, so count - 1 is the footer; paging
					// starts only when the footer is visible, the first load is done, the last
					// load returned goods and no request is pending.
					if (view.getLastVisiblePosition() == view.getCount() - 1&&Database.GOODS_LIST != null&&has_goods&&!haveGoodsStart) {
	                	haveGoodsStart = true;
	                	loading_lay.setVisibility(View.VISIBLE);
	                	if (Database.GOODS_LIST.size() != 0&&Database.GOODS_LIST.get(Database.GOODS_LIST.size()-1) != null&&Database.GOODS_LIST.get(Database.GOODS_LIST.size()-1).size() != 0&&!Database.GOODS_LIST.get(Database.GOODS_LIST.size()-1).equals("")) {
							// Paging request: the id of the last loaded item with action "DOWN"
							// asks for the items after it. Progress message and layout are null, so
							// no progress message and no loading overlay are passed to the task.
							getGoodsList(Database.GOODS_LIST.get(Database.GOODS_LIST.size()-1).get("id"),Constant.UID, "DOWN",null, null, false);
						}
	                }
				}else if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){//滚动时
					// Return-to-top only reacts while the user drags with more than ten goods
					// loaded: near the top (last visible position 5 or less) it fades out, further
					// down it fades in over 500 ms. The visibility checks stop the animation from
					// restarting on every drag event.
					if (Database.GOODS_LIST != null&&Database.GOODS_LIST.size() > 10) {
						if (view.getLastVisiblePosition() <= 5) {
	    					if (return_to_top.getVisibility() == View.VISIBLE) {
	    						setAnimatorSet();
	    					}
	    				}else {
	    					if (return_to_top.getVisibility() == View.GONE) {
	    						return_to_top.setVisibility(View.VISIBLE);
	    						AnimatorSet set = new AnimatorSet();
	    						set.playTogether(
	    								ObjectAnimator.ofFloat(return_to_top, "alpha",0f,1f));
	    						set.setDuration(500).start();
	    					}
	    				}
					}
				}
				
			}
		});

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void playVideo(String url){
		video_webView.getSettings().setJavaScriptEnabled(true);
		video_webView.getSettings().setBuiltInZoomControls(false);
		video_webView.getSettings().setSupportZoom(true);
		if (ActivityUtils.isOpenWifi()) {
			video_playBtn.setVisibility(View.GONE);
			video_playBtn_load.setVisibility(View.VISIBLE);
			video_webView.loadUrl(url);
		}else {
			video_playBtn.setVisibility(View.VISIBLE);
			video_playBtn_load.setVisibility(View.GONE);
		}
		
		// setStreamVolume with flags 0 sets the music stream to zero without showing the volume
		// UI; this changes the volume of the whole stream, not only this WebView.
		mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		if (mAudioManager != null) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		}
		
		video_webView.setWebViewClient(new WebViewClient() {
		  @Override
		  public void onPageFinished(WebView view, String url) {
			 // Calls play() on every video element once the page has finished, then replaces the
			 // banner with the video container.
			 video_webView.loadUrl("javascript:(function() { var videos = document.getElementsByTagName('video'); for(var i=0;i<videos.length;i++){videos[i].play();}})()");
			 video_playBtn_load.setVisibility(View.GONE);
			 surfaceView_title.setVisibility(View.VISIBLE);
			 home_header_imag.setVisibility(View.INVISIBLE);
		     super.onPageFinished(view, url);
		  }
		   
		  @Override
		  public void onPageStarted(WebView view, String url, Bitmap favicon) {
			 super.onPageStarted(view, url, favicon);
		  }
		   
		  @Override
		  public boolean shouldOverrideUrlLoading(WebView view, String url) {
		      // Loading the URL here and returning true keeps every link inside this WebView
		      // instead of handing it to another app.
		      view.loadUrl(url);
			  return true;
		  }
		});
		
		video_webView.setWebChromeClient(new WebChromeClient(){
			 
			   @Override 
			   public void onProgressChanged(WebView view, int newProgress) { 
			    // Calls a page-defined function named myFunction on every progress update.
			    video_webView.loadUrl("javascript:myFunction()");
			    // At 5 percent progress or more the video container replaces the banner and the
			    // spinner is hidden; below that the banner is shown and the spinner made visible
			    // again.
			    if (newProgress >= 5) {
			    	video_playBtn_load.setVisibility(View.GONE);
					surfaceView_title.setVisibility(View.VISIBLE);
					home_header_imag.setVisibility(View.INVISIBLE);
				}else{
					surfaceView_title.setVisibility(View.GONE);
					home_header_imag.setVisibility(View.VISIBLE);
					if (video_playBtn_load.getVisibility() == View.GONE) {
						video_playBtn_load.setVisibility(View.VISIBLE);
					}
				}
			    super.onProgressChanged(view, newProgress);
			   } 
			  });
	}
	
	/**
	 * Fades return_to_top from 1 to 0 over 500 ms and sets it GONE when the animation ends, so the
	 * scroll listener's GONE check can fade it in again later.
	 */
	private void setAnimatorSet() {
		AnimatorSet set = new AnimatorSet();
		set.playTogether(
				ObjectAnimator.ofFloat(return_to_top, "alpha",1f,0f));
		set.setDuration(500).start();
		// The listener is added just after start(); the end event arrives on a later frame, so
		// onAnimationEnd still runs.
		set.addListener(new Animator.AnimatorListener() {
			public void onAnimationStart(Animator animation) {
			}

			public void onAnimationRepeat(Animator animation) {

			}

			public void onAnimationEnd(Animator animation) {
				return_to_top.setVisibility(View.GONE);
			}

			public void onAnimationCancel(Animator animation) {
			}
		});
	}

	
	/**
	 * One listener class serves every header and title-bar control; the index given at
	 * construction picks the switch case, and most cases play the zoom animation on the tapped
	 * view before opening a screen.
	 */
	private class HomepageOnClickListener implements View.OnClickListener {
		/**
		 * Always overwritten by the constructor; an index without a case falls through to default
		 * and does nothing.
		 */
		private int index = 100;
		public HomepageOnClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			int position = 0;
			switch (index) {
			case 0:
				if (homeClickListener != null) {
					ServiceDialog.ButtonClickZoomInAnimation(category_btn,0.75f);
					position =0;
					homeClickListener.onHomeClick(position);
				}
		        break;
			case 1:
				// Opens the barcode scanner screen with no extras.
				ServiceDialog.ButtonClickZoomInAnimation(right_qrcode_btn, 0.75f);
			    Intent intent = new Intent(context, BarCodeTestActivity.class);
			    startActivity(intent);
				break;
			case 2:
				ServiceDialog.ButtonClickZoomInAnimation(home_search_edit, 0.95f);
				ServiceDialog.ButtonClickZoomInAnimation(left_search_btn, 0.95f);
				Intent intent2 = new Intent();
				intent2.setClass(context, SearchActivity.class);
				startActivity(intent2);
				break;
				
			case 3:
				ServiceDialog.ButtonClickZoomInAnimation(home_header_imag, 0.95f);
				// The brand screen opens only when Database.SERVICE_MAP is set; otherwise a short
				// toast is shown.
				if (Database.SERVICE_MAP != null && !Database.SERVICE_MAP.equals("")) {
					Intent intent3 = new Intent(context, BrandActivity.class);
		    	    startActivity(intent3);
				}else {
					Toast.makeText(context, getResources().getString(R.id.around_store_distance), Toast.LENGTH_SHORT).show();
				}
				break;
			case 4:	
				ServiceDialog.ButtonClickZoomInAnimation(contact_customer, 0.85f);
				// The phone number comes from preferences and the address from SERVICE_MAP;
				// without SERVICE_MAP only the toast is shown.
				String phoneNumber = PreferenceHelper.getMyPreference().getSetting().getString("phone", "");
				if (Database.SERVICE_MAP != null) {
					ServiceDialog.CustomerServiceDialog(context,phoneNumber,Database.SERVICE_MAP.get("address"));
				}else {
					Toast.makeText(context, getResources().getString(R.id.around_store_distance), Toast.LENGTH_SHORT).show();
				}
			    break;
			case 5:
				ServiceDialog.ButtonClickZoomInAnimation(order_tracking, 0.85f);
				// A user counts as logged in when USER_MAP holds a non-empty "token"; otherwise
				// the login screen opens with from = "home".
				if (Database.USER_MAP != null
						&& Database.USER_MAP.get("token") != null&& Database.USER_MAP.get("token").length() != 0)
				{
					Intent intent4 = new Intent();
					intent4.setClass(context,MyOrderActivity.class);
					startActivity(intent4);
				}else {
					Intent intent4 = new Intent();
					intent4.putExtra("from","home");
					intent4.setClass(context,LoginActivity.class);
					startActivity(intent4);
			    }
			    break;
			// Same login check as order tracking, but it leads to the collection screen.
			case 6:
				ServiceDialog.ButtonClickZoomInAnimation(my_collection, 0.85f);
				if (Database.USER_MAP != null
						&& Database.USER_MAP.get("token") != null&& Database.USER_MAP.get("token").length() != 0)
				{
					Intent intent5 = new Intent();
					intent5.setClass(context,MyCollectionActivity.class);
					startActivity(intent5);
				}else {
					Intent intent5 = new Intent();
					intent5.putExtra("from","home");
					intent5.setClass(context,LoginActivity.class);
					startActivity(intent5);
			    }
			    break;
			case 7:
				ServiceDialog.ButtonClickZoomInAnimation(the_message_box, 0.85f);
				// Stored as List.toString, such as "[12, 15]", with the count "2" saved next;
				// getMessageList strips the brackets and spaces to read them back, so every
				// fetched id now counts as seen.
				PreferenceHelper.getMyPreference().getEditor().putString("OLD_MESID", old_mesId.toString()).commit();
				PreferenceHelper.getMyPreference().getEditor().putString("OMESID", String.valueOf(old_mesId.size())).commit();
				// The plain icon replaces the new-message icon at once, before the message screen
				// opens.
				setDrawable(the_message_box, R.drawable.the_message_box_log,getResources().getColor(R.color.font_color));
				Intent intent6 = new Intent();
				intent6.setClass(context,MessageBoxActivity.class);
				startActivity(intent6);
				break;
			case 8:
				// Cases 8 to 10 open the same goods-list screen with from = 2 and attr "1", "2" or
				// "3", one value for each gallery section.
				ServiceDialog.ButtonClickZoomInAnimation(todays_recommendation_title, 0.9f);
				intent = new Intent();
				intent.putExtra("from", 2);
				intent.putExtra("name",getResources().getString(R.id.my_title));
				intent.putExtra("attr", "1");
				intent.setClass(context, CommonGoodsListActivity.class);
				startActivity(intent);
				break;
			case 9:
				ServiceDialog.ButtonClickZoomInAnimation(hot_this_week_title, 0.9f);
				Intent intent7 = new Intent();
				intent7.putExtra("from", 2);
				intent7.putExtra("name", getResources().getString(R.id.aroundStore_PullToRefreshView));
				intent7.putExtra("attr", "2");
				intent7.setClass(context, CommonGoodsListActivity.class);
				startActivity(intent7);
				break;
			case 10:
				ServiceDialog.ButtonClickZoomInAnimation(guess_you_like_title, 0.9f);
				Intent intent8 = new Intent();
				intent8.putExtra("from", 2);
				intent8.putExtra("attr", "3");
				intent8.putExtra("name", getResources().getString(R.id.listView));
				intent8.setClass(context, CommonGoodsListActivity.class);
				startActivity(intent8);
				break;
			case 11:
				// The button is only visible with more than ten goods loaded. The first ten
				// entries are kept, GOODS_LIST is emptied and refilled in place rather than
				// reassigned, and notifyDataSetChanged redraws the list.
				goods_list.removeAll(goods_list);
				setAnimatorSet();
				for (int i = 0; i < 10; i++) {
					goods_list.add(Database.GOODS_LIST.get(i));
				}Database.GOODS_LIST.removeAll(Database.GOODS_LIST);Database.GOODS_LIST.addAll(goods_list);
				// Resetting has_goods and hiding the no-goods text lets scroll-to-bottom paging
				// start again from the tenth item.
				has_goods = true;
				noGoods.setVisibility(View.GONE);
				doubleGoodsAdapter.notifyDataSetChanged();
				doublelistview.setSelection(0);
				break;
			case 12:
				ServiceDialog.ButtonClickZoomInAnimation(event_pic_title, 0.95f);
				// Example: appModule "1,2" opens the event list; any other value, such as "1",
				// opens the single event whose id is the store's non-empty "aid", and with no aid
				// nothing opens.
				if (store_infor_list != null && store_infor_list.size() != 0&&!store_infor_list.equals("")) {
					 if (appModule != null && appModule.length() != 0&&(appModule.equals("1,2")||appModule.equals("2,1") || appModule.equals("2,3")||appModule.equals("3,2") || appModule.equals("1,3")||appModule.equals("3,1"))) 
					 {
						 Intent intent11 = new Intent();
						 intent11.setClass(context, EventListActivity.class);
						 startActivity(intent11);
					 }else {
						if (store_infor_list.get("aid") != null && store_infor_list.get("aid").length() != 0&&!store_infor_list.get("aid").equals("")) {
						    Intent intent_ = new Intent();
						    intent_.setClass(context,EventActivity.class);
						    intent_.putExtra("id", store_infor_list.get("aid").toString());
						    startActivity(intent_);
						}
					}
				  }
				break;
			case 13:
				ServiceDialog.ButtonClickZoomInAnimation(video_playBtn, 0.9f);
				// Final so the dialog's inner listener can load the same URL that was checked
				// here.
				final String videoStr = PreferenceHelper.getMyPreference().getSetting().getString("video", "");
				if (video_webView != null && videoStr != null && !videoStr.equals("")) {
					// On Wi-Fi the video loads at once. Otherwise a dialog asks first: its
					// positive button only dismisses, and its negative button dismisses and starts
					// loading.
					if (ActivityUtils.isOpenWifi()) {
						video_playBtn.setVisibility(View.GONE);
						video_playBtn_load.setVisibility(View.VISIBLE);
						video_webView.loadUrl(videoStr);
					}else {
						CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(context);
						builder.setMessage(getResources().getString(R.id.password));
						builder.setPositiveButton(getResources().getString(R.id.selected_view),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						});
	
						builder.setNegativeButton(getResources().getString(R.id.home_personal_center),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
										video_playBtn.setVisibility(View.GONE);
										video_playBtn_load.setVisibility(View.VISIBLE);
										video_webView.loadUrl(videoStr);
									}
								});
						builder.create().show();
					}
				}
				break;
			default:
				break;
			}
		}

	}
	
	
	private void setDrawable(TextView box,int drawableid,int color){
		Drawable drawable = getResources().getDrawable(drawableid);
		// setCompoundDrawables draws nothing without bounds, so the drawable is given its
		// intrinsic minimum size before being placed above the text.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
		box.setCompoundDrawables(null, drawable, null, null);
		box.setTextColor(color);
	}

	
	/**
	 * 设置图片
	 */
	private void setPicture(String url, ImageView img,
			final ImageView.ScaleType scale_type) {

		// Loads through the app-wide image loader with its shared options; each of the four
		// callbacks reapplies the requested scale type, so the image shown on start, failure,
		// completion or cancel all use the same scaling.
		MyApplication.getInstance().imageLoader.displayImage(url, img,
				MyApplication.getInstance().options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						ImageView img = (ImageView) view;
						if (img != null) {
							img.setScaleType(scale_type);
						}

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

						ImageView img = (ImageView) view;
						if (img != null) {
							img.setScaleType(scale_type);
						}

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

						ImageView img = (ImageView) view;
						if (img != null) {
							img.setScaleType(scale_type);
						}

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

						ImageView img = (ImageView) view;
						if (img != null) {
							img.setScaleType(scale_type);
						}

					}
				});
	}
	
	/**
	 * Sends {"request":"ATTR","param":{"uid":...}}. On code 1000 each of the three lists, when
	 * present, shows its section and rebuilds its gallery, and a missing list hides its section;
	 * any other code or a failure shows the same toast.
	 */
	public void getAllKindsGoods(String uid,ViewGroup lay,boolean isPullTask) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", uid);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("request", "ATTR");
		map.put("param", param);
		final String  json = JsonHelper.toJson(map);
		
		final GetAllKindsGoodsTask getAllKindsGoodsTask = new GetAllKindsGoodsTask("",context,
				lay,json,isPullTask);
		getAllKindsGoodsTask.execute(new TaskCallback[] { new TaskCallback() {
			
			@Override
			public void onSucceed() {
				if (getAllKindsGoodsTask.code == 1000) {
					if (getAllKindsGoodsTask.today_list != null&&!getAllKindsGoodsTask.today_list.equals("")) {
						todays_recommendation_lay.setVisibility(View.VISIBLE);
						horizontalScrollViewLayout(context,
								getAllKindsGoodsTask.today_list,
								todays_recommendation_gallery);
					}else {
						todays_recommendation_lay.setVisibility(View.GONE);
					}

					if (getAllKindsGoodsTask.week_list != null&&!getAllKindsGoodsTask.week_list.equals("")) {
						hot_this_week_lay.setVisibility(View.VISIBLE);
						horizontalScrollViewLayout(context,
								getAllKindsGoodsTask.week_list,
								hot_this_week_gallery);
					}else {
						hot_this_week_lay.setVisibility(View.GONE);
					}
					if (getAllKindsGoodsTask.ulike_list != null&&!getAllKindsGoodsTask.ulike_list.equals("")) {
						guess_you_like_lay.setVisibility(View.VISIBLE);
						horizontalScrollViewLayout(context,
								getAllKindsGoodsTask.ulike_list,
								guess_you_like_gallery);
					}else {
						guess_you_like_lay.setVisibility(View.GONE);
					}
				}else {
					Toast.makeText(context, getResources().getString(R.id.gd_webView), Toast.LENGTH_SHORT).show();
				}
				// Cleared on both the success and the error-code path, so the next pull can
				// request categories again.
				haveAllKindsGoodsStart = false;
			}
			
			@Override
			public void onFailed() {
				haveAllKindsGoodsStart = false;
				Toast.makeText(context, getResources().getString(R.id.gd_webView), Toast.LENGTH_SHORT).show();
			}
		}});
	}
	
	


	/**
	 * Sends an INDEX request; an empty id and action ask for the first page, while an item id with
	 * "DOWN" asks for the items after it. The callbacks update the list display, the paging flags
	 * and the footer.
	 */
	public void getGoodsList(final String id,final String uid,final String action,
			final String progressMessage,final ViewGroup lay,final boolean isPullTask) {

		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", uid);
		param.put("id", id);
		param.put("action", action);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("request", "INDEX");
		map.put("param", param);
		final String  json = JsonHelper.toJson(map);

		final GetGoodsListTask getGoodsListTask = new GetGoodsListTask(progressMessage,context,
				lay,json,isPullTask);
		getGoodsListTask.execute(new TaskCallback[] { new TaskCallback() {
			
			@Override
			public void onSucceed() {
				// Called first in both callbacks so the pull indicator closes whatever the result.
				goods_PullToRefreshView.onHeaderRefreshComplete();
				if (getGoodsListTask.code == 1000) {
					has_goods = true;
					noGoods.setVisibility(View.GONE);
					
					// The first success creates the adapter over Database.GOODS_LIST and attaches
					// it; later successes only notify it.
					if (doubleGoodsAdapter == null) {
						 doubleGoodsAdapter = new DoubleGoodsAdapter(context, Database.GOODS_LIST);
						 doublelistview.setAdapter(doubleGoodsAdapter);
					}else {
						// A pull refresh also rechecks messages and hides the return-to-top
						// button, since the list goes back to its start.
						if (isPullTask) {
							getMessageList();
							if (return_to_top.getVisibility() == View.VISIBLE) {
								setAnimatorSet();
							}
							 doubleGoodsAdapter.notifyDataSetChanged();
						}else {
							doubleGoodsAdapter.notifyDataSetChanged();
						}
					}
				} else {
					// A code other than 1000 stops paging and shows the no-goods text in the
					// footer until a later success or the return-to-top tap resets has_goods.
					has_goods = false;
					noGoods.setVisibility(View.VISIBLE);
				}
				// Cleared on every outcome so the next scroll to the bottom can page again.
				haveGoodsStart = false;
				loading_lay.setVisibility(View.GONE);
			}
			
			@Override
			public void onFailed() {
				goods_PullToRefreshView.onHeaderRefreshComplete();
				has_goods = false;
				haveGoodsStart = false;
				Toast.makeText(context, getResources().getString(R.id.gd_webView), Toast.LENGTH_SHORT).show();
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.VISIBLE);
			}
		} });
	}

	/**
	 * Sends a SHOP request. On code 1000 it keeps the store map, saves the pay type and share keys
	 * to preferences, loads the brand image into the banner, keeps "pic" in Database.MYLOG, and
	 * shows or hides the event picture from "indexpic".
	 */
	public void getStoreInformation(String uid,ViewGroup lay,boolean isPullTask) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", uid);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("request", "SHOP");
		map.put("param", param);
		final String  json = JsonHelper.toJson(map);

		final GetStoreInformationTask getStoreInformationTask = new GetStoreInformationTask("",context,
				lay,json,isPullTask);
		getStoreInformationTask.execute(new TaskCallback[] { new TaskCallback() {
			
			@Override
			public void onSucceed() {
				if (getStoreInformationTask.code == 1000) {
					store_infor_list = getStoreInformationTask.store_information_list;
					if (store_infor_list != null && store_infor_list.size() != 0) {
						// Each value is written only when non-null and non-empty, so a blank field
						// in a response keeps the value saved before.
						if (store_infor_list.get("paytype") != null&&!store_infor_list.get("paytype").equals("")&&store_infor_list.get("paytype").length() != 0) {
							PreferenceHelper.getMyPreference().getEditor().putString("paytype", store_infor_list.get("paytype")).commit();
						}

						if (store_infor_list.get("wechatshareid") != null&&!store_infor_list.get("wechatshareid").equals("")&&store_infor_list.get("wechatshareid").length() != 0) {
							// The response keys are saved under different preference keys:
							// "wechatshareid" as "wxappid" and "wechatsharesecret" as
							// "wxappsecret".
							PreferenceHelper.getMyPreference().getEditor().putString("wxappid", store_infor_list.get("wechatshareid")).commit();
						}
						if (store_infor_list.get("wechatsharesecret") != null&&!store_infor_list.get("wechatsharesecret").equals("")&&store_infor_list.get("wechatsharesecret").length() != 0) {
							PreferenceHelper.getMyPreference().getEditor().putString("wxappsecret", store_infor_list.get("wechatsharesecret")).commit();
						}
						
						if (store_infor_list.get("brand") != null
								&& store_infor_list.get("brand").length() != 0&&!store_infor_list.get("brand").equals("")) {
							setPicture(store_infor_list.get("brand"),
									home_header_imag,ImageView.ScaleType.CENTER_CROP);
						}
						if (store_infor_list.get("pic") != null
								&& store_infor_list.get("pic").length() != 0&&!store_infor_list.get("pic").equals("")) {
							Database.MYLOG = store_infor_list.get("pic");
						}
						// Without an "indexpic" value the event area is hidden, which also removes
						// the tap target for case 12.
						if (store_infor_list.get("indexpic") != null
								&& store_infor_list.get("indexpic").length() != 0&&!store_infor_list.get("indexpic").equals("")) {
							event_pic_title.setVisibility(View.VISIBLE);
							setPicture(store_infor_list.get("indexpic").toString(),
								event_pic,ImageView.ScaleType.CENTER_CROP);
						} else {
							event_pic_title.setVisibility(View.GONE);
						}
					}
				}else {
					Toast.makeText(context, getResources().getString(R.id.gd_webView), Toast.LENGTH_SHORT).show();
				}
				haveStoreInformationStart = false;
			}
			
			@Override
			public void onFailed() {
				haveStoreInformationStart = false;
				Toast.makeText(context, getResources().getString(R.id.gd_webView), Toast.LENGTH_SHORT).show();
			}
		}});
	}
	
	
	/**
	 * Sends MLIST with the uid, plus the token when logged in. On success it appends the fetched
	 * ids to old_mesId and compares them with the ids saved by the message-box tap, picking the
	 * new-message icon or the plain one; an empty list, a null list or a failure gives the plain
	 * icon.
	 */
	public void getMessageList() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", Constant.UID);
		if (Database.USER_MAP != null
				&& Database.USER_MAP.get("token") != null&& Database.USER_MAP.get("token").length() != 0) {
			param.put("token", Database.USER_MAP.get("token"));
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("request", "MLIST");
		map.put("param", param);
		final String json = JsonHelper.toJson(map);

		final GetMessageListTask getGetMessageListTask = new GetMessageListTask("",context,
				null,json);
		getGetMessageListTask.execute(new TaskCallback[] { new TaskCallback() {

			@Override
			public void onSucceed() {
				if (getGetMessageListTask.message_list != null&&!getGetMessageListTask.message_list.equals("")) {
					if (getGetMessageListTask.message_list.size() != 0) {
						for (int i = 0; i < getGetMessageListTask.message_list.size(); i++) {
							old_mesId.add(getGetMessageListTask.message_list.get(i).get("id"));
						}
						
						String storedIds = PreferenceHelper.getMyPreference().getSetting().getString("OLD_MESID", "");
						String storedCount =  PreferenceHelper.getMyPreference().getSetting().getString("OMESID", "");
						if (storedCount != null&&!storedCount.equals("")) {
							// The saved count only sizes a placeholder array that split replaces
							// whenever ids were saved; with no saved ids it stays all null, so no
							// id matches and the first id checked counts as new.
							String[] str_mesId = new String[Integer.valueOf(storedCount)];
							if (storedIds != null&&!storedIds.equals("")&&storedIds.length() != 0) {
								// Example: "[12, 15]" becomes "12, 15", then "12, 15,", then
								// "12,15,", and split gives ["12","15"] because split drops the
								// trailing empty string.
								storedIds = storedIds.substring(1,storedIds.length()-1).concat(",").replaceAll(" ","");
								str_mesId = storedIds.split(",");
							}
							
							// The indicator shows the "new" icon as soon as one fetched id is
							// absent from the stored ids. Each id starts as new; an inner match
							// sets the flag false and stops the scan for that id.
							for (int i = old_mesId.size() - 1; i >= 0; i--) {
								hasNewMessage = true;
								for (int j = str_mesId.length - 1; j >= 0; j--) {
									if (old_mesId.get(i).equals(str_mesId[j])) {
										hasNewMessage = false;
										break;
									}else {
										hasNewMessage = true;
									}
								}
								// The first unseen id switches to the new-message icon and ends
								// the scan; if every id matches, the last pass leaves the plain
								// icon.
								if (hasNewMessage) {
									setDrawable(the_message_box, R.drawable.the_message_box_log2,getResources().getColor(R.color.font_color));
									break;
								}else {
									setDrawable(the_message_box, R.drawable.the_message_box_log,getResources().getColor(R.color.font_color));
								}
							}
						}else {
							// No count has ever been saved, so the message box was never opened
							// and any fetched message counts as new.
							setDrawable(the_message_box, R.drawable.the_message_box_log2,getResources().getColor(R.color.font_color));
						}
					}else {
						setDrawable(the_message_box, R.drawable.the_message_box_log,getResources().getColor(R.color.font_color));
					}
				}else {
					setDrawable(the_message_box, R.drawable.the_message_box_log,getResources().getColor(R.color.font_color));
				}
			}
			
			@Override
			public void onFailed() {
				setDrawable(the_message_box, R.drawable.the_message_box_log,getResources().getColor(R.color.font_color));
			}
		}});
	}
	
	

	/**
	 * 将商品列表逐项填充到横向滚动的布局中
	 */
	public void horizontalScrollViewLayout(final Context context,final ArrayList<LinkedHashTreeMap<String, Object>> list, final LinearLayout gallery) {

		// Clearing the gallery first makes a repeated refresh replace its items rather than add to
		// them.
		gallery.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);

		for (int i = 0; i < list.size(); i++) {

			// Inflating with the gallery as parent but attachToRoot false gives the item the
			// gallery's layout params; it is added explicitly at the end of the loop.
			final View view = inflater.inflate(R.layout.horizontal_scrollview_layout_item, gallery, false);
			RelativeLayout layout = (RelativeLayout)view.findViewById(R.string.place_order_time);
			ImageView img = (ImageView)view.findViewById(R.string.the_guest_service);
			TextView name = (TextView)view.findViewById(R.string.goods_details3);
			TextView price = (TextView)view.findViewById(cn.sharesdk.R.string.yixinmoments);
			
			if (list != null && list.get(i).get("picture") != null
					&& list.get(i).get("picture").toString().length()!=0 && !list.get(i).get("picture").toString().equals("")) {
				// Gallery images use FIT_CENTER, while the banner and event picture use
				// CENTER_CROP.
				setPicture(list.get(i).get("picture").toString(),
						img,ImageView.ScaleType.FIT_CENTER);
			}

			if (list != null && list.get(i).get("name") != null
					&& list.get(i).get("name").toString().length()!=0 && !list.get(i).get("name").toString().equals("")) {
				name.setText(list.get(i).get("name").toString());
			}
			
			// jifen 0 shows the prefix string plus "dprice" when it is non-zero, otherwise plus
			// "price"; jifen 1 shows "balance", a tab and a suffix string. Example: jifen "0",
			// dprice "0", price "19.9" shows the prefix followed by "19.9". Other jifen values
			// leave the price text as inflated.
			if (list != null && list.get(i).get("jifen") != null
					&& list.get(i).get("jifen").toString().length() != 0 && Float.parseFloat(list.get(i).get("jifen").toString()) == 0) 
			{
				if (list != null && list.get(i).get("dprice") != null
						&& list.get(i).get("dprice").toString().length() != 0&& Float.parseFloat(list.get(i).get("dprice").toString()) != 0) 
				{
				   price.setText(context.getResources().getString(R.id.no_text)+ list.get(i).get("dprice").toString());
				} else if (list != null && list.get(i).get("price") != null
						&& list.get(i).get("price").toString().length()!=0&& !list.get(i).get("price").toString().equals("")) 
				{
					price.setText(context.getResources().getString(R.id.no_text)+ list.get(i).get("price").toString());
				}
			} else if (list != null && list.get(i).get("jifen") != null
					  && list.get(i).get("jifen").toString().length() != 0 && Float.parseFloat(list.get(i).get("jifen").toString()) == 1)
			{
				if (list != null&& list.get(i).get("balance") != null
						&& list.get(i).get("balance").toString().length() != 0&& !list.get(i).get("balance").toString().equals("")) {
					price.setText(list.get(i).get("balance").toString()+ "\t"+ context.getResources().getString(R.id.main_pull_refresh_view2));
				}
			}
			
			
			// Copied to a final local so each item's click handler keeps its own position.
			final int index = i;
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The detail screen opens only when the item has a non-empty id, and it always
					// passes an empty "pid".
					if (list != null&&!list.equals("")&&list.get(index).get("id") != null
							&&!list.get(index).get("id").equals("")) {
						ServiceDialog.ButtonClickZoomInAnimation(view,0.9f);
						Intent intent = new Intent();
	                    intent.setClass(context,GoodsDetailActivity.class);
	                    intent.putExtra("id", list.get(index).get("id").toString());
	                    intent.putExtra("pid", "");
	                    context.startActivity(intent);
	                    
					}
				}
			});
			// Items are added in list order, so the gallery shows them in the order the response
			// gave.
			gallery.addView(view);
		}

	}
}
