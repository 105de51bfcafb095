package com.mx.talbetia.lord.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.common.util.EncodeUtils;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.constant.MobileParameterData;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpRequest;
import com.mx.talbetia.lord.network.task.LoginTask;
import com.mx.dalvera.R;

import java.util.HashMap;
import java.util.Locale;

/**
 * The launcher: fetches the store's start-up settings, logs the saved account in again and opens
 * the home screen.
 */
public class WelcomeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcom);
		String country = Locale.getDefault().getCountry();
		Database.LANGUAGE = country.equals("TW") || country.equals("HK") || country.equals("MO") ? "TW" : "CN";
		new Thread() {
			public void run() {
				HttpRequest.getStartInfo(WelcomeActivity.this);
				runOnUiThread(new Runnable() {
					public void run() {
						login();
					}
				});
			}
		}.start();
	}

	/** Logs in with the phone and password kept by the last login, then goes on. */
	private void login() {
		String phone = PreferenceHelper.getMyPreference().getSetting().getString("phone_account", "");
		String password = PreferenceHelper.getMyPreference().getSetting().getString("pwd_account", "");
		if (phone.length() == 0 || password.length() == 0) {
			goHome();
			return;
		}
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("phone", phone);
		param.put("pwd", EncodeUtils.MD5(password));
		param.put("uid", Constant.UID);
		param.put("phoneInfo", MobileParameterData.getMobileDataInfo(this).toString());
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("request", "ULOGIN");
		map.put("param", param);
		new LoginTask("", this, JsonHelper.toJson(map)).execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				goHome();
			}

			@Override
			public void onFailed() {
				goHome();
			}
		});
	}

	private void goHome() {
		startActivity(new Intent(this, HomeActivity.class));
		finish();
	}
}
