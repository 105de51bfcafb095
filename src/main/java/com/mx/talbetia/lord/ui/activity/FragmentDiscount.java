/*
 * Loads two server goods lists page by page into a TabHost: the discount list ("DGLIST") always,
 * and the integral list ("JLIST") only when integral is set. Each request is a JSON map holding a
 * request name and an id/uid/action param map, and runs through a task. The task's callback ends
 * the header refresh, hides the footer loading row and shows or hides the empty label. oldStart
 * and integralStart mark a load in flight: the scroll and refresh paths set them before a request,
 * and both callbacks clear them. The integral views are built only when integral is true, so all
 * integral fields stay null otherwise.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.adapter.DoubleGoodsAdapter;
import com.mx.talbetia.lord.adapter.IntegralGoodsAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetIntegralGoodsListTask;
import com.mx.talbetia.lord.network.task.GetOldGoodsListTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.dalvera.R;

import java.util.HashMap;

/**
 * Hosts a discount goods list and, when the stored "JF" setting parses to 1000, a second integral
 * goods tab. Each list has its own footer view with a loading row and an empty-goods label.
 */
public class FragmentDiscount extends Fragment {
    /**
     * Filled in onAttach from getActivity and used for the tasks, toasts and adapters, so it is
     * null before the fragment is attached.
     */
    private Context context = null;
    /**
     * Set only in onCreateView, from the "JF" setting, and decides whether the integral tab, its
     * list and its requests exist at all.
     */
    private boolean integral = false;     //是否显示积分
    private View view_vip = null;
    private View view_vip_integral = null;  //积分
    private View view_vip_discount = null;  //折扣
    private View view_loading = null;       //加载更多
    private ListView integrallistview = null;  //积分要加载的listview
    private ListView old_doublelistview = null; //折扣要加载的listview

    private NewPullToRefreshView vip_PullToRefreshView = null;
    private NewPullToRefreshView integral_PullToRefreshView = null;

    private View home_integral_title = null;
    private LinearLayout old_loading_lay = null;
    private TextView old_noGoods = null;
    private LinearLayout integral_loading_lay = null;
    private TextView integral_noGoods = null;

    private IntegralGoodsAdapter integralGoodsAdapter = null;
    private DoubleGoodsAdapter doubleGoodsAdapter = null;
    private View discount_Tab = null;           //折扣
    private View integral_Tab = null;           //积分
    /**
     * Cleared when a discount response has a code other than 1000; while false, scrolling to the
     * end requests no further pages until a later response succeeds.
     */
    private boolean has_old_goods = true;       //底下加载的地方有没有商品
    /**
     * True while a discount request is in flight; it keeps the scroll listener and the
     * pull-to-refresh from starting a second one.
     */
    private boolean oldStart = false;
    private boolean has_integral_goods = true;  //底下加载的地方有没有商品
    private boolean integralStart = false;

    /**
     * Stores index in the argument bundle under "index"; no other shown code here reads it.
     */
    public static FragmentDiscount newInstance(int index) {
        FragmentDiscount f = new FragmentDiscount();

        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);

