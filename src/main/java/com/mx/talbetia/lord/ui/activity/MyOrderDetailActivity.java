/*
 * Shows the details of one order, whose id comes from the "oid" intent extra, and lets the user
 * confirm receipt, cancel the order, pay online through the Alipay wrapper, or open order
 * tracking. onCreate inflates the layout, binds the views in initview, then calls
 * getordermessagetask to send a "UOI" request. That request's success callback fills order_map,
 * address_map and goods_list, renders every field, works out the prices and decides which buttons
 * show. The click handlers read those same fields, and payway is assigned only inside that
 * callback, so the actions depend on the fetch having finished. After a payment, mHandler receives
 * the SDK result string, reports it to the server through payWayTask and closes the screen.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.adapter.OrderDetailAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.orderTask.CancelOrderTask;
import com.mx.talbetia.lord.network.task.orderTask.GetOrderMessageTask;
import com.mx.talbetia.lord.network.task.orderTask.PayWayTask;
import com.mx.talbetia.lord.ui.dialog.PopupWindowOrderTracking;
import com.mx.talbetia.lord.ui.view.CustomDialogNoTitle;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.alipay.Pay;
import com.mx.talbetia.sdk.alipay.PayResult;
import com.mx.dalvera.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("RtlHardcoded")
public class MyOrderDetailActivity extends BaseActivity implements View.OnClickListener {
    private View top;
    private Button submit_order, confirm_receipt, cancel_order;
    private RelativeLayout left_return_btn, right_order_tracking;
    /**
     * Maps copied from the "order" and "address" sections of the response; each stays null until a
     * fetch succeeds with that section present and not an empty string.
     */
    private LinkedHashTreeMap<String, String> order_map, address_map;
    /**
     * One map per ordered item, handed to OrderDetailAdapter; the first entry also supplies the
     * payment subject and body.
     */
    private ArrayList<LinkedHashTreeMap<String, String>> goods_list;
    private com.mx.talbetia.lord.ui.dialog.PopupWindowOrderTracking menuWindow;
    private TextView the_title, order_num, status, name, phone, address, order_pay_way, order_price, freight, cost_integral,
            total_integral_get, Leave_msg_text, no_text, sum, addtime;
    private ImageView result_payment;
    private ListView order_detail_listview;
    /**
     * oid is read from the intent in onCreate. data holds the raw payment result saved by mHandler
     * and forwarded by payWayTask. payway holds the text of one of two string resources chosen
     * from paytype, and later code compares it by text.
     */
    private String oid, data, payway;
    /**
     * For example, 12.5 is shown as 12.50 and 0 as 0.00.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
    /**
     * Raw paytype of the loaded order, empty until the fetch fills it; it is passed to the
     * tracking popup.
     */
    private String paytype = "";

    //	控件初始化
    private void initview() {
        // findViewById searches the layout inflated by setContentView, so this method must run
        // after it, as onCreate does.
        top = findViewById(R.string.product_identification);
        top.setBackgroundColor(HomeActivity.TITLE_COLOR);
        left_return_btn = (RelativeLayout) findViewById(cn.sharesdk.R.string.yixin_client_inavailable);
        the_title = (TextView) findViewById(com.mx.syvinia.R.id.the_title);
        the_title.setText(getResources().getString(R.id.login));
        right_order_tracking = (RelativeLayout) findViewById(com.mx.syvinia.R.id.right_order_tracking);
        // The tracking button is forced visible here; its handler still ignores taps until the
        // order id has loaded.
        right_order_tracking.setVisibility(View.VISIBLE);

        order_num = (TextView) findViewById(R.string.length_warranty);
        status = (TextView) findViewById(R.string.product_description);
        name = (TextView) findViewById(cn.sharesdk.R.string.kakaotalk_client_inavailable);
        phone = (TextView) findViewById(cn.sharesdk.R.string.kaixin);
        address = (TextView) findViewById(cn.sharesdk.R.string.alipay_client_inavailable);
        result_payment = (ImageView) findViewById(R.string.hide_the_record);
        order_detail_listview = (ListView) findViewById(R.string.nomaintenance_record);
        order_pay_way = (TextView) findViewById(R.string.after_the_address);
        order_price = (TextView) findViewById(R.string.after_the_phone);
        freight = (TextView) findViewById(R.string.after_service_details);
        cost_integral = (TextView) findViewById(R.string.modify_failure);
        total_integral_get = (TextView) findViewById(R.string.after_accessories_price);
        sum = (TextView) findViewById(R.string.the_version_number);

        addtime = (TextView) findViewById(R.string.check_new_version);
        Leave_msg_text = (TextView) findViewById(R.string.failed_to_get);
        no_text = (TextView) findViewById(R.string.currency_symbol);

        // Default state before any data arrives: the message text is hidden and its placeholder is
        // shown, until the callback finds a description.
        Leave_msg_text.setVisibility(View.GONE);
        no_text.setVisibility(View.VISIBLE);

        cancel_order = (Button) findViewById(R.string.currency_symbol2);
        confirm_receipt = (Button) findViewById(R.string.inventory);
        submit_order = (Button) findViewById(R.string.service_information);

        left_return_btn.setOnClickListener(this);
        right_order_tracking.setOnClickListener(this);
        cancel_order.setOnClickListener(this);
        confirm_receipt.setOnClickListener(this);
        submit_order.setOnClickListener(this);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are first
     * set to the drawable's minimum width and height, then the drawable is placed to the left of
     * the text.
     */
    private void setDrawable(TextView order_pay_way, int drawable) {
        Drawable drawableLeft = getResources().getDrawable(drawable);
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
        order_pay_way.setCompoundDrawables(drawableLeft, null, null, null);
    }


    /**
     * Builds {"request":"UOI","param":{token, uid, oid}}, serializes it with JsonHelper and runs
     * GetOrderMessageTask with the container view; the callback then reads the parsed sections
     * from the task's ORDER_DETAIL_MAP.
     */
    public void getordermessagetask() {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("token", Database.USER_MAP.get("token"));
        param.put("uid", Constant.UID);
        param.put("oid", oid);

        HashMap<String, Object> json2 = new HashMap<String, Object>();
        json2.put("request", "UOI");
        json2.put("param", param);
        String jsonString = JsonHelper.toJson(json2);
        final GetOrderMessageTask orderMessageTask = new GetOrderMessageTask("", this,
                (ViewGroup) findViewById(R.string.product_name), jsonString, "1");
        orderMessageTask.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                // Each section is copied only when it is present and not an empty string;
                // otherwise the field keeps its previous value, which is null on the first load.
                if (orderMessageTask.ORDER_DETAIL_MAP != null && orderMessageTask.ORDER_DETAIL_MAP.size() != 0
                        && orderMessageTask.ORDER_DETAIL_MAP.get("order") != null && !orderMessageTask.ORDER_DETAIL_MAP.get("order").equals("")) {
                    order_map = (LinkedHashTreeMap<String, String>) orderMessageTask.ORDER_DETAIL_MAP.get("order");
                }

                if (orderMessageTask.ORDER_DETAIL_MAP != null && orderMessageTask.ORDER_DETAIL_MAP.size() != 0
                        && orderMessageTask.ORDER_DETAIL_MAP.get("address") != null
                        && !orderMessageTask.ORDER_DETAIL_MAP.get("address").equals("")) {
                    address_map = (LinkedHashTreeMap<String, String>) orderMessageTask.ORDER_DETAIL_MAP.get("address");
                }

                if (orderMessageTask.ORDER_DETAIL_MAP != null && orderMessageTask.ORDER_DETAIL_MAP.size() != 0
                        && orderMessageTask.ORDER_DETAIL_MAP.get("goods") != null
                        && !orderMessageTask.ORDER_DETAIL_MAP.get("goods").equals("")) {
                    goods_list = (ArrayList<LinkedHashTreeMap<String, String>>) orderMessageTask.ORDER_DETAIL_MAP.get("goods");
                }
/**
 * 订单设置每项的初始化
 */
                if (address_map != null && address_map.size() != 0
                        && address_map.get("receiver") != null && address_map.get("receiver").length() != 0) {
                    // Each address line is set only when its key has text; a missing key leaves
                    // the layout's own text. The receiver and phone values get a leading tab.
                    name.setText("\t" + address_map.get("receiver"));
                }

                if (address_map != null && address_map.size() != 0
                        && address_map.get("phone") != null && address_map.get("phone").length() != 0) {
                    phone.setText("\t" + address_map.get("phone"));
                }

                if (address_map != null && address_map.size() != 0
                        && address_map.get("address") != null && address_map.get("address").length() != 0) {
                    address.setText("" + address_map.get("address"));
                }

                if (order_map != null && order_map.size() != 0
                        && order_map.get("ocode") != null && order_map.get("ocode").length() != 0) {
                    // The order code shown here is the same ocode that is later sent as the
                    // payment order code.
                    order_num.setText("" + order_map.get("ocode"));
                }

                if (order_map != null && order_map.size() != 0
                        && order_map.get("type") != null && order_map.get("type").length() != 0) {
                    // A type of "1" or "2" shows the has_paying image. "0" and any other value
                    // show not_paying.
                    if (order_map.get("type").equals("0")) {
                        result_payment.setBackgroundResource(R.drawable.not_paying);

                    } else if (order_map.get("type").equals("1") || order_map.get("type").equals("2")) {
                        result_payment.setBackgroundResource(R.drawable.has_paying);

                    } else {
                        result_payment.setBackgroundResource(R.drawable.not_paying);
                    }
                }

                if (order_map != null && order_map.size() != 0
                        && order_map.get("paytype") != null && order_map.get("paytype").length() != 0) {
                    // paytype is stored before the checks below, so a value other than "1" or "2"
                    // is still passed to tracking, while order_pay_way keeps its layout text and
                    // icon.
                    paytype = order_map.get("paytype");
                    if (order_map.get("paytype").equals("1")) {
                        setDrawable(order_pay_way, R.drawable.daopay);
                        order_pay_way.setText(getResources().getString(R.id.integral_details_layout));
                    } else if (order_map.get("paytype").equals("2")) {
                        setDrawable(order_pay_way, R.drawable.alipay);
                        order_pay_way.setText(getResources().getString(R.id.total_balance));
                    }
                }
                if (order_map != null && order_map.size() != 0
                        && order_map.get("mstatus") != null && order_map.get("mstatus").length() != 0) {
                    // mstatus "1" or "2" with type "0" decides the pay button. With paytype "2" it
                    // is shown and payway gets the total_balance string; otherwise it is hidden
                    // and payway gets the integral_details_layout string. Only the mstatus "1"
                    // case also replaces the status text. For a type other than "0", submit_order
                    // and payway are left untouched. mstatus "0" and any other value hide the
                    // button.
                    if (order_map.get("mstatus").equals("1")) {
                        status.setText(getResources().getString(R.id.gotomap));
                        if (order_map.get("type") != null && order_map.get("type").length() != 0 && order_map.get("type").equals("0")) {
                            if (order_map.get("paytype") != null && order_map.get("paytype").length() != 0 && order_map.get("paytype").toString().equals("2")) {
                                submit_order.setVisibility(View.VISIBLE);
                                payway = getResources().getString(R.id.total_balance);
                                status.setText(getResources().getString(R.id.kefu_map));
                            } else {
                                submit_order.setVisibility(View.GONE);
                                payway = getResources().getString(R.id.integral_details_layout);
                            }
                        }
                    } else if (order_map.get("mstatus").equals("2")) {
                        status.setText(getResources().getString(R.id.qrcode_btn));
                        if (order_map.get("type") != null && order_map.get("type").length() != 0 && order_map.get("type").equals("0")) {
                            if (order_map.get("paytype") != null && order_map.get("paytype").length() != 0 && order_map.get("paytype").toString().equals("2")) {
                                submit_order.setVisibility(View.VISIBLE);
                                payway = getResources().getString(R.id.total_balance);
                            } else {
                                submit_order.setVisibility(View.GONE);
                                payway = getResources().getString(R.id.integral_details_layout);
                            }
                        }
                    } else if (order_map.get("mstatus").equals("0")) {
                        status.setText(getResources().getString(R.id.right_qrcode_btn));
                        submit_order.setVisibility(View.GONE);
                    } else {
                        status.setText(getResources().getString(R.id.qrcode_btn_text));
                        submit_order.setVisibility(View.GONE);
                    }
/**
 * 设置确认收货和取消订单按钮的隐藏或显示
 */
                    if (order_map.get("mstatus").equals("2")) {//在线支付但没有付款的就隐藏，其余直接显示
                        // Examples: mstatus "2", paytype "2", type "0" hides the button. mstatus
                        // "2", paytype "2", type "1" shows it. mstatus "2" with paytype "1" shows
                        // it whatever the type.
                        if (order_map.get("paytype") != null && order_map.get("paytype").equals("2")) {
                            if (order_map.get("type") != null && (order_map.get("type").equals("1") || order_map.get("type").equals("2"))) {
                                confirm_receipt.setVisibility(View.VISIBLE);
                            } else {
                                confirm_receipt.setVisibility(View.GONE);
                            }
                        } else {
                            confirm_receipt.setVisibility(View.VISIBLE);
                        }
                    } else {
                        confirm_receipt.setVisibility(View.GONE);
                    }
                    if (order_map.get("mstatus").equals("1")) {//没有付款的就显示
                        // Cancel shows only for mstatus "1" with a type present that is neither
                        // "1" nor "2", for example "0". A missing type hides it.
                        if (order_map.get("type") != null && !(order_map.get("type").equals("1") || order_map.get("type").equals("2"))) {
                            cancel_order.setVisibility(View.VISIBLE);
                        } else {
                            cancel_order.setVisibility(View.GONE);
                        }
                    } else {
                        cancel_order.setVisibility(View.GONE);
                    }
                }

                // These values all start at 0, so a missing sum or kd counts as zero. A value that
                // is not numeric makes Float.valueOf throw NumberFormatException, which ends the
                // callback before the later fields are set.
                float orderPrice = 0;//商品价格
                float orderSum = 0;//总价格
                float orderFreight = 0;//运费
                if (order_map != null && order_map.size() != 0) {
                    if (order_map.get("sum") != null && order_map.get("sum").length() != 0) {
                        orderSum = Float.valueOf(order_map.get("sum"));
                    }
                    if (order_map.get("kd") != null && order_map.get("kd").length() != 0) {
                        orderFreight = Float.valueOf(order_map.get("kd"));//运费
                    }
                }
                // The goods price is the total minus the freight. For sum "25.50" and kd "5":
                // freight shows 5.00, goods shows 20.50 and total shows 25.50.
                orderPrice = orderSum - orderFreight;//商品总价
                freight.setText(getResources().getString(R.id.no_text) + decimalFormat.format(orderFreight));

                if (orderPrice > 0) {
                    order_price.setText(getResources().getString(R.id.no_text) + decimalFormat.format(orderPrice));
                    sum.setText(getResources().getString(R.id.no_text) + decimalFormat.format(orderSum));
                } else {
                    order_price.setText(getResources().getString(R.id.no_text) + "0.00");
                    sum.setText(getResources().getString(R.id.no_text) + decimalFormat.format(orderFreight));
                }


                // The points value is shown as received only when it parses to a non-zero number;
                // "0", "0.00" and a missing value all display "0". The same rule applies to "get"
                // below.
                if (order_map != null && order_map.size() != 0
                        && order_map.get("use") != null && order_map.get("use").length() != 0 && Float.valueOf(order_map.get("use")) != 0) {
                    cost_integral.setText("" + order_map.get("use"));
                } else {
                    cost_integral.setText("0");
                }

                if (order_map != null && order_map.size() != 0
                        && order_map.get("get") != null && order_map.get("get").length() != 0 && Float.parseFloat(order_map.get("get")) != 0) {
                    total_integral_get.setText("" + order_map.get("get"));
                } else {
                    total_integral_get.setText("0");
                }

                if (order_map != null && order_map.size() != 0
                        && order_map.get("addtime") != null && order_map.get("addtime").length() != 0) {
                    // addtime is displayed as received, without any date formatting.
                    addtime.setText("" + order_map.get("addtime"));
                }

                if (order_map != null && order_map.size() != 0
                        && order_map.get("description") != null && order_map.get("description").length() != 0) {
                    // A non-empty description swaps the placeholder for the message text;
                    // otherwise the defaults from initview are restored.
                    Leave_msg_text.setVisibility(View.VISIBLE);
                    no_text.setVisibility(View.GONE);
                    Leave_msg_text.setText("" + order_map.get("description"));
                } else {
                    Leave_msg_text.setVisibility(View.GONE);
                    no_text.setVisibility(View.VISIBLE);
                }

                // The adapter is built even when goods_list stayed null because the response had
                // no goods section.
                OrderDetailAdapter orderDetailAdapter = new OrderDetailAdapter(MyOrderDetailActivity.this, goods_list);
                order_detail_listview.setAdapter(orderDetailAdapter);

                // Each row is inflated and measured with measure(0, 0), which means unspecified
                // size, and the row heights are summed. For example, three rows of 120 px give
                // 360.
                int totalHeight = 0;
                for (int i = 0, len = orderDetailAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
                    View listItem = orderDetailAdapter.getView(i, null, order_detail_listview);

                    listItem.measure(0, 0); // 计算子项View 的宽高

                    totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度

                }

                // Setting the ListView's height to the summed row height lets every row show at
                // once. New LayoutParams replace the ones from the XML, so the positioning rule is
                // added again here.
                RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, totalHeight);//listview全部显示出来了
                param2.addRule(RelativeLayout.BELOW, R.string.nomaintenance_record);
                order_detail_listview.setLayoutParams(param2);
            }

            @Override
            public void onFailed() {
                // On failure only a toast is shown; the fields keep the defaults from initview and
                // the maps stay as they were.
                Toast.makeText(MyOrderDetailActivity.this, getResources().getString(R.id.single_integral_image), Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view; each branch plays the zoom animation on its
        // button first.
        switch (v.getId()) {
            case cn.sharesdk.R.string.yixin_client_inavailable:
                ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
                finish();
                break;
            // 确认收货
            case R.string.inventory:
                // Confirm receipt asks for confirmation first. The positive button only dismisses
                // the dialog; the negative button sends the request.
                ServiceDialog.ButtonClickZoomInAnimation(confirm_receipt, 0.9f);
                CustomDialogNoTitle.Builder builder2 = new CustomDialogNoTitle.Builder(MyOrderDetailActivity.this);
                builder2.setMessage(getResources().getString(R.id.left_menu));
                builder2.setPositiveButton(getResources().getString(R.id.selected_view), new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder2.setNegativeButton(getResources().getString(R.id.home_personal_center), new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        HashMap<String, Object> param = new HashMap<String, Object>();
                        param.put("uid", Constant.UID);
                        param.put("token", Database.USER_MAP.get("token"));
                        param.put("oid", oid);
                        HashMap<String, Object> json1 = new HashMap<String, Object>();
                        // Sends "SRECEIPT" with uid, token and oid through CancelOrderTask in mode
                        // "2". Only a response code of 1000 counts as success: the screen closes
                        // and a toast is shown. Any other code, or a failed call, shows the error
                        // toast and leaves the screen open.
                        json1.put("request", "SRECEIPT");
                        json1.put("param", param);
                        String jsonString = JsonHelper.toJson(json1);
                        final CancelOrderTask cancelOrderTask = new CancelOrderTask(getResources().getString(R.id.the_content_lay), MyOrderDetailActivity.this, null, jsonString, "2");
                        cancelOrderTask.execute(new TaskCallback() {
                            @Override
                            public void onSucceed() {
                                if (cancelOrderTask.code == 1000) {
                                    finish();
                                    Toast.makeText(MyOrderDetailActivity.this, getResources().getString(R.id.collection), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(MyOrderDetailActivity.this, getResources().getString(R.id.gd_webView), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailed() {
                                Toast.makeText(MyOrderDetailActivity.this, getResources().getString(R.id.gd_webView), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
                builder2.create().show();
                break;
            // 取消订单
            case R.string.currency_symbol2:
                // Cancel follows the same dialog pattern, and again only the negative button sends
                // the request.
                ServiceDialog.ButtonClickZoomInAnimation(cancel_order, 0.9f);
                CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(MyOrderDetailActivity.this);
                builder.setMessage(getResources().getString(R.id.register));
                builder.setPositiveButton(getResources().getString(R.id.selected_view), new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(getResources().getString(R.id.home_personal_center), new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        HashMap<String, Object> param = new HashMap<String, Object>();
                        param.put("uid", Constant.UID);
                        param.put("token", Database.USER_MAP.get("token"));
                        param.put("oid", oid);
                        HashMap<String, Object> json1 = new HashMap<String, Object>();
                        // "UOD" goes through the same CancelOrderTask in mode "1", and the same
                        // code 1000 success rule applies.
                        json1.put("request", "UOD");
                        json1.put("param", param);
                        String jsonString = JsonHelper.toJson(json1);
                        final CancelOrderTask cancelOrderTask = new CancelOrderTask(getResources().getString(R.id.the_content_lay), MyOrderDetailActivity.this, null, jsonString, "1");
                        cancelOrderTask.execute(new TaskCallback() {
                            @Override
                            public void onSucceed() {
                                if (cancelOrderTask.code == 1000) {
                                    finish();
                                    Toast.makeText(MyOrderDetailActivity.this, getResources().getString(R.id.the_time), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(MyOrderDetailActivity.this, getResources().getString(R.id.line3), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailed() {
                                Toast.makeText(MyOrderDetailActivity.this, getResources().getString(R.id.line3), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
                builder.create().show();

                break;
            case R.string.service_information:
                /**
                 *  支付宝在线支付
                 */
                ServiceDialog.ButtonClickZoomInAnimation(submit_order, 0.9f);
                // Payment starts only when payway holds the total_balance text, sum is present and
                // not the exact string "0", and type is "0". Otherwise the tap does nothing beyond
                // the animation.
                if (payway.equals(getResources().getString(R.id.total_balance))) {
                    if (order_map != null && order_map.size() != 0
                            && order_map.get("sum") != null && !order_map.get("sum").equals("0") && order_map.get("sum").length() != 0) {
                        if (order_map != null && order_map.size() != 0
                                && order_map.get("type") != null && order_map.get("type").length() != 0 && order_map.get("type").equals("0")) {
                            // The subject falls back to a fixed literal and the body falls back to
                            // the subject. Both are overridden by the first goods entry's name and
                            // description when those are non-empty.
                            String subject = "商品标题";
                            if (goods_list != null && goods_list.size() != 0 && goods_list.get(0).get("name") != null && !goods_list.get(0).get("name").equals("")) {
                                subject = goods_list.get(0).get("name");
                            }
                            String body = subject;
                            if (goods_list != null && goods_list.size() != 0 && goods_list.get(0).get("description") != null && !goods_list.get(0).get("description").equals("")) {
                                body = goods_list.get(0).get("description");
                            }
                            String ordercode = order_map.get("ocode");
                            String sum = order_map.get("sum");

                            // mHandler is handed to Pay; mHandler handles messages with what 1
                            // that carry the result string, which are processed below.
                            Pay payOrder = new Pay(MyOrderDetailActivity.this, mHandler, ordercode, subject, body, sum);
                            payOrder.toPay();
                        }
                    }
                }
                break;
            // 物流查询
            case com.mx.syvinia.R.id.right_order_tracking:
                // The popup opens only once the order has loaded with a non-empty id. It is
                // anchored to the bottom-right of the container view and also gets the stored
                // paytype.
                ServiceDialog.ButtonClickZoomInAnimation(right_order_tracking, 0.75f);
                if (order_map != null && !order_map.equals("") && order_map.size() != 0
                        && order_map.get("id") != null && !order_map.get("id").equals("")) {
                    menuWindow = new PopupWindowOrderTracking(MyOrderDetailActivity.this, paytype, order_map.get("id"));
                    menuWindow.showAtLocation((View) findViewById(R.string.product_name), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order of steps matters. The layout must be inflated before initview binds the views,
        // and oid must be read before the request, or the request would carry a null oid.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order_details);
        initview();
        Intent intent = getIntent();
        oid = intent.getStringExtra("oid");
        getordermessagetask();

    }

    /**
     * Created in a field initializer, so this Handler is bound to the looper of the thread that
     * builds the activity, and its messages run on that thread.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // data is stored before payWayTask is called because that method sends it. The
                    // server report is sent for every result status, not only for success.
                    data = (String) msg.obj;
                    PayResult payResult = new PayResult(data);
                    payWayTask();
                    // Besides 9000 there is a separate message for status 8000; any other status
                    // shows the failure toast. The screen then closes in every case.
                    String resultInfo = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultInfo, "9000")) {
                        Toast.makeText(MyOrderDetailActivity.this, getResources().getString(R.id.fullWebView),
                                Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(resultInfo, "8000")) {
                        Toast.makeText(MyOrderDetailActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MyOrderDetailActivity.this, getResources().getString(R.id.kefu_phone), Toast.LENGTH_SHORT)
                                .show();
                    }
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reports a payment result with oid, ordercode, the raw data and a paytype of "2" or "1",
     * mapped back from the payway text. If payway matches neither text, paytype is left out.
     * order_map must already be loaded, since a null map makes the ordercode lookup throw
     * NullPointerException.
     */
    public void payWayTask() {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("uid", Constant.UID);
        param.put("token", Database.USER_MAP.get("token"));
        param.put("oid", oid);
        param.put("ordercode", order_map.get("ocode"));
        param.put("data", data);
        if (payway.equals(getResources().getString(R.id.total_balance))) {
            param.put("paytype", "2");
        } else if (payway.equals(getResources().getString(R.id.integral_details_layout))) {
            param.put("paytype", "1");
        }
        HashMap<String, Object> json2 = new HashMap<String, Object>();
        json2.put("request", "ALIPAY");
        json2.put("param", param);
        String jsonString = JsonHelper.toJson(json2);
        PayWayTask payWayTask = new PayWayTask("", this, null, jsonString);
        payWayTask.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                // Only the integral_details_layout case shows a toast and closes the screen here;
                // the online payment path already did both in mHandler.
                if (payway.equals(getResources().getString(R.id.integral_details_layout))) {
                    Toast.makeText(MyOrderDetailActivity.this, getResources().getString(R.id.fullWebView),
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onFailed() {
            }
        });

    }
}
