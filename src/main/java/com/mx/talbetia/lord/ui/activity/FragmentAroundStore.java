/*
 * Shows a paged list of nearby merchants that the user can filter by name and switch to a
 * location-based search. All loads go through getAroundStoreList, which sends the current filter,
 * page cursor and optional coordinates, then updates the adapter on Database.AROUND_STORE_LIST.
 * The `start` flag stops requests from overlapping, has_goods and hasaround_search gate
 * bottom-of-list paging, and search_name carries the active filter into later pages. Clicks slide
 * the title and list up to show a search bar or back down. Closing the search bar, searching, or
 * toggling location each start a reload if no request is in flight.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.adapter.AroundStoreAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetAroundStoreListTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.dalvera.R;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 附近商户
 */
public class FragmentAroundStore extends Fragment implements View.OnClickListener {

	private NewPullToRefreshView aroundStore_PullToRefreshView;	    //下拉刷新

	private Context context ;
	private View view_around_store ;		//主布局view
	private View search_title_bar ;			//搜索标题栏
	private TextView title_name ;			//标题栏
	private TextView line_title ;			//分割标题栏

	private RelativeLayout left_single_location ;
	private TextView single_location ;		//单个商户定位
	/**
	 * When true, every request also sends Database.LONGITUDE and Database.LATITUDE; the location
	 * button toggles it.
	 */
	private boolean location_type = false ;
	private TextView the_title ;			//中间标题栏
	private RelativeLayout left_return_btn ; //左边返回按钮
	private RelativeLayout search_return_btn ;	//搜索标题栏左边按钮
	private EditText search_edit ;			//搜索文本框
	private InputMethodManager imm;
	private RelativeLayout my_title ;		//标题栏
	private RelativeLayout search_title_lay ; //搜索标题栏
	private ImageView search_clean_word ;	//文本框删除文字按钮
	private TextView search_text ;			//搜索标题栏提示文字

	private ListView listView ;				//商户列表
	private AroundStoreAdapter aroundStoreAdapter ;	    //商户列表适配器
	private LinearLayout loading_lay ;		//加载布局
	private TextView noGoods ;				//无内容

	private RelativeLayout search_title ;		//输入框view
	private TextView search_btn ;					//搜索按钮	
	private View view_loading_more ;			//加载更多view
	/**
	 * Set from search_title's height on each click and used as the slide distance, so a bar 120 px
	 * tall moves the title and list by 120 px.
	 */
	private float height_search ;

	/**
	 * True while the search bar is open; paging is blocked then so a scroll to the bottom cannot
	 * start a load behind the bar.
	 */
	private boolean hasaround_search = false ;		//主title

	/**
	 * Only one dialog and one close timer exist at a time; aroundDialogMessage dismisses or
	 * cancels the old ones before making new ones.
	 */
	private ProgressDialog around_dialog = null ;		//弹出提示框
	private Timer around_dialog_timer = null ;
	/**
	 * Set by each caller before getAroundStoreList and cleared in both callbacks, so at most one
	 * list request runs at a time.
	 */
	private boolean start = false ;						//在搜索中

	private boolean has_goods = true ;					//有无可加载商户
	/**
	 * Overwritten on every getAroundStoreList call, so bottom-of-list pages keep the filter of the
	 * last full load. A refresh resets it to "".
	 */
	private String search_name = "" ;					//列表所按的搜索名称


