/*
 * Shows the user's message list and lets a logged-in user send a consultation question. onCreate
 * sets the layout, then initview wires the title bar and creates the Handler, and only then does
 * getMessageList post an "MLIST" JSON request through GetMessageListTask. On code 1000 the list is
 * bound to a new MyMessageListAdapter that is given the shared handler, and the listed message ids
 * and their count are written to preferences. The edit button either opens a dialog that sends an
 * "UASK" request or, with no token, opens LoginActivity. After a successful question, message 0
 * posted to the handler clears the list and loads it again.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.R;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.adapter.MyMessageListAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetMessageListTask;
import com.mx.talbetia.lord.network.task.MessageConsultingTask;
import com.mx.talbetia.lord.ui.view.CustomDialog;
import com.mx.talbetia.lord.ui.view.ServiceDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 消息箱Activity
 */
public class MessageBoxActivity extends BaseActivity implements View.OnClickListener {
    private View top;
    private RelativeLayout left_return_btn;
    private TextView the_title, title_name;
    private RelativeLayout editor_btn;
    private TextView editor_btn_text;
    private ListView list_message;
    private MyMessageListAdapter adapter;
    /**
     * Kept in a field rather than a local so the callbacks can read message_list and code from the
     * task; they read whichever task this field holds when they run.
     */
    private GetMessageListTask getMessageListTask;
    /**
     * Refilled on every successful load with the ids of the messages listed, which are saved in
     * the preferences.
     */
    private ArrayList<String> old_mesId = new ArrayList<>();//存放消息列表数据中所有消息的id
    /**
     * Null until the first response arrives; after that it holds the last list returned by the
     * task, even when the code was not 1000.
     */
    private ArrayList<LinkedHashTreeMap<String, String>> message_list = null;
    /**
     * Created in initview and handed to each new adapter, so whoever holds it can post message 0
     * to trigger a reload.
     */
    private Handler handler;

