/*
 * Shows the event list returned by the "ACTIVITY" request in a pull-to-refresh ListView and loads
 * further pages when scrolling reaches the footer. onCreateView clears Database.EVENT_LIST and the
 * adapter, inflates the layouts, wires the views through InitEventViewPager, starts the first
 * load, then installs the refresh listener. eventStart marks a request in flight and
 * hasevent_goods whether more pages are expected; getEventList's callbacks update both. After
 * every response, success or failure, the callbacks pass view_event and the list to UnNetWork.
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
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.adapter.EventAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.UnNetWork;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetEventListTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.dalvera.R;

import java.util.HashMap;

public class FragmentEvent extends Fragment {
    private Context context = null;
    private View view_event = null;   //动态显示的视图
    private View view_event_loading_more = null;  //加载更多界面
    private TextView event_noGoods = null;
    private LinearLayout event_loading_lay = null;
    private EventAdapter eventAdapter = null;
    private RelativeLayout left_return_btn = null;
    private TextView the_title = null;
    private TextView title_name = null;
    private NewPullToRefreshView home_event_refresh_view = null;
    private ListView event_listView = null;

    /**
     * True from the start of a scroll or refresh load until its callback runs; it blocks
     * overlapping requests.
     */
    private boolean eventStart = false;
    /**
     * Both a failure and a non-1000 code set this false, which stops scroll paging until a later
     * successful response sets it back.
     */
    private boolean hasevent_goods = true;
    /**
     * Created lazily on the first getEventList call and reused for every later response.
     */
    private UnNetWork netWork = null;

    /**
     * Needs view_event and view_event_loading_more to be inflated first, since every lookup goes
     * through them. It hides the return button and the_title and shows title_name with the event
     * heading instead.
     */
    private void InitEventViewPager(){
        /**********************初始化“加载更多”**********************/
        event_loading_lay = (LinearLayout)view_event_loading_more.findViewById(R.string.call_service_failure);
        event_noGoods = (TextView)view_event_loading_more.findViewById(R.string.order_dialog_message);
        event_noGoods.setText(getResources().getString(R.id.game_name));
        /**********************设置标题栏**********************/
        left_return_btn = (RelativeLayout)view_event.findViewById(cn.sharesdk.R.string.yixin_client_inavailable);
        left_return_btn.setVisibility(View.GONE);
        the_title = (TextView)view_event.findViewById(com.mx.syvinia.R.id.the_title);
        the_title.setVisibility(View.GONE);
        title_name = (TextView)view_event.findViewById(com.mx.syvinia.R.id.title_name);
        title_name.setVisibility(View.VISIBLE);
        title_name.setText(getResources().getString(R.id.the_integral_price));
        home_event_refresh_view = (NewPullToRefreshView)view_event.findViewById(R.string.to_call);
        event_listView = (ListView)view_event.findViewById(R.string.the_map);
        // The footer is added before the adapter is set, and it holds both the loading row and the
        // empty label.
        event_listView.addFooterView(view_event_loading_more);
        event_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page loads only when scrolling stops on the last row (the footer), the
                // list is non-empty, its last item has a non-empty id, more events are expected
                // and no load is running.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)){
                        if(Database.EVENT_LIST != null){
                            if(hasevent_goods == true){
                                if(!eventStart){
                                    if(Database.EVENT_LIST.size() != 0){
                                        if(Database.EVENT_LIST.get(Database.EVENT_LIST.size()-1).get("id") != null){
                                            if(!Database.EVENT_LIST.get(Database.EVENT_LIST.size()-1).get("id").equals("")){
                                                eventStart = true;
                                                event_loading_lay.setVisibility(View.VISIBLE);
                                                // The argument order here puts progressMessage third
                                                // and action fourth, so null is the message and
                                                // "DOWN" is the action.
                                                getEventList(Database.EVENT_LIST.get(Database.EVENT_LIST.size() - 1).get("id").toString(), Constant.UID, null, "DOWN", null, false);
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
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public static FragmentEvent newInstance(int index) {
        FragmentEvent f = new FragmentEvent();

        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);

        return f;
    }

    /**********************网络请求活动**********************/
    public void getEventList(String id, String uid, String progressMessage, String action, ViewGroup loadingView, boolean isRefresh) {
        // Built on first use so both callbacks can call it.
        if(netWork == null){
            netWork = new UnNetWork();
        }
        HashMap paramMap = new HashMap();
        paramMap.put("id", id);
        paramMap.put("uid", uid);
        paramMap.put("action", action);
        HashMap postData = new HashMap();
        postData.put("request", "ACTIVITY");
        postData.put("param", paramMap);
        String paramStr = JsonHelper.toJson(postData);
        // The third argument is the task's progress message. The first load passes a resource
        // string and a refresh passes "".
        final GetEventListTask task = new GetEventListTask(progressMessage, context, loadingView, paramStr, isRefresh);
        task.execute(new TaskCallback() {
            @Override
            public void onFailed() {
                home_event_refresh_view.onHeaderRefreshComplete();
                Toast.makeText(context, getResources().getString(R.id.gd_webView), Toast.LENGTH_SHORT).show();
                // Unlike a failure in the discount screen, a failure here also stops scroll
                // paging. Only a pull-to-refresh, which ignores hasevent_goods, can restore it.
                hasevent_goods = false;
                eventStart = false;
                event_loading_lay.setVisibility(View.GONE);
                event_noGoods.setVisibility(View.VISIBLE);
                // Called with the same arguments on both paths, so the view and the current list
                // are handed over after every response.
                netWork.setNetWorkParameter(view_event, R.string.the_price, Database.EVENT_LIST, 1);
            }

            @Override
            public void onSucceed() {
                home_event_refresh_view.onHeaderRefreshComplete();
                if (task.code == 1000){
                    hasevent_goods = true;
                    event_noGoods.setVisibility(View.GONE);
                    // The adapter is built on the first success over Database.EVENT_LIST, and
                    // later pages only notify it of the change.
                    if(eventAdapter == null){
                        eventAdapter = new EventAdapter(context, Database.EVENT_LIST);
                        event_listView.setAdapter(eventAdapter);
                    }else{
                        eventAdapter.notifyDataSetChanged();
                        // Scrolls 90 px over 500 ms only when a later page arrives, not on the
                        // first load.
                        event_listView.smoothScrollBy(90, 500);
                    }
                }else{
                    hasevent_goods = false;
                    event_noGoods.setVisibility(View.VISIBLE);
                }
                // Cleared after the adapter update, so a scroll event cannot start another load
                // before this page is shown.
                eventStart = false;
                event_loading_lay.setVisibility(View.GONE);
                netWork.setNetWorkParameter(view_event, R.string.the_price, Database.EVENT_LIST, 1);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        /**********************数据初始化**********************/
        Database.EVENT_LIST = null;
        // Resets the static list and the adapter so a recreated view builds a new adapter for its
        // new ListView.
        eventAdapter = null;
        view_event = inflater.inflate(R.layout.home_event, null);
        view_event_loading_more = inflater.inflate(R.layout.loading_lay, null);
        InitEventViewPager();
        // The first load shows a progress message and uses the whole view as the loading view; a
        // refresh passes "", null and isRefresh true instead.
        getEventList("", Constant.UID, getResources().getString(R.id.search_clean_word), "", (ViewGroup)view_event, false);
        home_event_refresh_view.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(NewPullToRefreshView view) {
                // A pull is ignored while any load is running; otherwise the flag is set before
                // the request starts.
                if(!eventStart){
                    eventStart = true;
                    getEventList("", Constant.UID, "", "", null, true);
                }
            }
        });
        return view_event;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
