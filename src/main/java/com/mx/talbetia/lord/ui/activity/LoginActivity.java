/*
 * Logs a user in from phone and password. login() checks that both fields are non-empty and sends
 * the password through EncodeUtils.MD5 in a LoginTask. On result code 1000 it saves the phone and
 * hash in preferences and closes. loginRequest builds the JSON body and is also used by
 * WelcomeActivity to log in again with the saved values.
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.common.util.EncodeUtils;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.MobileParameterData;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.LoginTask;
import com.mx.dalvera.R;

import java.util.HashMap;

/**
 * Log in with phone and password; the way to registration. Reached from every screen that needs
 * a logged-in user, and closes once logged in.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText phone_edit;
	private EditText password_edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		findViewById(cn.sharesdk.R.string.website).setBackgroundColor(HomeActivity.TITLE_COLOR);
		RelativeLayout left_return_btn = (RelativeLayout) findViewById(cn.sharesdk.R.string.yixin_client_inavailable);
		TextView the_title = (TextView) findViewById(com.mx.syvinia.R.id.the_title);
		the_title.setText(getResources().getString(R.id.login));
		phone_edit = (EditText) findViewById(R.id.phone);
		password_edit = (EditText) findViewById(R.id.password);
		left_return_btn.setOnClickListener(this);
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
		// Prefills the phone saved by the last successful login, or leaves the field empty when
		// none is saved.
		phone_edit.setText(PreferenceHelper.getMyPreference().getSetting().getString("phone_account", ""));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case cn.sharesdk.R.string.yixin_client_inavailable:
			finish();
			break;
		// Registration replaces this screen instead of stacking on top of it.
		case R.id.register:
			startActivity(new Intent(this, RegisterActivity.class));
			finish();
			break;
		case R.id.login:
			login();
			break;
		}
	}

	private void login() {
		final String phone = phone_edit.getText().toString();
		final String password = password_edit.getText().toString();
		// Only a zero-length field is refused here, and then no request is sent.
		if (phone.length() == 0) {
			Toast.makeText(this, getResources().getString(R.id.my_layout), Toast.LENGTH_SHORT).show();
			return;
		}
		if (password.length() == 0) {
			Toast.makeText(this, getResources().getString(R.id.mycenter_head_image), Toast.LENGTH_SHORT).show();
			return;
		}
		final LoginTask task = new LoginTask(getResources().getString(R.id.my_convenience_services), this,
				loginRequest(this, phone, EncodeUtils.MD5(password)));
		task.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// onSucceed only means the call returned; the server's code decides, and any code
				// other than 1000 keeps the user here with a message.
				if (task.code != 1000) {
					Toast.makeText(LoginActivity.this, getResources().getString(R.id.check_login),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Saves the phone and the password hash so WelcomeActivity can log in again at the
				// next start without asking.
				PreferenceHelper.getMyPreference().getEditor().putString("phone_account", phone).commit();
				PreferenceHelper.getMyPreference().getEditor().putString("pwd_account", EncodeUtils.MD5(password)).commit();
				finish();
			}

			@Override
			public void onFailed() {
				// The task failed, so a message is shown and the screen stays open for another
				// try.
				Toast.makeText(LoginActivity.this, getResources().getString(R.id.Leave_msg_text),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** The login request for a phone and its password's MD5, as the server takes it. */
	static String loginRequest(Context context, String phone, String pwd) {
		// Body: {"request":"ULOGIN","param":{"phone","pwd","uid","phoneInfo"}}. pwd is used as
		// given, so callers pass the hash, not the plain password.
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("phone", phone);
		param.put("pwd", pwd);
		param.put("uid", Constant.UID);
		param.put("phoneInfo", MobileParameterData.getMobileDataInfo(context).toString());
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("request", "ULOGIN");
		map.put("param", param);
		return JsonHelper.toJson(map);
	}
}