        return f;
    }

    /**
     * Fetches one page of integral goods. An empty id with an empty action asks for the first
     * page; the scroll listener passes the last item's id with action "DOWN" for the next page. A
     * code of 1000 counts as goods found, and any other code as no more goods.
     */
    public void getIntegralGoodsList(String id, String uid, String action, String progressMessage, ViewGroup loadingView, boolean isRefresh) {
        HashMap paramMap = new HashMap();
        paramMap.put("id", id);
        paramMap.put("uid", uid);
        paramMap.put("action", action);
        HashMap postData = new HashMap();
        postData.put("request", "JLIST");
        postData.put("param", paramMap);
        String paramStr = JsonHelper.toJson(postData);
        // Declared final so the callback can read task.code after the request finishes.
        final GetIntegralGoodsListTask task = new GetIntegralGoodsListTask(progressMessage, context, loadingView, paramStr, isRefresh);
        task.execute(new TaskCallback(){
            @Override
            public void onFailed() {
                // Failure leaves has_integral_goods as it was and clears integralStart, so
                // scrolling to the end again retries the same page.
                Toast.makeText(context, getResources().getString(R.id.gd_webView), Toast.LENGTH_SHORT).show();
                integral_PullToRefreshView.onHeaderRefreshComplete();
                integral_loading_lay.setVisibility(View.GONE);
                integral_noGoods.setVisibility(View.VISIBLE);
                integralStart = false;
            }

            @Override
            public void onSucceed() {
                integralStart = false;
                if (task.code == 1000){
                    has_integral_goods = true;
                    integral_noGoods.setVisibility(View.GONE);
                    // The adapter is created on the first successful response over
                    // Database.GOODS_INTEGRAL_LIST. Later successes only call
                    // notifyDataSetChanged, which relies on that static list having been updated
                    // in place.
                    if(integralGoodsAdapter == null){
                        integralGoodsAdapter = new IntegralGoodsAdapter(context, Database.GOODS_INTEGRAL_LIST, "5");
                        integrallistview.setAdapter(integralGoodsAdapter);
                    }else{
                        integralGoodsAdapter.notifyDataSetChanged();
                    }
                }else{
                    // A non-1000 code stops further scroll paging and shows the empty label in the
                    // footer.
                    has_integral_goods = false;
                    integral_noGoods.setVisibility(View.VISIBLE);
                }
                integral_PullToRefreshView.onHeaderRefreshComplete();
                integral_loading_lay.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same flow as getIntegralGoodsList, but it sends "DGLIST" and drives the discount list, its
     * footer, vip_PullToRefreshView, oldStart and has_old_goods.
     */
    public void getOldGoodsList(String id, String uid, String action, String progressMessage, ViewGroup loadingView, boolean isRefresh) {
        HashMap paramMap = new HashMap();
        paramMap.put("id", id);
        paramMap.put("uid", uid);
        paramMap.put("action", action);
        HashMap postData = new HashMap();
        postData.put("request", "DGLIST");
        postData.put("param", paramMap);
        String paramStr = JsonHelper.toJson(postData);
        final GetOldGoodsListTask task = new GetOldGoodsListTask(progressMessage, context, loadingView, paramStr, isRefresh);
        task.execute(new TaskCallback(){
            @Override
            public void onFailed() {
                Toast.makeText(context, getResources().getString(R.id.gd_webView), Toast.LENGTH_SHORT).show();
                vip_PullToRefreshView.onHeaderRefreshComplete();
                old_loading_lay.setVisibility(View.GONE);
                old_noGoods.setVisibility(View.VISIBLE);
                oldStart = false;
            }

            @Override
            public void onSucceed() {
                oldStart = false;
                // 1000 is the success code. The adapter is built once, and later pages reuse it
                // through notifyDataSetChanged.
                if (task.code == 1000){
                    has_old_goods = true;
                    old_noGoods.setVisibility(View.GONE);
                    if(doubleGoodsAdapter == null){
                        doubleGoodsAdapter = new DoubleGoodsAdapter(context, Database.GOODS_OLD_LIST);
                        old_doublelistview.setAdapter(doubleGoodsAdapter);
                    }else{
                        doubleGoodsAdapter.notifyDataSetChanged();
                    }
                }else{
                    has_old_goods = false;
                    old_noGoods.setVisibility(View.VISIBLE);
                }
                vip_PullToRefreshView.onHeaderRefreshComplete();
                old_loading_lay.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The Activity parameter is unused; the context comes from getActivity, which returns the
        // same attached activity at this point.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        /**********************数据初始化**********************/
        Database.GOODS_OLD_LIST = null;
        // The static lists and both adapters are reset along with GOODS_OLD_LIST, so a recreated
        // view starts from the first page and builds new adapters bound to its new ListViews.
        Database.GOODS_INTEGRAL_LIST = null;
        doubleGoodsAdapter = null;
        integralGoodsAdapter = null;
        // Defaults to "", which leaves integral false.
        String integral_ico = PreferenceHelper.getMyPreference().getSetting().getString("JF", "");
        if( integral_ico != null){
            if(!integral_ico.equals("")){
                // A non-numeric setting makes Double.valueOf throw NumberFormatException here,
                // which aborts onCreateView.
                double old_ico_double = Double.valueOf(integral_ico);
                // The cast truncates the value. For example, "1000.9" becomes 1000 and enables the
                // tab, while "999.9" becomes 999 and does not.
                if((int)old_ico_double == 1000){
                    integral = true;
                }
            }
        }
        /**********************加载更多**********************/
        view_loading = inflater.inflate(R.layout.loading_lay, null);
        // This footer view belongs to the discount list; the integral list gets its own inflated
        // copy below, so the two loading rows and empty labels never share a view.
        old_loading_lay = (LinearLayout)view_loading.findViewById(R.string.call_service_failure);
        old_noGoods = (TextView)view_loading.findViewById(R.string.order_dialog_message);
        /**********************初始化积分、折扣**********************/
        view_vip = inflater.inflate(R.layout.home_discount_lay, null);
        TabHost tabHost = (TabHost)view_vip.findViewById(R.string.not_provide);
        // setup() must run before addTab when the TabHost is not hosted by a TabActivity; without
        // it, addTab throws.
        tabHost.setup();
        discount_Tab = LayoutInflater.from(context).inflate(R.layout.tabhost_title, null);
        TextView discount_Tab_label = (TextView)discount_Tab.findViewById(com.mx.syvinia.R.id.tab_label);
        discount_Tab_label.setText(getResources().getString(R.id.line_title));

        integral_Tab = LayoutInflater.from(context).inflate(R.layout.tabhost_title, null);
        TextView integral_Tab_label = (TextView)integral_Tab.findViewById(com.mx.syvinia.R.id.tab_label);
        integral_Tab_label.setText(getResources().getString(R.id.kefu));

        // Inflated straight into the tab content container, so setContent can find the content
        // view by its id.
        view_vip_discount = inflater.inflate(R.layout.home_discount2, tabHost.getTabContentView());
        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(discount_Tab).setContent(R.string.to_redeem));
        if(integral){
            view_vip_integral = inflater.inflate(R.layout.home_integral, tabHost.getTabContentView());
            tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(integral_Tab).setContent(R.string.submit));
        }else{
            // With only one tab, the discount label gets font_color instead.
            discount_Tab_label.setTextColor(getResources().getColor(R.color.font_color));
        }
        /**********************初始化折扣**********************/
        old_doublelistview = (ListView)view_vip_discount.findViewById(R.string.immediately_change);
        // Both lookups go through view_vip_discount, which is the tab content container returned
        // by inflate with a root, not the inflated child itself.
        vip_PullToRefreshView = (NewPullToRefreshView)view_vip_discount.findViewById(R.string.the_integral);
        /**********************初始化积分**********************/
        if(integral){
            /**********************积分之点击兑换积分**********************/
            home_integral_title = (RelativeLayout)view_vip_integral.findViewById(R.string.cannot_be_empty);
            home_integral_title.setVisibility(View.GONE);
            integral_PullToRefreshView = (NewPullToRefreshView)view_vip_integral.findViewById(R.string.consulting_is_submitted);
            integrallistview = (ListView)view_vip_integral.findViewById(R.string.toast_reminder_colourful9);
            View view_integral_loading = inflater.inflate(R.layout.loading_lay, null);
            integral_loading_lay = (LinearLayout)view_integral_loading.findViewById(R.string.call_service_failure);
            integral_noGoods = (TextView)view_integral_loading.findViewById(R.string.order_dialog_message);
            // The footer is added before any adapter is set, which ListView requires on older
            // platform versions.
            integrallistview.addFooterView(view_integral_loading);
            /**********************积分加载更多**********************/
            integrallistview.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // The next page loads only when all of these hold: scrolling stopped at the
                    // last row, the list is non-empty, the last item has a non-empty id, more
                    // goods are expected and no load is running. getCount includes the footer, so
                    // with 20 items the count is 21, and the trigger is the footer at position 20
                    // being visible.
                    if (scrollState == SCROLL_STATE_IDLE) {
                        if (view.getLastVisiblePosition() == (view.getCount() - 1)){
                            if(Database.GOODS_INTEGRAL_LIST != null){
                                if(has_integral_goods == true){
                                    if(!integralStart){
                                        if(Database.GOODS_INTEGRAL_LIST.size() != 0){
                                            if(Database.GOODS_INTEGRAL_LIST.get(Database.GOODS_INTEGRAL_LIST.size()-1).get("id") != null){
                                                if(!Database.GOODS_INTEGRAL_LIST.get(Database.GOODS_INTEGRAL_LIST.size()-1).get("id").equals("")){
                                                    integralStart = true;
                                                    integral_loading_lay.setVisibility(View.VISIBLE);
                                                    // Scrolls 90 px over 500 ms so the loading row just
                                                    // made visible comes into view.
                                                    integrallistview.smoothScrollBy(90, 500);
                                                    // Passes no progress message and no loading view, so
                                                    // only the footer row shows progress during paging.
                                                    getIntegralGoodsList(Database.GOODS_INTEGRAL_LIST.get(Database.GOODS_INTEGRAL_LIST.size() - 1).get("id").toString(), Constant.UID, "DOWN", null, null, false);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
        }
        /**********************折扣加载更多**********************/
        old_doublelistview.addFooterView(view_loading);
        old_doublelistview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Same paging rule as the integral list, applied to Database.GOODS_OLD_LIST
                    // and the discount footer.
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)){
                        if(Database.GOODS_OLD_LIST != null){
                            if(has_old_goods == true){
                                if(!oldStart){
                                    if(Database.GOODS_OLD_LIST.size() != 0){
                                        if(Database.GOODS_OLD_LIST.get(Database.GOODS_OLD_LIST.size()-1).get("id") != null){
                                            if(!Database.GOODS_OLD_LIST.get(Database.GOODS_OLD_LIST.size()-1).get("id").equals("")){
                                                // The flag is set before the request starts; both
                                                // callbacks clear it.
                                                oldStart = true;
                                                old_loading_lay.setVisibility(View.VISIBLE);
                                                old_doublelistview.smoothScrollBy(90, 500);
                                                getOldGoodsList(Database.GOODS_OLD_LIST.get(Database.GOODS_OLD_LIST.size() - 1).get("id"), Constant.UID, "DOWN", null, null, false);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // The first load passes the content view as the loading view, and the progress message
        // comes from a resource string. Refreshes pass an empty message, a null loading view and
        // isRefresh true.
        getOldGoodsList("", Constant.UID, "", getResources().getString(R.id.search_clean_word), (ViewGroup)view_vip_discount, false);
        // A pull is ignored while any discount load is running; otherwise the flag is set before
        // the request.
        vip_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(NewPullToRefreshView view) {
                if(oldStart == false){
                    oldStart = true;
                    getOldGoodsList("", Constant.UID, "", "", null, true);
                }
            }
        });
        if(integral){
            // The first integral page uses the same progress message and passes the integral tab
            // content as the loading view.
            getIntegralGoodsList("", Constant.UID, "", getResources().getString(R.id.search_clean_word), (ViewGroup)view_vip_integral, false);
            integral_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
                @Override
                public void onHeaderRefresh(NewPullToRefreshView view) {
                    // Requests the first integral page again, with an empty id and action.
                    getIntegralGoodsList("", Constant.UID, "", "", null, true);
                }
            });
        }
        // Returns the inflated root holding the TabHost; the list views and footers built above
        // are all reached through it.
        return view_vip;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
