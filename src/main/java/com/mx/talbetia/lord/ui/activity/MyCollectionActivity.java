/*
 * Shows the list of items the user follows. onCreate sets the layout, then initview sets up the
 * title bar with a working back button, and then getCollection sends a "UFL" JSON request with uid
 * and token through GetCollectionListTask. Code 1000 binds the task's COLLECTION_LIST to a
 * CollectionAdapter, code 1001 reveals the no_book_goods button, and a failed request sets up
 * UnNetWork and shows a toast. getCollection reads the token directly, so it relies on
 * Database.USER_MAP being set.
 */
package com.mx.talbetia.lord.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.R;

import com.mx.talbetia.lord.adapter.CollectionAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.UnNetWork;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.collectionTask.GetCollectionListTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;

import java.util.HashMap;

/**
 * 我的关注Activity
 */
public class MyCollectionActivity extends BaseActivity implements View.OnClickListener {
    private View top;
    private RelativeLayout left_return_btn;
    private TextView the_title, title_name;
    /**
     * Built on the first response with code 1000; later successful responses would leave the
     * existing adapter and its list in place.
     */
    private CollectionAdapter adapter;
    private ListView collection_listview;
    private Button no_book_goods;//返回码为1001时显示的视图

    private void initview(){
        top = findViewById(R.string.website);
        top.setBackgroundColor(HomeActivity.TITLE_COLOR);//设置标题栏颜色

        left_return_btn = (RelativeLayout) findViewById(R.string.yixin_client_inavailable);
        left_return_btn.setVisibility(View.VISIBLE);//显示左部的返回按钮

        the_title = (TextView) findViewById(com.mx.syvinia.R.id.the_title);//设置中间的文字，标题
        the_title.setVisibility(View.VISIBLE);
        the_title.setText(getResources().getString(com.mx.dalvera.R.id.dot_image));//设置中间的文字，标题文字

        title_name = (TextView) findViewById(com.mx.syvinia.R.id.title_name);//设置左部最右边的文字
        title_name.setVisibility(View.GONE);

        left_return_btn.setOnClickListener(this);
        collection_listview = (ListView) findViewById(com.mx.dalvera.R.string.registration_failed);
        no_book_goods = (Button) findViewById(com.mx.dalvera.R.string.change_password);
    }

    /**
     * 获取关注列表
     */
    public void getCollection() {
        HashMap<String, String> param = new HashMap<>();
        param.put("uid",Constant.UID);
        // No null check: a null USER_MAP throws here, and a missing token is put into the map as
        // null.
        param.put("token", Database.USER_MAP.get("token"));

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("request","UFL");
        hashMap.put("param",param);
        String jsonStr = JsonHelper.toJson(hashMap);
        final GetCollectionListTask collectionListTask = new GetCollectionListTask("", this, (ViewGroup) findViewById(com.mx.dalvera.R.string.user_already_exists), jsonStr);
        collectionListTask.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                if(collectionListTask.code == 1000){ // 1000表示成功
                    // getCollection is called only from onCreate, so in this file the adapter is
                    // created at most once per activity instance.
                    if (adapter == null) {
                        adapter = new CollectionAdapter(MyCollectionActivity.this, collectionListTask.COLLECTION_LIST);
                        collection_listview.setAdapter(adapter);
                    }
                }else if(collectionListTask.code == 1001){
                    // Any code other than 1000 or 1001 changes no view.
                    no_book_goods.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailed() {
                // 请求失败时的处理
                UnNetWork unNetWork = new UnNetWork();
                // UnNetWork gets the same container id that was given to the task, together with
                // the task's current list and the value 1.
                unNetWork.setNetWorkParameter(null, com.mx.dalvera.R.string.user_already_exists,
                        collectionListTask.COLLECTION_LIST, 1);
                Toast.makeText(MyCollectionActivity.this, getResources().getString(com.mx.dalvera.R.id.gd_webView) ,Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The animation call comes before finish, so the activity closes right after the
            // button is touched.
            case R.string.yixin_client_inavailable://左边按钮
                ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.mx.dalvera.R.layout.my_collection_layout);
        initview();
        // Runs after initview, because the success callback uses collection_listview and
        // no_book_goods, which initview assigns.
        getCollection();
    }

    @Override
    protected void onStart() {
        // Adds nothing beyond the superclass's onStart.
        super.onStart();
    }
}