    /**
     * Suppresses the lint warning raised because the anonymous Handler subclass holds a reference
     * to this activity.
     */
    @SuppressLint("HandlerLeak")
    private void initview(){
        top = findViewById(R.string.website);
        top.setBackgroundColor(HomeActivity.TITLE_COLOR);//设置标题栏颜色

        left_return_btn = (RelativeLayout) findViewById(R.string.yixin_client_inavailable);
        left_return_btn.setVisibility(View.VISIBLE);//显示左部的返回按钮

        editor_btn = (RelativeLayout) findViewById(com.mx.syvinia.R.id.editor_btn);
        editor_btn.setVisibility(View.VISIBLE);

        editor_btn_text = (TextView) findViewById(com.mx.syvinia.R.id.editor_btn_text);
        editor_btn_text.setText(getResources().getString(com.mx.dalvera.R.id.event_pic));

        the_title = (TextView) findViewById(com.mx.syvinia.R.id.the_title);//设置中间的文字，标题
        the_title.setVisibility(View.VISIBLE);
        the_title.setText(getResources().getString(com.mx.dalvera.R.id.line2));//设置中间的文字，标题文字

        title_name = (TextView) findViewById(com.mx.syvinia.R.id.title_name);//设置左部最右边的文字
        title_name.setVisibility(View.GONE);
        list_message = (ListView) findViewById(com.mx.dalvera.R.string.verification_code);

        //添加监听事件
        left_return_btn.setOnClickListener(this);
        editor_btn.setOnClickListener(this);

        // 收到0时清空并重新加载消息列表
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only message 0 is handled; any other what value is ignored.
                switch (msg.what) {
                    case 0:
                        if(message_list != null){
                            message_list.clear();
                        }
                        getMessageList();
                        break;
                }
            }
        };
    }

    /**
     * 获取消息列表
     */
    public void getMessageList() {
        // uid is always sent, but the token is added only when the user map exists and holds a
        // non-empty token, so a logged-out user still requests with uid alone.
        HashMap<String, String> param = new HashMap<>();
        param.put("uid", Constant.UID);
        if (Database.USER_MAP != null) {
            if (Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length() != 0) {
                param.put("token", Database.USER_MAP.get("token"));
            }
        }

        // Wraps the parameters under a request name; showAlertDialog builds the same shape with
        // "UASK".
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("request", "MLIST");
        hashMap.put("param", param);

        String jsonStr = JsonHelper.toJson(hashMap);
        // A new task is built on every load, including each reload triggered through the handler.
        getMessageListTask = new GetMessageListTask("", this, (ViewGroup) findViewById(com.mx.dalvera.R.string.the_account), jsonStr);
        getMessageListTask.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                // Assigned before the code is checked, so message_list follows the latest response
                // whatever its code.
                message_list = getMessageListTask.message_list;
                if(getMessageListTask.code == 1000){//成功
                    list_message.setVisibility(View.VISIBLE);
                    // With code 1000 but no items the list is hidden, and any adapter from an
                    // earlier load stays attached.
                    if(message_list != null && message_list.size() != 0) {
                        adapter = new MyMessageListAdapter(MessageBoxActivity.this, message_list, handler);
                        list_message.setAdapter(adapter);
                    }else{
                        list_message.setVisibility(View.GONE);
                    }
                    // The ids are rebuilt from scratch, so the stored values match this response
                    // only; three messages with ids 5, 8 and 9 give OLD_MESID "[5, 8, 9]" (the
                    // ArrayList toString form) and OMESID "3".
                    old_mesId.clear();
                    for (int i = 0; i < message_list.size(); i++) {
                        old_mesId.add(message_list.get(i).get("id"));
                    }

                    PreferenceHelper.getMyPreference().getEditor().putString("OLD_MESID", old_mesId.toString()).commit();
                    // The count is stored as a string, and each value is saved with its own
                    // commit.
                    PreferenceHelper.getMyPreference().getEditor().putString("OMESID", String.valueOf(old_mesId.size())).commit();
                }else if(getMessageListTask.code == 1001){

                    // Code 1001 hides the list; any other code leaves the views as they were.
                    list_message.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailed() {
                // A failed request only reveals this view; the list and the stored ids are left
                // unchanged.
                findViewById(com.mx.dalvera.R.string.please_fill_phone).setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()){
            case R.string.yixin_client_inavailable://左边按钮
                ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
                finish();
                break;
            case com.mx.syvinia.R.id.editor_btn://编辑按钮
                ServiceDialog.ButtonClickZoomInAnimation(editor_btn, 0.75f);
                // Uses the same token test as getMessageList; a missing user map and an empty
                // token both lead to LoginActivity with the extra from=home.
                if (Database.USER_MAP != null) {
                    if (Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length() != 0) {
                        showAlertDialog();
                    } else {//判断用户是否已经登录,不处于登录状态则进入登录页面进行登录
                        intent = new Intent();
                        intent.putExtra("from", "home");
                        intent.setClass(this,LoginActivity.class);
                        startActivity(intent);
                    }
                } else {//判断用户是否已经登录,不处于登录状态则进入登录页面进行登录
                    intent = new Intent();
                    intent.putExtra("from", "home");
                    intent.setClass(this,LoginActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.mx.dalvera.R.layout.message_box_layout);
        initview();
        // Must follow initview, because the task callbacks use list_message and handler, which
        // initview assigns.
        getMessageList();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 弹出输入框并提交咨询内容
     */
    public void showAlertDialog() {
        final CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(getResources().getString(com.mx.dalvera.R.id.the_latest_goods_title));
        builder.setPositiveButton(getResources().getString(com.mx.dalvera.R.id.home_integral), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // Empty text sends nothing.
                String ask = builder.getMessage().toString();
                if (ask != null && !ask.equals("")) {
                    HashMap<String, String> param = new HashMap<>();
                    param.put("uid", Constant.UID);
                    // The token is read without a null check; this method is reached from onClick
                    // only after that check has passed.
                    param.put("token", Database.USER_MAP.get("token"));
                    param.put("ask", ask);
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("request", "UASK");
                    hashMap.put("param", param);
                    String jsonStr = JsonHelper.toJson(hashMap);
                    final MessageConsultingTask consultingTask = new MessageConsultingTask(getResources().getString(com.mx.dalvera.R.id.main_pull_refresh_view_integral), MessageBoxActivity.this, null, jsonStr);
                    consultingTask.execute(new TaskCallback() {
                        @Override
                        public void onSucceed() {
                            // The dialog is dismissed only on code 1000; on another code an error
                            // toast is shown and the dialog is not dismissed here.
                            if (consultingTask.code == 1000) {
                                Toast.makeText(MessageBoxActivity.this, getResources().getString(com.mx.dalvera.R.id.integral_goods_listview), Toast.LENGTH_LONG).show();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                // The reload goes through the handler, so it is queued on the
                                // handler's thread rather than run inside this callback.
                                handler.sendEmptyMessage(0);
                                dialog.dismiss();
                            }else{
                                Toast.makeText(MessageBoxActivity.this, getResources().getString(com.mx.dalvera.R.id.home_goods_lay),Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailed() {
                            // A failed request shows the same message as a reply with a code other
                            // than 1000.
                            Toast.makeText(MessageBoxActivity.this, getResources().getString(com.mx.dalvera.R.id.home_goods_lay) ,Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        // The negative button closes the dialog without sending anything.
        builder.setNegativeButton(getResources().getString(com.mx.dalvera.R.id.selected_view), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
