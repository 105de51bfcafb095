/*
 * Registers an account from a phone number, a password and a confirmation. It checks the inputs in
 * three stages, phone, then password, then confirmation, and a stage runs only if the toast flag
 * is still false after the earlier ones, so at most one error message appears per tap. Once valid,
 * it sends a UREG request with the MD5 of the password. On success it saves the reward flags from
 * the task, then logs in at once with ULOGIN. After login it stores the phone and hashed password
 * in preferences, may request award points, and closes the screen.
 */
package com.mx.talbetia.lord.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.R;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.ActivityUtils;
import com.mx.talbetia.lord.common.util.EncodeUtils;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.constant.MobileParameterData;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpRequestGet;
import com.mx.talbetia.lord.network.task.LoginTask;
import com.mx.talbetia.lord.network.task.RegisterTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;

import java.util.HashMap;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout left_return_btn;
    private TextView the_title;

    private EditText account_edit;
    private EditText password_edit;
    private EditText affirm_edit;

    private Button register_btn;

    //顶部 颜色渲染控件
    private View top;

    private boolean toast = false;//用来确保，是否弹出错误，确定注册事件是否往下执行

	private LinkedHashTreeMap<String, String> JFNUM = null;//用来存储，用户注册成功才能，补偿赠送积分

    /**
     * Called once from onCreate after setContentView. It looks up the inputs and attaches this
     * class as the click listener for the back and register buttons.
     */
    private void initview(){

        //顶部切换颜色控件
        top = findViewById(R.string.website);
        top.setBackgroundColor(HomeActivity.TITLE_COLOR);

        //设置点击监听
        left_return_btn = (RelativeLayout) findViewById(R.string.yixin_client_inavailable);
        the_title = (TextView) findViewById(com.mx.syvinia.R.id.the_title);
        the_title.setText(getResources().getString(com.mx.dalvera.R.id.button));

        account_edit = (EditText) findViewById(com.mx.dalvera.R.string.order_dialog_btn2);
        password_edit = (EditText) findViewById(com.mx.dalvera.R.string.wifi_not_open);
        affirm_edit = (EditText) findViewById(com.mx.syvinia.R.id.affirm_password);

        register_btn = (Button) findViewById(com.mx.dalvera.R.string.sure_cancel_order);

        left_return_btn.setOnClickListener(this);
        register_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.string.yixin_client_inavailable:
                ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
                finish();
                break;
            case com.mx.dalvera.R.string.sure_cancel_order://注册
                ServiceDialog.ButtonClickZoomInAnimation(register_btn, 0.9f);
                // Reset on every tap, so an error from an earlier attempt does not block this one.
                toast = false;
                final String phone = account_edit.getText().toString();
                final String password = password_edit.getText().toString();
                String affirm = affirm_edit.getText().toString();
                // The phone must be non-empty, at least 11 characters, and pass the
                // ActivityUtils.hasKongge check. For example, a 10-character entry stops at the
                // length message.
                if(phone.length() == 0){
                    Toast.makeText(RegisterActivity.this, getResources().getString(com.mx.dalvera.R.id.my_layout), Toast.LENGTH_SHORT).show();
                    toast = true;
                } else if(phone.length()<11){
                	 Toast.makeText(RegisterActivity.this, getResources().getString(com.mx.dalvera.R.id.my_layout_title), Toast.LENGTH_SHORT).show();
                	 toast = true;
                } else if(ActivityUtils.hasKongge(phone)){
                	Toast.makeText(RegisterActivity.this, getResources().getString(com.mx.dalvera.R.id.mycenter_head), Toast.LENGTH_SHORT).show();
                	toast = true;
                }

                if(!toast){
                	// The password must be non-empty, pass the hasKongge check, and be 6 to 20
                	// characters long, both limits inclusive. For example, 5 or 21 characters are
                	// rejected, while 6 and 20 pass.
                	if(password.length() == 0){
                		Toast.makeText(RegisterActivity.this, getResources().getString(com.mx.dalvera.R.id.mycenter_head_image), Toast.LENGTH_SHORT).show();
                		toast = true;
                	} else if(ActivityUtils.hasKongge(password)){
						Toast.makeText(RegisterActivity.this, getResources().getString(com.mx.dalvera.R.id.mycenter_head_account_num), Toast.LENGTH_SHORT).show();
						toast = true;
					} else if(password.length() < 6 || password.length() > 20){
						Toast.makeText(RegisterActivity.this, getResources().getString(com.mx.dalvera.R.id.mycenter_head_data), Toast.LENGTH_SHORT).show();
						toast = true;
					}
                }

                if(!toast){
                	// The confirmation must match the password exactly, with case and every
                	// character counted.
                	if(affirm.length() == 0){
                		Toast.makeText(RegisterActivity.this, getResources().getString(com.mx.dalvera.R.id.my_after_service), Toast.LENGTH_SHORT).show();
                		toast = true;
                	} else if(!affirm.equals(password)){
						Toast.makeText(RegisterActivity.this, getResources().getString(com.mx.dalvera.R.id.my_warranty_card), Toast.LENGTH_SHORT).show();
						toast = true;
					}
                }

                if(!toast){
                	// Only the MD5 of the password is put in the request, giving
                	// {"request":"UREG","param":{phone,pwd,uid}}.
                	HashMap<String, Object> p = new HashMap<String, Object>();
					p.put("phone", phone);
					p.put("pwd", EncodeUtils.MD5(password));
					p.put("uid", Constant.UID);

					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("request", "UREG");
					map.put("param", p);

                	String string = JsonHelper.toJson(map);
                	final RegisterTask registerTask = new RegisterTask(getResources().getString(com.mx.dalvera.R.id.my_game_center), RegisterActivity.this, null, string);
                	registerTask.execute(new TaskCallback() {

            			@Override
            			public void onSucceed() {
            				// Copies the task's JFNUM and saves its "jf" and "jfnum" values as
            				// regjf and regjfnum. The login callback reads them back from
            				// preferences, not from this field.
            				JFNUM = registerTask.JFNUM;
            				PreferenceHelper.getMyPreference().getEditor().putString("regjf", JFNUM.get("jf")).commit();
            				PreferenceHelper.getMyPreference().getEditor().putString("regjfnum", JFNUM.get("jfnum")).commit();

            				HashMap<String, Object> param = new HashMap<String, Object>();
    						param.put("phone", phone);
    						param.put("pwd", EncodeUtils.MD5(password));
    						param.put("uid", Constant.UID);
    						// The login request repeats the register parameters and adds a
    						// phoneInfo string built from MobileParameterData.
    						param.put("phoneInfo", MobileParameterData.getMobileDataInfo(RegisterActivity.this).toString());

    						HashMap<String, Object> map = new HashMap<String, Object>();
    						map.put("request", "ULOGIN");
    						map.put("param", param);

    						String string = JsonHelper.toJson(map);
    						final LoginTask task = new LoginTask(getResources().getString(com.mx.dalvera.R.id.my_convenience_services), RegisterActivity.this, null, string);
    						task.execute(new TaskCallback() {

    							@Override
    							public void onSucceed() {
    								// The credentials are saved only after login succeeds, and the
    								// password is stored as its MD5 hash, never as entered.
    								PreferenceHelper.getMyPreference().getEditor().putString("phone_account", phone).commit();
    								PreferenceHelper.getMyPreference().getEditor().putString("pwd_account", EncodeUtils.MD5(password)).commit();
    								// Award points are requested only when login left a non-empty
    								// token in Database.USER_MAP, regjf is "Y" and regjfnum is
    								// "N". Any other combination skips the request.
    								if(Database.USER_MAP != null && Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length() != 0){
    									String regjf = PreferenceHelper.getMyPreference().getSetting().getString("regjf", "");
    									String regjfnum = PreferenceHelper.getMyPreference().getSetting().getString("regjfnum", "");
    									if(regjf != null && !regjf.equals("") && regjf.equals("Y")){
    										if(regjfnum != null && !regjfnum.equals("") && regjfnum.equals("N")){
    											HttpRequestGet.getAwardPoints(RegisterActivity.this);
    										}
    									}
    								}
    								// The screen closes after any successful login, whether or not
    								// award points were requested.
    								finish();
    							}

    							// A login failure after a successful registration shows nothing
    							// and leaves this screen open.
    							@Override
    							public void onFailed() {

    							}
    						});
            			}

            			@Override
            			public void onFailed() {
            				// A failed registration shows a toast and leaves the inputs as they
            				// are, so the user can edit them and tap again.
            				Toast.makeText(RegisterActivity.this, getResources().getString(com.mx.dalvera.R.id.colleciton_listview), Toast.LENGTH_SHORT).show();
            			}
            		});
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initview, because its findViewById calls look up views in
        // that layout.
        super.onCreate(savedInstanceState);
        setContentView(com.mx.dalvera.R.layout.register_layout);
        initview();
    }
}