	/**初始化View
	 * 
	 */
	@SuppressLint("NewApi")
	private void InitAroundStorePager() {
		loading_lay = (LinearLayout) view_loading_more.findViewById(R.string.call_service_failure);
		noGoods = (TextView) view_loading_more.findViewById(R.string.order_dialog_message);

		search_title = (RelativeLayout)search_title_bar.findViewById(com.mx.syvinia.R.id.search_title);
		search_text = (TextView)search_title_bar.findViewById(com.mx.syvinia.R.id.search_text);
		my_title = (RelativeLayout) view_around_store.findViewById(R.string.todays_recommendation);
		search_title_lay = (RelativeLayout) view_around_store.findViewById(R.string.todays_recommendation2);
		search_title_lay.setVisibility(View.GONE);
		search_btn = (TextView) view_around_store.findViewById(R.string.guess_you_like2);
		search_edit = (EditText) view_around_store.findViewById(R.string.click_tosee_more);
		// The search field stays non-focusable with the keyboard hidden until the search bar has
		// slid into view.
		search_edit.setFocusable(false);
		search_edit.setFocusableInTouchMode(false);
		imm.hideSoftInputFromWindow(search_edit.getWindowToken(), 0);
		search_clean_word = (ImageView) view_around_store.findViewById(R.string.please_later);
		search_return_btn = (RelativeLayout) view_around_store.findViewById(R.string.hot_this_week2);
		left_return_btn = (RelativeLayout) view_around_store.findViewById(cn.sharesdk.R.string.yixin_client_inavailable);
		left_return_btn.setVisibility(View.GONE);
		the_title = (TextView)view_around_store.findViewById(com.mx.syvinia.R.id.the_title);
		the_title.setVisibility(View.GONE);
		title_name =  (TextView)view_around_store.findViewById(com.mx.syvinia.R.id.title_name);
		title_name.setVisibility(View.VISIBLE);
		title_name.setText(getResources().getString(R.id.my_progress));
		line_title = (TextView)view_around_store.findViewById(R.string.home_discount_text);
		line_title.setVisibility(View.GONE);

		left_single_location = (RelativeLayout)view_around_store.findViewById(com.mx.syvinia.R.id.left_single_location);
		left_single_location.setVisibility(View.VISIBLE);
		single_location = (TextView)view_around_store.findViewById(com.mx.syvinia.R.id.single_location);

		aroundStore_PullToRefreshView = (NewPullToRefreshView)view_around_store.findViewById(R.string.hot_this_week);
		listView = (ListView)view_around_store.findViewById(R.string.guess_you_like);

		// Header and footer are added before any adapter is set, and both count in getCount, which
		// the scroll check relies on.
		listView.addHeaderView(search_title_bar);
		listView.addFooterView(view_loading_more);

		//滚动到底部事件
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when the footer is reached while the list is idle, no request is
				// running and the search bar is closed. The last item's "length" value is the page
				// cursor, sent with action "DOWN" and the current search_name.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount()-1
						&& Database.AROUND_STORE_LIST != null
						&& has_goods
						&& !start
						&& !hasaround_search
						&& Database.AROUND_STORE_LIST.size() != 0
						&& Database.AROUND_STORE_LIST.get(Database.AROUND_STORE_LIST.size()-1).get("length") != null
						&& !Database.AROUND_STORE_LIST.get(Database.AROUND_STORE_LIST.size()-1).get("length").equals("")){
					start = true ;
					loading_lay.setVisibility(View.VISIBLE);
					getAroundStoreList(Database.AROUND_STORE_LIST.get(Database.AROUND_STORE_LIST.size()-1).get("length").toString(), search_name, Constant.UID, null, "DOWN", null,false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
			}
		});

	}


	/**弹出定位切换提示框，2秒后关闭
	 * @param values	
	 */
	private void aroundDialogMessage(String values){
		// The previous dialog is dismissed before a new one is made, so quick repeated toggles
		// leave only one on screen.
		if (around_dialog != null){
			around_dialog.dismiss();
			around_dialog = null ;
		}
		around_dialog = new ProgressDialog(context);	    
		// "2" picks one message and any other value the other; onClick passes "2" when turning
		// location mode off.
		if (values.equals("2")){
			around_dialog.setMessage(""+getResources().getString(R.id.order_list_top));
		}else{
			around_dialog.setMessage(""+getResources().getString(R.id.my_order_layout));
		}
		around_dialog.show();
		// The old timer is cancelled so an earlier delay cannot close the newer dialog early; the
		// new one closes it after 2000 ms.
		if (around_dialog_timer != null){
			around_dialog_timer.cancel();
			around_dialog_timer = null ;
		}
		around_dialog_timer = new Timer();
		around_dialog_timer.schedule(new TimerTask() {
			@Override
			public void run() {
				around_dialog.dismiss() ;
			}
		}, 2000);
	}



	/**
	 * Stores the section number under "index"; nothing in this class reads it.
	 */
	public static FragmentAroundStore newInstance(int sectionNumber) {
		FragmentAroundStore fragment = new FragmentAroundStore();
		Bundle args = new Bundle();
		args.putInt("index", sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}


	/**
	 * length is the paging cursor ("" for the first page), name the filter, progressMessage and
	 * parent go to the task, and isRefresh marks a refresh. The body is
	 * {"request":"AROUND","param":{uid,action,length,name,[longi,lati]}}.
	 */
	public void getAroundStoreList(String length,String name,String uid, String progressMessage,String action,final ViewGroup parent, boolean isRefresh){
		//参数
		HashMap submit_user_data = new HashMap();
		submit_user_data.put("uid", uid);
		submit_user_data.put("action", action);
		submit_user_data.put("length", length);
		submit_user_data.put("name", name);
		search_name = name ;
		if (location_type){
			submit_user_data.put("longi", Database.LONGITUDE);
			submit_user_data.put("lati", Database.LATITUDE);
		}

		HashMap data = new HashMap();
		data.put("request", "AROUND");
		data.put("param", submit_user_data);
		final String json = JsonHelper.toJson(data);

		final GetAroundStoreListTask task = new GetAroundStoreListTask(progressMessage, context, parent, json, isRefresh);
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// Ends the pull-down spinner whatever the result, since any load may have been
				// started by a refresh.
				aroundStore_PullToRefreshView.onHeaderRefreshComplete();
				//获取数据成功
				if (task.code == 1000){

					// Only code 1000 counts as success; any other code stops paging and shows the
					// no-content text.
					has_goods = true ;
					noGoods.setVisibility(View.GONE);
					// The adapter is created once on the Database.AROUND_STORE_LIST reference
					// current at that time; later loads only notify it.
					if (aroundStoreAdapter == null){
						aroundStoreAdapter = new AroundStoreAdapter(context, Database.AROUND_STORE_LIST);
						listView.setAdapter(aroundStoreAdapter);
					}else{
						aroundStoreAdapter.notifyDataSetChanged() ;
					}

				}else{
					has_goods = false ;
					noGoods.setVisibility(View.VISIBLE);
				}
				start = false ;
				loading_lay.setVisibility(View.GONE);
			}

			@Override
			public void onFailed() {
				// Unlike a non-1000 response, a failure also shows a toast; both stop paging and
				// show the no-content text.
				Toast.makeText(context, getResources().getString(R.id.gd_webView), Toast.LENGTH_SHORT).show();
				aroundStore_PullToRefreshView.onHeaderRefreshComplete();
				has_goods = false ;
				start = false ;
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.VISIBLE);
			}

		});
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Cached here because onCreateView and the callbacks use context to reach system services
		// and build dialogs and toasts.
		context = this.getActivity();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Clearing the shared list and the adapter on each view creation makes the first
		// successful load build a fresh adapter for the new ListView.
		Database.AROUND_STORE_LIST = null ;
		aroundStoreAdapter = null ;
		imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
		view_around_store = inflater.inflate(R.layout.home_aroundstore_lay, null);
		search_title_bar = inflater.inflate(R.layout.search_title_bar, null);
		// All three layouts must be inflated before InitAroundStorePager looks up views in them.
		view_loading_more = inflater.inflate(R.layout.loading_lay, null);

		//初始化View
		InitAroundStorePager();
		//获取附近商户
		getAroundStoreList("", "", Constant.UID, getResources().getString(R.id.search_clean_word), "", (ViewGroup)view_around_store, false);

		//下拉刷新事件
		aroundStore_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				// A refresh closes search mode and sends an empty name, so it also clears any
				// active filter.
				if (!start){
					start = true ;
					hasaround_search = false ;
					getAroundStoreList("", "", Constant.UID, "", "", null, true);	
				}
			}
		});

		//输入框title
		search_title.setOnClickListener(this);
		//搜索框返回按钮
		search_return_btn.setOnClickListener(this);
		//搜索按钮
		search_btn.setOnClickListener(this);
		//清除文字
		search_clean_word.setOnClickListener(this);
		//地理位置
		left_single_location.setOnClickListener(this);
		return view_around_store;
	}


	@Override
	public void onDestroyView() {
		// Cancelling the timer here and in onPause keeps its scheduled task from running after the
		// view is gone or the screen is paused.
		if (around_dialog_timer != null){
			around_dialog_timer.cancel();
			around_dialog_timer = null ;
		}
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		if (around_dialog_timer != null){
			around_dialog_timer.cancel();
			around_dialog_timer = null ;
		}
		super.onPause();
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case com.mx.syvinia.R.id.search_title:		//搜索title
			// The title and list slide up by the bar height over 150 ms, and setFillAfter keeps
			// them there. The search bar appears, and the field gets focus and the keyboard, only
			// when the animation ends.
			height_search = search_title.getHeight() ;
			TranslateAnimation slideUp = new TranslateAnimation(0,0,0,-height_search);   
			slideUp.setDuration(150);
			slideUp.setFillAfter(true);
			slideUp.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					search_title_lay.setVisibility(View.VISIBLE);
					search_edit.setFocusable(true);
					search_edit.setFocusableInTouchMode(true);
					search_edit.requestFocus();
					search_edit.findFocus();
					imm.showSoftInputFromInputMethod(search_edit.getWindowToken(), 0);
					imm.toggleSoftInputFromWindow(search_edit.getWindowToken(), 0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			});

			my_title.startAnimation(slideUp);
			aroundStore_PullToRefreshView.startAnimation(slideUp);
			// Set at once, not when the animation ends, so paging is blocked as soon as the slide
			// starts.
			hasaround_search = true ;
			break;
		case R.string.hot_this_week2:					//搜索返回按钮
			ServiceDialog.ButtonClickZoomInAnimation(search_return_btn, (float)0.95);
			// Closing search hides the bar when the slide starts, then at the end restores the
			// non-focusable field and reloads the unfiltered list if nothing is loading.
			height_search = search_title.getHeight() ;
			TranslateAnimation slideDown = new TranslateAnimation(0,0,-height_search,0);   
			slideDown.setDuration(150);
			slideDown.setFillAfter(true);
			slideDown.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					search_title_lay.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					search_edit.setFocusable(false);
					search_edit.setFocusableInTouchMode(false);
					imm.hideSoftInputFromWindow(search_edit.getWindowToken(), 0);
					//搜索
					if (!start){
						start = true ;
						getAroundStoreList("", "", Constant.UID, "", "", null, true);
					}
				}

			});

			my_title.startAnimation(slideDown);
			aroundStore_PullToRefreshView.startAnimation(slideDown);
			hasaround_search = false ;
			break;
		case R.string.guess_you_like2://搜索按钮
			ServiceDialog.ButtonClickZoomInAnimation(search_btn, (float)0.9);
			final String search = search_edit.getText().toString().trim();
			// Empty or whitespace-only input shows a toast and returns before any animation or
			// request.
			if (search.length() == 0){
				Toast.makeText(context, getResources().getString(R.id.guess_you_like_lay2), Toast.LENGTH_SHORT).show();
				return ;
			}

			height_search = search_title.getHeight() ;
			TranslateAnimation slideDownToSearch = new TranslateAnimation(0,0,-height_search,0);   
			slideDownToSearch.setDuration(150);
			slideDownToSearch.setFillAfter(true);
			slideDownToSearch.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					search_title_lay.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					search_edit.setFocusable(false);
					search_edit.setFocusableInTouchMode(false);
					imm.hideSoftInputFromWindow(search_edit.getWindowToken(), 0);
					//搜索
					if (!start){
						start = true ;
						// The search load passes the typed text as name, with a progress message
						// and the root view as parent. An empty cursor starts from the first page.
						getAroundStoreList("", search, Constant.UID, getResources().getString(R.id.search_clean_word), "", (ViewGroup)view_around_store, true);
					}
				}

			});

			my_title.startAnimation(slideDownToSearch);
			aroundStore_PullToRefreshView.startAnimation(slideDownToSearch);
			hasaround_search = false ;
			break;
		case R.string.please_later://清空文字
			ServiceDialog.ButtonClickZoomInAnimation(search_clean_word, (float)0.95);
			search_edit.setText("");
			break;
		case com.mx.syvinia.R.id.left_single_location://单个商户位置
			ServiceDialog.ButtonClickZoomInAnimation(left_single_location, (float)0.85);
			// Each press flips location_type, shows a 2-second notice of the new mode and swaps
			// the button icon.
			if (!location_type){
				aroundDialogMessage("1");
				location_type = true ;
				single_location.setBackgroundResource(R.drawable.shop_location);
			}else{
				aroundDialogMessage("2");
				location_type = false ;
				single_location.setBackgroundResource(R.drawable.location_pic);
			}

			// Reloads from the first page with an empty name so the list matches the new mode;
			// this also clears any search filter.
			if (!start){
				start = true ;
				getAroundStoreList("", "", Constant.UID, "", "", null, true);
			}
			break;
		default:
			break;
		}
	}
}
