/*
 * Shows the signed-in user's orders in a swipe-menu list and loads them from the server a page at
 * a time. onStart clears the shared Database.ORDER_LIST and all paging flags, then asks for the
 * first page with an empty id and action. Scrolling to the footer asks for the next page after the
 * last loaded oid. After a successful load, the adapter is bound to Database.ORDER_LIST. Swiping a
 * row deletes it or opens it, chosen by its mstatus, and tapping a row opens its detail screen.
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.adapter.MyOrderAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.UnNetWork;
import com.mx.talbetia.lord.common.util.swipemenulistview.SwipeMenu;
import com.mx.talbetia.lord.common.util.swipemenulistview.SwipeMenuCreator;
import com.mx.talbetia.lord.common.util.swipemenulistview.SwipeMenuItem;
import com.mx.talbetia.lord.common.util.swipemenulistview.SwipeMenuListView;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.orderTask.CancelOrderTask;
import com.mx.talbetia.lord.network.task.orderTask.GetOrderListTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.dalvera.R;

import java.util.HashMap;

/**
 * 当前页面显示 我的订单 列表
 */
public class MyOrderActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout left_return_btn;
    private TextView the_title;
    private SwipeMenuListView my_order_listview;


    //当前 listView 的 底层显示加载动画  布局
    private View view_loading;
    //底层 loading 布局 包含的 线性布局
    private LinearLayout loading_lay;
    //底层 loading 布局 包含的 textView 文本框
    private TextView noGoods;

    //用来显示当前是否还有订单可以拿的连接
    private boolean has_orders = true;

    /**
     * Created on the first successful load and set back to null in onStart, so a non-null adapter
     * means the list view is already bound to the current Database.ORDER_LIST.
     */
    private MyOrderAdapter adapter;

    //顶部 颜色渲染控件
    private View top;

    /**
     * Made visible only when a load finishes with Database.ORDER_LIST null or empty, and hidden
     * again in onStart.
     */
    private Button no_order;

    /**
     * Called once from onCreate after setContentView. onStart runs after onCreate and uses
     * loading_lay, noGoods and no_order, so these views must already be looked up here.
     */
    private void initview() {
        //顶部切换颜色控件
        top = findViewById(R.string.dialog_message2);
        // The header takes its color from the static HomeActivity.TITLE_COLOR, so it matches
        // whatever value that field holds when this screen is built.
        top.setBackgroundColor(HomeActivity.TITLE_COLOR);

        //设置点击监听
        left_return_btn = (RelativeLayout) findViewById(cn.sharesdk.R.string.yixin_client_inavailable);
        the_title = (TextView) findViewById(com.mx.syvinia.R.id.the_title);
        the_title.setText(getResources().getString(R.id.single_integral_price));
        no_order = (Button) findViewById(com.mx.syvinia.R.id.no_order);

        left_return_btn.setOnClickListener(this);

        //初始化 listview  的尾布局
        view_loading = getLayoutInflater().inflate(R.layout.loading_lay, null);
        loading_lay = (LinearLayout) view_loading.findViewById(R.string.call_service_failure);
        noGoods = (TextView) view_loading.findViewById(R.string.order_dialog_message);

        my_order_listview = (SwipeMenuListView) findViewById(com.mx.syvinia.R.id.my_order_listview);
        // The footer is added here, before getOrderList ever calls setAdapter. Older Android
        // versions throw if a footer is added after an adapter is set.
        my_order_listview.addFooterView(view_loading);

        //当 listView 滑动到最底部的时候  继续获取消息，然后刷新界面，显示在页面上
        my_order_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount() includes the footer, so this fires only when the footer itself is
                // visible and scrolling has stopped. For example, with 10 orders the count is 11
                // and the check needs the last visible position to be 10.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1)) {

                    // orderStart blocks a second request while one is still running. has_orders
                    // stays false after a 1001 reply or a failure, so paging stops until onStart
                    // resets it.
                    if (Database.ORDER_LIST != null && has_orders && orderStart == false) {
                        orderStart = true;
                        loading_lay.setVisibility(View.VISIBLE);
                        // The next page is keyed on the last loaded order, so this skips the
                        // request when the list is empty or its last entry is null or has no
                        // fields.
                        if (Database.ORDER_LIST.size() != 0 && Database.ORDER_LIST.get(Database.ORDER_LIST.size() - 1) != null && Database.ORDER_LIST.get(Database.ORDER_LIST.size() - 1).size() != 0 && !Database.ORDER_LIST.get(Database.ORDER_LIST.size() - 1).equals("")) {
                            // Sends the last order's oid as the cursor with action "DOWN". For
                            // example, if the last row's oid is 57, the server is asked for orders
                            // after 57.
                            getOrderList(Database.ORDER_LIST.get(Database.ORDER_LIST.size() - 1).get("oid").toString(), Constant.UID, "DOWN");
                        }
                    }
                }
            }


            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

        // Swipe actions depend on each row's view type. Type 0 gets one red item with a delete
        // icon, type 1 gets one grey "Open" text item, and any other type gets no items.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                switch (menu.getViewType()) {
                    case 0:
                        createMenu2(menu);
                        break;
                    case 1:
                        createMenu1(menu);
                        break;
                }
            }

            private void createMenu1(SwipeMenu menu) {
                SwipeMenuItem item1 = new SwipeMenuItem(getApplicationContext());
                item1.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
                // Converted from dp so the button keeps the same physical width on any screen. For
                // example, 90 dp at density 2.0 gives 180 px.
                item1.setWidth(dp2px(90));
                item1.setTitle("Open");
                item1.setTitleSize(18);
                item1.setTitleColor(Color.WHITE);
                menu.addMenuItem(item1);

            }

            private void createMenu2(SwipeMenu menu) {
                SwipeMenuItem item2 = new SwipeMenuItem(getApplicationContext());
                item2.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                item2.setWidth(dp2px(90));
                item2.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(item2);
            }
        };

        // set creator
        my_order_listview.setMenuCreator(creator);
        my_order_listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The action follows the row's mstatus, not which menu item was tapped, since
                // index is not read. "1" or "2" opens the detail screen. "0", a missing mstatus,
                // or any other value falls to the final branch and deletes.
                if (Database.ORDER_LIST != null && Database.ORDER_LIST.size() != 0 && Database.ORDER_LIST.get(position).get("mstatus") != null && Database.ORDER_LIST.get(position).get("mstatus").equals("0")) {
                    delete(position);
                } else if (Database.ORDER_LIST != null && Database.ORDER_LIST.size() != 0 && Database.ORDER_LIST.get(position).get("mstatus") != null && Database.ORDER_LIST.get(position).get("mstatus").equals("1")) {
                    open(position);
                } else if (Database.ORDER_LIST != null && Database.ORDER_LIST.size() != 0 && Database.ORDER_LIST.get(position).get("mstatus") != null && Database.ORDER_LIST.get(position).get("mstatus").equals("2")) {
                    open(position);
                } else {
                    delete(position);
                }
            }
        });


        my_order_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                ServiceDialog.ButtonClickZoomInAnimation(view, 0.95f);
                // position also counts the footer, so the size check keeps a tap on the loading
                // footer from opening anything. Rows with no oid, or an empty one, are ignored
                // too.
                if (Database.ORDER_LIST != null && position < Database.ORDER_LIST.size() && Database.ORDER_LIST.get(position).get("oid") != null && !Database.ORDER_LIST.get(position).get("oid").equals("")) {
                    open(position);
                }
            }
        });
    }

    /**
     * 删除订单
     */
    private void delete(final int position) {

        // Builds the DELORD request for the row at position. The request carries the token, uid
        // and the row's ocode, or an empty order_code when the row has none.
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("token", Database.USER_MAP.get("token"));
        param.put("uid", Constant.UID);
        if (Database.ORDER_LIST != null && Database.ORDER_LIST.size() != 0 && Database.ORDER_LIST.get(position).get("ocode") != null && !Database.ORDER_LIST.get(position).get("ocode").equals("")) {
            param.put("order_code", Database.ORDER_LIST.get(position).get("ocode").toString());
        } else {
            param.put("order_code", "");
        }


        HashMap<String, Object> base = new HashMap<String, Object>();
        base.put("request", "DELORD");
        base.put("param", param);

        // The request body has the shape {"request":"DELORD","param":{token,uid,order_code}}.
        String string = JsonHelper.toJson(base);
        final CancelOrderTask deleteOrderTask = new CancelOrderTask(getResources().getString(R.id.the_content), MyOrderActivity.this, null, string, "3");
        deleteOrderTask.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                // Only code 1000 counts as success. The row at the position captured at swipe time
                // is then removed from the shared list and the adapter is told to redraw. Any
                // other code, or a task failure, only shows a failure toast.
                if (deleteOrderTask.code == 1000) {
                    Database.ORDER_LIST.remove(position);
                    adapter.notifyDataSetChanged();
                    Toast.makeText(MyOrderActivity.this, getResources().getString(R.id.radioGroup), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MyOrderActivity.this, getResources().getString(R.id.quick_lay), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailed() {
                Toast.makeText(MyOrderActivity.this, getResources().getString(R.id.quick_lay), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Passes the row's oid, via toString, as the "oid" extra to MyOrderDetailActivity, so the row
     * at position must have an oid.
     */
    private void open(int position) {
        Intent intent = new Intent(MyOrderActivity.this, MyOrderDetailActivity.class);
        intent.putExtra("oid", Database.ORDER_LIST.get(position).get("oid").toString());
        startActivity(intent);
    }

    //当前加载动画是否开启的 标志位
    private boolean orderStart = false;

    /**
     * 获取订单列表，支持分页继续加载
     *
     * @param oid 当前页面加载起始点，在数据库中的存储配置ID
     */
    public void getOrderList(String oid, String uid, String action) {
        // Builds the UOL request with the paging cursor in id and the direction in action. onStart
        // sends empty strings for both to get the first page, and the scroll listener sends the
        // last oid with "DOWN".
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("token", Database.USER_MAP.get("token"));
        param.put("uid", Constant.UID);
        param.put("id", oid);
        param.put("action", action);
        HashMap<String, Object> base = new HashMap<String, Object>();
        base.put("request", "UOL");
        base.put("param", param);
        String string = JsonHelper.toJson(base);
        final GetOrderListTask orderListTask = new GetOrderListTask("", MyOrderActivity.this, (ViewGroup) findViewById(R.string.dialog_message), string);
        orderListTask.execute(new TaskCallback() {

            @Override
            public void onSucceed() {
                // Cleared before the result code is checked, so another page can be requested
                // whatever the outcome.
                orderStart = false;
                // On 1000, the first success creates the adapter over Database.ORDER_LIST and
                // later ones only notify it. On 1001, there are no more orders, so paging stops
                // and the footer's no-more text is shown.
                if (orderListTask.code == 1000) {
                    if (adapter == null) {
                        adapter = new MyOrderAdapter(MyOrderActivity.this, Database.ORDER_LIST);
                        my_order_listview.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else if (orderListTask.code == 1001) {
                    has_orders = false;
                    noGoods.setVisibility(View.VISIBLE);
                }
                // Checked for every result code, so an empty first page shows the no-order button
                // even when the code was 1000.
                if (Database.ORDER_LIST == null || Database.ORDER_LIST.size() == 0) {
                    no_order.setVisibility(View.VISIBLE);
                }
                loading_lay.setVisibility(View.GONE);
            }

            @Override
            public void onFailed() {
                // A failure stops paging the same way a 1001 reply does, until the next onStart
                // resets has_orders.
                has_orders = false;
                orderStart = false;
                noGoods.setVisibility(View.VISIBLE);
                loading_lay.setVisibility(View.GONE);
                new UnNetWork()
                        .setNetWorkParameter(null,
                                R.string.dialog_message, Database.ORDER_LIST, 1);
                Toast.makeText(MyOrderActivity.this, getResources().getString(R.id.gd_webView), Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Every onStart drops the shared list and the adapter and resets all flags. So coming back
        // from the detail screen reloads from the first page instead of keeping the old rows.
        Database.ORDER_LIST = null;
        adapter = null;
        has_orders = true;
        orderStart = false;
        loading_lay.setVisibility(View.GONE);
        noGoods.setVisibility(View.GONE);
        no_order.setVisibility(View.GONE);
        getOrderList("", Constant.UID, "");
    }

    /**
     * dp转px
     */
    private int dp2px(int dp) {
        // Uses the display density and truncates the result to an int. For example, 90 dp at
        // density 1.5 gives 135 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled here, and it plays the shrink animation before finishing
        // the screen.
        switch (v.getId()) {
            case cn.sharesdk.R.string.yixin_client_inavailable:
                ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initview, because every findViewById there looks up views
        // in it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order_layout);
        initview();
    }
}
