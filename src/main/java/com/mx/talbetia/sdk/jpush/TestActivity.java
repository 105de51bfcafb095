/*
 * A launcher only: on creation it starts WelcomeActivity and finishes itself, so it does not stay
 * on the back stack.
 */
package com.mx.talbetia.sdk.jpush;

import android.content.Intent;
import android.os.Bundle;

import com.mx.talbetia.lord.ui.activity.BaseActivity;
import com.mx.talbetia.lord.ui.activity.WelcomeActivity;

/**
 * 启动后直接跳转到欢迎界面
 */
public class TestActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this,WelcomeActivity.class));
		finish();
	}
}
