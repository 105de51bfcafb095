/*
 * Shows VIP goods either as a single-column list or as a grid, with both views sharing one
 * adapter. The first page loads when the view is created, a pull-down on either view reloads it,
 * and stopping at the bottom requests the next page. Every request goes through getVipGoodsList,
 * which sends a "PEOBUY" JSON request and, in its callback, updates the footer spinner, the
 * empty-state text and the adapter. The start and has_goods flags are shared by the scroll
 * listeners, the refresh listeners and the callback, and the goods live in the static
 * Database.GOODS_VIP_LIST.
 */
package com.mx.talbetia.lord.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.adapter.SingleDoubleGoodsAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetVipGoodsListTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.dalvera.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The click listener is registered only on the layout toggle button in onCreateView, so onClick
 * handles just that id.
 */
public class FragmentPurchase extends Fragment implements View.OnClickListener{
	private Context context;
	private LinearLayout loading_lay;
	private TextView noGoods;
	
	private RelativeLayout left_return_btn;
	private TextView the_title;
	private TextView title_name;
	private RelativeLayout right_single_double_row;
	private TextView single_double_row;
	private NewPullToRefreshView list_PullToRefreshView;
	private ListView purchase_listview;
	private NewPullToRefreshView mGrid_PullToRefreshView;
	private GridView mGridView;
	/**
	 * The footer layout is inflated separately from the page and holds loading_lay and noGoods; it
	 * is attached below the list rows.
	 */
	private View view_loading_more;
	private View view_purchase;
	/**
	 * False while the list is shown and true while the grid is shown; only onClick flips it.
	 */
	private boolean single_double = false;
	/**
	 * True while a request started from a scroll or header-refresh listener is running, and
	 * cleared in both callbacks; the initial load in onCreateView does not set it.
	 */
	private boolean start = false;
	/**
	 * Set to false by a failure or a non-1000 code, which stops bottom paging until a later
	 * successful response; header refresh does not check it.
	 */
	private boolean has_goods = true;
	private SingleDoubleGoodsAdapter SDGoodsAdapter;
	 
