/*
 * Shows a paged list of activities that loads in batches from the server and fills the shared
 * Database.EVENT_LIST, which both the adapter and the scroll check read. onCreate clears that
 * list, builds the views and makes the first request. Scrolling to the footer asks for the next
 * page, using the last item's id as a cursor, and a pull-down asks for a full refresh. Every
 * request goes through getEventList, whose callbacks rebuild or refresh the adapter and reset the
 * shared flags.
 */
package com.mx.talbetia.lord.ui.activity;

import android.os.Bundle;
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
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetEventListTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.dalvera.R;

import java.util.HashMap;

/**
 * 积分商城-活动列表
 */
public class EventListActivity extends BaseActivity implements View.OnClickListener {


    private View top ;	    //头部标题栏
    private RelativeLayout left_return_btn ;
    private TextView the_title ;

    private ListView event_listView ;           //活动列表
    private EventAdapter eventAdapter ;         //活动适配器
    private LinearLayout event_loading_lay ;    //加载布局
    private TextView event_noGoods ;            //无内容

    private NewPullToRefreshView home_event_refresh_view ; //下拉刷新
    private View view_event_loading_more ;      //加载更多View
    /**
     * Guards against overlapping requests: scroll and pull-down set it before calling
     * getEventList, and both callbacks clear it.
     */
    private boolean eventStart = false ;        //是否在加载
    /**
     * Cleared when a request fails or returns a non-1000 code, which stops further bottom-of-list
     * paging until a later request succeeds.
     */
    private boolean hasevent_goods = true ;     //活动列表是否有商品


    /**初始化布局
     *
     */
    private void initview(){
        top = findViewById(R.string.the_price) ;
        top.setBackgroundColor(HomeActivity.TITLE_COLOR) ;
        left_return_btn = (RelativeLayout) findViewById(cn.sharesdk.R.string.yixin_client_inavailable) ;
        the_title = (TextView)findViewById(com.mx.syvinia.R.id.the_title);
        the_title.setText(getResources().getString(R.id.the_integral_price));
        left_return_btn.setOnClickListener(this);

        //加载更多view
        view_event_loading_more = getLayoutInflater().inflate(R.layout.loading_lay, null);
        //加载更多loading
        event_loading_lay=(LinearLayout)view_event_loading_more.findViewById(R.string.call_service_failure);
        //无精彩活动提示文字
        event_noGoods = (TextView)view_event_loading_more.findViewById(R.string.order_dialog_message);
        event_noGoods.setText(getResources().getString(R.id.game_name));

        //初始化控件
        home_event_refresh_view = (NewPullToRefreshView)findViewById(R.string.to_call);
        event_listView = (ListView)findViewById(R.string.the_map);
        event_listView.addFooterView(view_event_loading_more);

        //滚动事件
        event_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes the footer, so the last visible position equals getCount()-1
                // only when the footer is on screen. Paging also needs an idle scroll, no request
                // in flight, a non-empty list and a non-empty "id" on the last item, because that
                // id is sent as the cursor with action "DOWN".
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount()-1
                        && Database.EVENT_LIST != null
                        && hasevent_goods
                        && !eventStart
                        && Database.EVENT_LIST.size() != 0
                        && Database.EVENT_LIST.get(Database.EVENT_LIST.size()-1).get("id") != null
                        && !Database.EVENT_LIST.get(Database.EVENT_LIST.size()-1).get("id").equals("")){
                    eventStart = true ;
                    event_loading_lay.setVisibility(View.VISIBLE);
                    getEventList(Database.EVENT_LIST.get(Database.EVENT_LIST.size()-1).get("id").toString(), Constant.UID, null, "DOWN", null,false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        //下拉刷新监听
        home_event_refresh_view.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(NewPullToRefreshView view) {
                if (!eventStart) {
                    eventStart = true;
                    // A refresh sends an empty id and action, passes no progress parent, and has
                    // state true.
                    getEventList("", Constant.UID, "", "", null, true);
                }
            }
        });

    }


    /**获取活动列表
     *
     */
    public void getEventList(String id, String uid, String values, String action, final ViewGroup parent, boolean state){
        //参数集合
        HashMap submit_user_data = new HashMap();
        // The body is {"request":"ACTIVITY","param":{"id","uid","action"}}; values, parent and
        // state go only to the task.
        submit_user_data.put("id", id);
        submit_user_data.put("uid", uid);
        submit_user_data.put("action", action);

        HashMap data = new HashMap();
        data.put("request", "ACTIVITY");
        data.put("param", submit_user_data);
        final String getDataToJson = JsonHelper.toJson(data);

        final GetEventListTask task = new GetEventListTask(values, EventListActivity.this, parent, getDataToJson, state);
        task.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                home_event_refresh_view.onHeaderRefreshComplete();
                // 1000 is the only success code; on any other code paging stops and the no-content
                // text in the footer is shown.
                if (task.code == 1000){     //获取数据成功
                    hasevent_goods = true ;
                    event_noGoods.setVisibility(View.GONE);
                    // The adapter is built once on the Database.EVENT_LIST reference held at that
                    // moment; later pages only call notifyDataSetChanged on it.
                    if (eventAdapter == null){
                        eventAdapter = new EventAdapter(EventListActivity.this, Database.EVENT_LIST);
                        event_listView.setAdapter(eventAdapter);
                    }else{
                        eventAdapter.notifyDataSetChanged();
                    }
                }else{
                    hasevent_goods = false ;
                    event_noGoods.setVisibility(View.VISIBLE);
                }
                // Reset after either branch, so the next scroll or pull can start a request.
                eventStart = false ;
                event_loading_lay.setVisibility(View.GONE);
            }

            @Override
            public void onFailed() {
                // The header spinner is ended on failure too, otherwise the pull-down view would
                // stay in its refreshing state.
                home_event_refresh_view.onHeaderRefreshComplete();
                Toast.makeText(EventListActivity.this,getResources().getString(R.id.gd_webView), Toast.LENGTH_SHORT).show();
                // The no-content text keeps its current visibility here, but paging is blocked
                // until a pull-down refresh succeeds.
                hasevent_goods = false ;
                eventStart = false ;
                event_loading_lay.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case cn.sharesdk.R.string.yixin_client_inavailable:     //返回
                ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75F);
                finish();
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_event);
        // Clearing the shared list first keeps a list left from an earlier screen from being shown
        // or used as the paging cursor.
        Database.EVENT_LIST = null ;     //全部置为空
        initview() ;
        // The first load passes the title bar as parent and state false, unlike a pull-down
        // refresh.
        getEventList("", Constant.UID, null, "", (ViewGroup)top, false);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

}
