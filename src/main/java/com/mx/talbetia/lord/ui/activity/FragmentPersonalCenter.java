/*
 * Builds the personal-center screen: it inflates the layout, binds the header, points row and menu
 * entries, and routes every tap through one click handler. Login state is judged each time by a
 * non-empty "token" in Database.USER_MAP, and the header (account text, Base64 avatar from
 * preferences, member badge, points row) is redrawn in onStart and whenever handler_window gets
 * message 0. The points row is shown only when the "JF" preference parses to 1000;
 * getIntegralDetailsList then sends a "CJFD" request and writes the returned balance. Call order
 * matters: onAttach sets context, onCreateView sets the points flag and then inflates and binds,
 * and onStart refreshes.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.GetIntegralDetailsListTask;
import com.mx.talbetia.lord.ui.dialog.MyPicPopupWindow;
import com.mx.talbetia.lord.ui.view.RoundImageView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.dalvera.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Description:个人中心
 */
public class FragmentPersonalCenter extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach from getActivity(). It is used for intents, the dialog, the popup and the
     * points task, so it is null until the fragment is attached.
     */
    private Context context;
    private View view_personal_center;
    private RelativeLayout left_return_btn_center;                           //返回键
    private TextView the_title_center;                                       //任务标题
    private TextView title_name_center;                                      //动态添加的标题
    private RelativeLayout editor_btn_center;                                //登陆退出按钮
    private TextView editor_btn_text_center;                                 //登陆退出文本按钮
    private RoundImageView mImageView;                                       //头像
    private TextView mycenter_head_account_num;                              //手机账号
    private TextView mycenter_head_members;                                  //是否会员
    private TextView mall_mycenter_head_address_lay;                         //管理地址
    private TextView my_order;                                               //我的订单
    private TextView my_collection_center;                                   //我的收藏
    private TextView my_message_box;                                         //消息盒子
    private TextView my_after_service;                                       //售后服务
    private TextView my_warranty_card;                                       //保修卡
    private TextView my_about_us;                                            //关于我们
    private TextView my_game_center;                                         //游戏中心
    private TextView my_convenience_services;                                //便民服务
    private MyPicPopupWindow myPicPopupWindow;                               //菜单
    /**
     * Created in InitPersonalCenterPager and passed to the popup menu. A message with what 0
     * re-runs the same header refresh that onStart performs.
     */
    private Handler handler_window;
    private LinearLayout Integral_details_lay;                               //积分明细
    private TextView Integral_details;                                       //积分明细Text
    private TextView Integral_all;                                           //积分余额总数
    /**
     * Balance string taken from the first row of the last successful points response. It stays ""
     * until such a response arrives.
     */
    private String yu_integral = "";                                         //积分总数
    /**
     * Set to true only in onCreateView, when the "JF" preference equals 1000. Nothing else in this
     * class writes it, so it is read as a fixed flag for the view's lifetime.
     */
    private boolean integral = false;                                        //判断是否有签领积分权限
    /**
     * 初始化个人中心页面
     */
    @SuppressLint("HandlerLeak")
    private void InitPersonalCenterPager() {
        // Runs on the main thread because it is created there, so it can touch the views directly.
        // Only what 0 is handled, and any other message is ignored.
        handler_window = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                    {
                        // Logged in means the user map exists and holds a non-empty "token". The
                        // same three-part check guards most of the other branches in this class.
                        if(Database.USER_MAP!=null && Database.USER_MAP.get("token")!=null && Database.USER_MAP.get("token").length()!=0){
                            editor_btn_text_center.setText(getResources().getString(R.id.event_goods_title));
                            mycenter_head_members.setVisibility(View.VISIBLE);
                            //从配置文件中取出手机号码
                            SharedPreferences settings =PreferenceHelper.getMyPreference().getSetting();
                            String phone_account = settings.getString("phone_account","");
                            mycenter_head_account_num.setText(phone_account);

                            // The avatar is kept in preferences as Base64 text, and it is decoded
                            // only when the stored string is non-empty.
                            String HeadPortrait = PreferenceHelper.getMyPreference().getSetting().getString("HeadPortrait", "");
                            if (HeadPortrait != null && !HeadPortrait.equals("") && HeadPortrait.length() != 0) {
                                byte[] temp = Base64.decode(HeadPortrait, Base64.DEFAULT);
                                //生成图片
                                Bitmap mBitmap = BitmapFactory.decodeByteArray(temp, 0, temp.length);
                                // BitmapFactory returns null when the bytes are not a decodable
                                // image. In that case the avatar already on screen is kept.
                                if (mBitmap != null) {
                                    mImageView.setImageBitmap(mBitmap);
                                }
                            }
                            // With points permission the row is shown and a fresh balance is
                            // fetched each time the header refreshes. Without it the row is
                            // hidden.
                            if(integral){                      //如果有积分权限，就显示积分列表，然后获取积分
                                Integral_details_lay.setVisibility(View.VISIBLE);    //积分明细
                                getIntegralDetailsList();
                            }else{
                                Integral_details_lay.setVisibility(View.GONE);
                            }
                        }else{
                            // Logged-out branch: resets the avatar to the default drawable, swaps
                            // the button text, hides the member badge and points row, and puts
                            // placeholder text in the account field.
                            mImageView.setImageDrawable(getResources().getDrawable(R.drawable.head));
                            editor_btn_text_center.setText(getResources().getString(R.id.reply_content));
                            mycenter_head_members.setVisibility(View.GONE);
                            Integral_details_lay.setVisibility(View.GONE);    //积分明细
                            mycenter_head_account_num.setText(getResources().getString(R.id.event_content));
                        }
                    }
                    break;
                }
            }
        };
        // The popup receives the handler, so messages sent through it with what 0 make this screen
        // redraw its header.
        myPicPopupWindow = new MyPicPopupWindow(context, handler_window);

        left_return_btn_center = (RelativeLayout) view_personal_center.findViewById(cn.sharesdk.R.string.yixin_client_inavailable);
        // The shared title bar is adapted here: the back button and default title are hidden, and
        // this screen's own title text is shown.
        left_return_btn_center.setVisibility(View.GONE);
        the_title_center = (TextView) view_personal_center.findViewById(com.mx.syvinia.R.id.the_title);
        the_title_center.setVisibility(View.GONE);
        title_name_center = (TextView) view_personal_center.findViewById(com.mx.syvinia.R.id.title_name);
        title_name_center.setVisibility(View.VISIBLE);
        title_name_center.setText(getResources().getString(R.id.download_textView));

        editor_btn_center = (RelativeLayout) view_personal_center.findViewById(com.mx.syvinia.R.id.editor_btn);
        editor_btn_center.setVisibility(View.VISIBLE);
        editor_btn_text_center = (TextView) view_personal_center.findViewById(com.mx.syvinia.R.id.editor_btn_text);
        // Starts with the logged-in button text. onStart or the handler replaces it when no token
        // is present.
        editor_btn_text_center.setText(getResources().getString(R.id.event_goods_title));

        mImageView = (RoundImageView) view_personal_center.findViewById(R.string.toast_reminder_colourful14);
        mycenter_head_account_num = (TextView) view_personal_center.findViewById(R.string.toast_reminder_colourful16);
        mycenter_head_members = (TextView) view_personal_center.findViewById(R.string.verification_code_isno);
        mall_mycenter_head_address_lay = (TextView) view_personal_center.findViewById(R.string.verification_code_iswrong);
        my_order = (TextView) view_personal_center.findViewById(R.string.please_sure_password);
        my_collection_center = (TextView) view_personal_center.findViewById(R.string.hasnot_been);
        my_message_box = (TextView) view_personal_center.findViewById(R.string.register_now);
        my_after_service = (TextView) view_personal_center.findViewById(R.string.toast_reminder_colourful17);
        my_warranty_card = (TextView) view_personal_center.findViewById(R.string.password_isnot_consistent);
        my_about_us = (TextView) view_personal_center.findViewById(R.string.login_failed2);
        Integral_details_lay = (LinearLayout)view_personal_center.findViewById(R.string.in_the_login);
        Integral_all = (TextView) view_personal_center.findViewById(R.string.login_failed);
        Integral_details = (TextView) view_personal_center.findViewById(R.string.confirm_password);
        my_game_center = (TextView) view_personal_center.findViewById(R.string.in_registered);
        my_convenience_services = (TextView) view_personal_center.findViewById(R.string.registration_successful);

        // Every listener is this fragment, so onClick tells the views apart by id. Only the
        // Integral_details text is clickable, not its surrounding row.
        editor_btn_center.setOnClickListener(this);
        mall_mycenter_head_address_lay.setOnClickListener(this);
        Integral_details.setOnClickListener(this);
        my_order.setOnClickListener(this);
        my_collection_center.setOnClickListener(this);
        my_message_box.setOnClickListener(this);
        my_after_service.setOnClickListener(this);
        my_warranty_card.setOnClickListener(this);
        my_about_us.setOnClickListener(this);
        mImageView.setOnClickListener(this);
        my_game_center.setOnClickListener(this);
        my_convenience_services.setOnClickListener(this);

        // Initial points-row setup for a logged-in user. When logged out, the row keeps its
        // inflated visibility until onStart hides it.
        if(Database.USER_MAP!=null && Database.USER_MAP.get("token")!=null && Database.USER_MAP.get("token").length()!=0){
            if(integral){                      //如果有积分权限，就显示积分列表，然后获取积分
                Integral_details_lay.setVisibility(View.VISIBLE);    //积分明细
                getIntegralDetailsList();
            }else{
                Integral_details_lay.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores index as an int under "index" in the fragment arguments, so the fragment can be
     * rebuilt with the same arguments.
     */
    public static FragmentPersonalCenter newInstance(int index) {

        FragmentPersonalCenter f = new FragmentPersonalCenter();

        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);
        return f;

    }

    /**
     * 获取积分余额详情列表
     */
    public void  getIntegralDetailsList(){
        // Request parameters are the current token and Constant.UID. This method assumes USER_MAP
        // is non-null, which is why every caller first checks the token.
        Map<String, Object> sParams = new HashMap<String, Object>();
        sParams.put("token", Database.USER_MAP.get("token"));
        sParams.put("uid", Constant.UID);

        Map<String, Object> map = new HashMap<String, Object>();
        // The body wraps a request code and its parameters, for example
        // {"request":"CJFD","param":{"token":"…","uid":"…"}}. HashMap does not fix the key order.
        map.put("request", "CJFD");
        map.put("param", sParams);
        String info=JsonHelper.toJson(map);

        // The task instance is final so the callback below can read its result list once it
        // finishes.
        final GetIntegralDetailsListTask getIntegralDetailsListTask = new GetIntegralDetailsListTask("",context,info);

        getIntegralDetailsListTask.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                // Only the first row's "balance" is shown, followed by a tab and a suffix string.
                // For example, balance "250" displays as "250\t" plus the suffix, and a null or
                // empty list displays "0" with the same suffix.
                if (getIntegralDetailsListTask.INTEGRAL_DETAILS_LIST != null && getIntegralDetailsListTask.INTEGRAL_DETAILS_LIST.size() != 0) {
                    yu_integral = getIntegralDetailsListTask.INTEGRAL_DETAILS_LIST.get(0).get("balance");
                    Integral_all.setText(yu_integral + "\t"+getResources().getString(R.id.main_pull_refresh_view2));
                }else {
                    Integral_all.setText("0"+"\t"+getResources().getString(R.id.main_pull_refresh_view2));
                }
            }

            // On failure the balance text is left as it was.
            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * 当Fragment被绑定到活动时调用
     * @param activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getActivity() returns the same activity passed in, and it is stored for use as the
        // context.
        this.context = this.getActivity();
    }

    /**
     * 设置选项点击监听器
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Each branch first plays a zoom animation on the tapped view (scale 0.95, or 0.8 for the
        // login button). Gated entries open LoginActivity when there is no token. Message box,
        // after-sales, about us, game center and convenience services open without a login check.
        Intent intent = null;
        switch (v.getId()) {
            case R.string.verification_code_iswrong:
            {
                ServiceDialog.ButtonClickZoomInAnimation(mall_mycenter_head_address_lay,0.95f);
                if(Database.USER_MAP!=null && Database.USER_MAP.get("token")!=null && Database.USER_MAP.get("token").length()!=0){
                    intent = new Intent(context, AddressActivity.class);
                    startActivity(intent);
                }else{
                    intent = new Intent();
                    intent.setClass(context, LoginActivity.class);
                    startActivity(intent);
                }

            }
            break;
            case R.string.confirm_password:                                      //积分明细
            {
                ServiceDialog.ButtonClickZoomInAnimation(Integral_details, 0.95f);
                // Unlike the other gated entries, a logged-out tap here opens nothing beyond the
                // animation.
                if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length() != 0) {
                    intent = new Intent(context, IntegralDetailsActivity.class);
                    startActivity(intent);
                }
            }
            break;
            case R.string.please_sure_password:                                 //我的订单
            {
                ServiceDialog.ButtonClickZoomInAnimation(my_order,0.95f);
                if(Database.USER_MAP!=null && Database.USER_MAP.get("token")!=null && Database.USER_MAP.get("token").length()!=0){
                    intent = new Intent(context,MyOrderActivity.class);
                    startActivity(intent);
                }else{
                    intent = new Intent();
                    intent.setClass(context, LoginActivity.class);
                    startActivity(intent);
                }
            }
            break;
            case R.string.hasnot_been:                                          //我的收藏
            {
                ServiceDialog.ButtonClickZoomInAnimation(my_collection_center,0.95f);
                if(Database.USER_MAP!=null && Database.USER_MAP.get("token")!=null && Database.USER_MAP.get("token").length()!=0){
                    intent = new Intent(context,MyCollectionActivity.class);
                    startActivity(intent);
                }else{
                    intent = new Intent();
                    intent.setClass(context, LoginActivity.class);
                    startActivity(intent);
                }

            }
            break;
            case R.string.register_now:                                         //消息盒子
            {
                ServiceDialog.ButtonClickZoomInAnimation(my_message_box,0.95f);
                intent = new Intent(context,MessageBoxActivity.class);
                startActivity(intent);
            }
            break;
            case R.string.toast_reminder_colourful17:                          //售后服务
            {
                ServiceDialog.ButtonClickZoomInAnimation(my_after_service,0.95f);
                intent = new Intent(context,AfterServiceActivity.class);
                startActivity(intent);
            }
            break;
            case R.string.password_isnot_consistent:                             // 保修卡
            {
                ServiceDialog.ButtonClickZoomInAnimation(my_warranty_card,0.95f);
                if(Database.USER_MAP!=null && Database.USER_MAP.get("token")!=null && Database.USER_MAP.get("token").length()!=0){
                    intent = new Intent(context,WarrantyCardActivity.class);
                    // Tells the warranty card screen that it was opened from this page.
                    intent.putExtra("from", "myactivity");
                    startActivity(intent);
                }else{
                    intent = new Intent();
                    intent.setClass(context, LoginActivity.class);
                    startActivity(intent);
                }
            }
            break;
            case R.string.login_failed2:                                          // 关于我们
            {
                ServiceDialog.ButtonClickZoomInAnimation(my_about_us, 0.95f);
                intent = new Intent(context, AboutOurActivity.class);
                startActivity(intent);
            }
            break;
            case R.string.in_registered:                                          // 游戏中心
            {
                ServiceDialog.ButtonClickZoomInAnimation(my_game_center, 0.95f);
                intent = new Intent(context, GameActivtiy.class);
                startActivity(intent);
            }
            break;
            case R.string.registration_successful:                            //便民服务
            {
                ServiceDialog.ButtonClickZoomInAnimation(my_convenience_services, 0.95f);
                // The convenience page is a web page: a title string and HttpURL.HTTP_LOGIN16 are
                // handed to HtmlGraphicDetailsActivity as extras.
                String title = getResources().getString(R.id.total_sum_check_title);
                String strUrl = HttpURL.HTTP_LOGIN16;
                intent = new Intent();
                intent.setClass(context, HtmlGraphicDetailsActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("strUrl", strUrl);
                startActivity(intent);
            }
            break;
            case com.mx.syvinia.R.id.editor_btn:                             //登陆
            {
                ServiceDialog.ButtonClickZoomInAnimation(editor_btn_center, 0.8f);
                if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length() != 0) {
                    // When logged in, the button opens the popup menu under itself, shifted 100
                    // pixels to the right. When logged out, it goes to login.
                    myPicPopupWindow.showAsDropDown(editor_btn_center, 100, 0);
                } else {
                    intent = new Intent();
                    intent.setClass(context, LoginActivity.class);
                    startActivity(intent);
                }
            }
            break;
            case R.string.toast_reminder_colourful14:                            //上传头像
            {
                ServiceDialog.ButtonClickZoomInAnimation(mImageView, 0.95f);
                if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length() != 0) {
                    // The avatar dialog offers two sources. Both open ShearPicturesActivity, with
                    // "type" set to "Camera" for the negative button and "Photo" for the positive
                    // one.
                    AlertDialog dialog = new AlertDialog.Builder(context).setTitle(getResources().getString(R.id.detail_goods_name) + "...")
                            .setNegativeButton(getResources().getString(R.id.send_integral_title), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    Intent intentcamera = new Intent(context, ShearPicturesActivity.class);
                                    intentcamera.putExtra("type", "Camera");
                                    startActivity(intentcamera);

                                }
                            })
                            .setPositiveButton(getResources().getString(R.id.detail_price), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    Intent intentphoto = new Intent(context, ShearPicturesActivity.class);
                                    intentphoto.putExtra("type", "Photo");
                                    startActivity(intentphoto);

                                }
                            }).show();
                } else {
                    intent = new Intent();
                    // Only this login redirect adds "from"="home". The other redirects send no
                    // extra.
                    intent.putExtra("from", "home");
                    intent.setClass(context, LoginActivity.class);
                    startActivity(intent);
                }

            }
            break;
            default:
                break;
        }

    }

    // 当创建Fragment时调用，在这里获取参数
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            String index = args.getString("index");
        }
        super.onCreate(savedInstanceState);
    }

	/*
     * @Description : 创建Fragment的视图时,回调该方法
	 */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Points permission comes from the "JF" preference. It is parsed as a double and
        // truncated, so "1000" or "1000.0" gives 1000 and sets the flag, while "999.9" gives 999
        // and leaves it false.
        String JF = PreferenceHelper.getMyPreference().getSetting().getString("JF", "");   //从配置文件中取出积分权限
        if(JF!=null && !JF.equals("")){
            if(Double.valueOf(JF).intValue()==1000){                //1000为签领积分
                integral = true;
            }
        }
        // Inflated with no parent. This must run before InitPersonalCenterPager, which looks up
        // every view inside view_personal_center, and after the flag is set, because that method
        // reads integral.
        view_personal_center = inflater.inflate(R.layout.my_center_page, null);
        InitPersonalCenterPager();

        return view_personal_center;
    }

	/*
     * @Description : 当Fragment的视图被移除时,回调该方法
	 */

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        // Repeats the full header refresh each time the fragment becomes visible, so changes to
        // the token or stored preferences made while other screens were open appear on return.
        super.onStart();
        if(Database.USER_MAP!=null && Database.USER_MAP.get("token")!=null && Database.USER_MAP.get("token").length()!=0){
            editor_btn_text_center.setText(getResources().getString(R.id.event_goods_title));
            mycenter_head_members.setVisibility(View.VISIBLE);
            //从配置文件中取出手机号码
            SharedPreferences settings =PreferenceHelper.getMyPreference().getSetting();
            String phone_account = settings.getString("phone_account","");
            mycenter_head_account_num.setText(phone_account);

            String HeadPortrait = PreferenceHelper.getMyPreference().getSetting().getString("HeadPortrait", "");
            if (HeadPortrait != null && !HeadPortrait.equals("") && HeadPortrait.length() != 0) {
                byte[] temp = Base64.decode(HeadPortrait, Base64.DEFAULT);
                //生成图片
                Bitmap mBitmap = BitmapFactory.decodeByteArray(temp, 0, temp.length);
                if (mBitmap != null) {
                    mImageView.setImageBitmap(mBitmap);
                }
            }
            // A logged-in user with permission triggers a new balance request on every start.
            if(integral){                      //如果有积分权限，就显示积分列表，然后获取积分
                Integral_details_lay.setVisibility(View.VISIBLE);    //积分明细
                getIntegralDetailsList();
            }else{
                Integral_details_lay.setVisibility(View.GONE);
            }
        }else{
            // Logged-out state is restored on each start, which also covers a token cleared while
            // this screen was in the background.
            mImageView.setImageDrawable(getResources().getDrawable(R.drawable.head));
            editor_btn_text_center.setText(getResources().getString(R.id.reply_content));
            mycenter_head_members.setVisibility(View.GONE);
            Integral_details_lay.setVisibility(View.GONE);    //积分明细
            mycenter_head_account_num.setText(getResources().getString(R.id.event_content));
        }
    }
}