	/**
	 * Stores the index under the key "index" in the fragment arguments.
	 */
	public static FragmentPurchase newInstance(int index) {
		FragmentPurchase fragment = new FragmentPurchase();
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	/**
	 * Must run after view_purchase and view_loading_more are inflated, because every lookup here
	 * reads from those two views.
	 */
	private void InitVipGoodsPager(){
        this.loading_lay = (LinearLayout) this.view_loading_more.findViewById(R.string.call_service_failure);
        this.noGoods = (TextView) this.view_loading_more.findViewById(R.string.order_dialog_message);
        this.left_return_btn = (RelativeLayout)this.view_purchase.findViewById(cn.sharesdk.R.string.yixin_client_inavailable);
        this.left_return_btn.setVisibility(View.GONE);
        
        this.the_title = (TextView)this.view_purchase.findViewById(com.mx.syvinia.R.id.the_title);
        this.the_title.setVisibility(View.GONE);
        
        this.title_name = (TextView)this.view_purchase.findViewById(com.mx.syvinia.R.id.title_name);
        this.title_name.setVisibility(View.VISIBLE);
        this.title_name.setText(getResources().getString(R.id.my_progress_text));
        
        this.right_single_double_row = (RelativeLayout)this.view_purchase.findViewById(com.mx.syvinia.R.id.right_single_double_row);
        this.right_single_double_row.setVisibility(View.VISIBLE);
        
        this.single_double_row =  (TextView)this.view_purchase.findViewById(com.mx.syvinia.R.id.single_double_row);
        this.list_PullToRefreshView = (NewPullToRefreshView) this.view_purchase.findViewById(R.string.ios_version);
        this.purchase_listview = (ListView) this.view_purchase.findViewById(R.string.download_application);
        
        this.mGrid_PullToRefreshView = (NewPullToRefreshView) this.view_purchase.findViewById(R.string.the_return);
        this.mGridView = (GridView) this.view_purchase.findViewById(R.string.the_share);
        
        // The footer is added here, before onSucceed sets the adapter, because ListView on older
        // platform versions accepts footers only before setAdapter.
        this.purchase_listview.addFooterView(this.view_loading_more);
        this.purchase_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging fires only when scrolling stops on the last row. With 20 goods plus the
				// footer, getCount is 21, so the last visible position must be 20.
				if (scrollState == SCROLL_STATE_IDLE){
					if(view.getLastVisiblePosition() == view.getCount() - 1){
						 if (Database.GOODS_VIP_LIST != null && has_goods){
							 if (!start){
								 if(Database.GOODS_VIP_LIST.size() != 0){
									 // The id of the last loaded item is the paging cursor sent
									 // with action "DOWN". A null or empty id ends paging without
									 // a request.
									 if(Database.GOODS_VIP_LIST.get(Database.GOODS_VIP_LIST.size() - 1).get("id") != null && !Database.GOODS_VIP_LIST.get(Database.GOODS_VIP_LIST.size() - 1).get("id").equals("")){
										 start = true;
										 loading_lay.setVisibility(View.VISIBLE);
										 getVipGoodsList(Database.GOODS_VIP_LIST.get(Database.GOODS_VIP_LIST.size() - 1).get("id"), Constant.UID, "DOWN", null, null,false);
									 };
								 };
							 };
						 };
					};
				};
			}
        	
        });
        // The grid repeats the list's paging rule, but it has no footer, so its count equals the
        // number of goods; the loading_lay it shows sits in the list footer.
        this.mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE){
					if(view.getLastVisiblePosition() == view.getCount() - 1){
						 if (Database.GOODS_VIP_LIST != null && has_goods){
							 if (!start){
								 if(Database.GOODS_VIP_LIST.size() != 0){
									 if(Database.GOODS_VIP_LIST.get(Database.GOODS_VIP_LIST.size() - 1).get("id") != null && !Database.GOODS_VIP_LIST.get(Database.GOODS_VIP_LIST.size() - 1).get("id").equals("")){
										 start = true;
										 loading_lay.setVisibility(View.VISIBLE);
										 getVipGoodsList(Database.GOODS_VIP_LIST.get(Database.GOODS_VIP_LIST.size() - 1).get("id"), Constant.UID, "DOWN", null, null,false);
									 };
								 };
							 };
						 };
					};
				};
			}
        	
        });
	}
	/**
	 * Wraps id, uid and action as "param" under request "PEOBUY". The progress message, container
	 * and refresh flag are passed on to the task unchanged.
	 */
	public void getVipGoodsList(String id, String uid, final String action, final String progressMessage, final ViewGroup container, final boolean isRefresh){
		Map<String,String> params = new HashMap<String,String>();
		params.put("id", id);
		params.put("uid", uid);
		params.put("action", action);
		
		Map<String,Object> request = new HashMap<String,Object>();
		request.put("request", "PEOBUY");
		request.put("param", params);
		String json = JsonHelper.toJson(request);
		final GetVipGoodsListTask getVipListTask = new GetVipGoodsListTask(progressMessage, this.context, container, json, isRefresh);
		getVipListTask.execute(new TaskCallback(){
			@Override
			public void onFailed() {
				// Both pull views finish their header refresh whichever one triggered the load;
				// noGoods is shown and paging stops through has_goods.
				Toast.makeText(context, getResources().getString(R.id.gd_webView), Toast.LENGTH_SHORT).show();
				list_PullToRefreshView.onHeaderRefreshComplete();
				mGrid_PullToRefreshView.onHeaderRefreshComplete();
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.VISIBLE);
				has_goods = false;
				start = false;
			}
			@Override
			public void onSucceed() {
				list_PullToRefreshView.onHeaderRefreshComplete();
				mGrid_PullToRefreshView.onHeaderRefreshComplete();
				start = false;
				// Only code 1000 counts as data; any other code shows the empty text and stops
				// paging.
				if(getVipListTask.code == 1000){
					has_goods = true;
					noGoods.setVisibility(View.GONE);
					// The adapter is built once over Database.GOODS_VIP_LIST and set on both the
					// list and the grid, so switching modes needs no new adapter; later responses
					// only notify it.
					if(SDGoodsAdapter == null){
						SDGoodsAdapter = new SingleDoubleGoodsAdapter(context, Database.GOODS_VIP_LIST);
						purchase_listview.setAdapter(SDGoodsAdapter);
						mGridView.setAdapter(SDGoodsAdapter);
					}else{
						SDGoodsAdapter.notifyDataSetChanged();
					};
				}else{
					has_goods = false;
					noGoods.setVisibility(View.VISIBLE);
				};
				// The footer spinner is hidden on both branches so the next bottom scroll can show
				// it again.
				loading_lay.setVisibility(View.GONE);
			}});
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		// getActivity is used as the context for the task, the adapter and the toasts.
		this.context = this.getActivity();
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		//切换单排双排
		case com.mx.syvinia.R.id.right_single_double_row:
			ServiceDialog.ButtonClickZoomInAnimation(this.right_single_double_row,0.85F);
			// single_double false means single-row list mode; the first tap switches to the grid
			// (SHOW_GIRD), the next back to the list (SHOW_LIST).
			if(!this.single_double){
		       this.single_double = true;
		       this.single_double_row.setBackgroundResource(R.drawable.single_pic);
		       // Before the first successful load there is no adapter, so only the flag and the
		       // icon change and the visible pull view stays as it is.
		       if(SDGoodsAdapter != null){
	        	   SDGoodsAdapter.setShowType(SingleDoubleGoodsAdapter.SHOW_GIRD);
	        	   list_PullToRefreshView.setVisibility(View.GONE);
	        	   mGrid_PullToRefreshView.setVisibility(View.VISIBLE);
	           };
		    }else{
		    	this.single_double = false;
		    	this.single_double_row.setBackgroundResource(R.drawable.double_row_pic);
	        	if(SDGoodsAdapter != null){
	        	   SDGoodsAdapter.setShowType(SingleDoubleGoodsAdapter.SHOW_LIST);
	        	   list_PullToRefreshView.setVisibility(View.VISIBLE);
	        	   mGrid_PullToRefreshView.setVisibility(View.GONE);
	           };
		    };
		    // A notify is needed so rows are redrawn in the new show type.
		    if(SDGoodsAdapter != null){
	        	 SDGoodsAdapter.notifyDataSetChanged();
	        };
		break;
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The static list and the adapter are reset so that a recreated view starts empty and a
		// fresh adapter is bound to the new ListView and GridView.
		Database.GOODS_VIP_LIST = null;
		SDGoodsAdapter = null;
		this.view_purchase = inflater.inflate(R.layout.home_purchase_lay, null);
		this.view_loading_more = inflater.inflate(R.layout.loading_lay, null);
		this.InitVipGoodsPager();
		// Initial load: empty id and action request the first page; the progress message and the
		// root view are passed so the task can show its own loading state in this layout. The
		// refresh flag is false here, while header refresh passes true.
		this.getVipGoodsList("", Constant.UID, "", this.getResources().getString(R.id.search_clean_word), (ViewGroup)this.view_purchase, false);
		// A pull-down reloads from the first page with no progress message or container and
		// isRefresh true; the start guard ignores the pull while paging is running.
		this.list_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener(){
			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				if(!start){
					start = true;
					getVipGoodsList("", Constant.UID, "", "", null, true);
				};
			}
		});
		// The grid's pull-down behaves the same as the list's, so either visible mode can reload.
		this.mGrid_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener(){
			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				if(!start){
					start = true;
					getVipGoodsList("", Constant.UID, "", "", null, true);
				};
			}
		});
		// The toggle is wired here, after InitVipGoodsPager has found it.
		this.right_single_double_row.setOnClickListener(this);
		return this.view_purchase;
	}
	@Override
	public void onDestroyView(){
		super.onDestroyView();
	}
}
