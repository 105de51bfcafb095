package com.mx.talbetia.lord.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.mx.talbetia.lord.constant.Database;

/**
 * Base of the app's screens: keeps Database.currentActivity on the screen in front.
 */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Database.currentActivity = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again here, because coming back to a screen that already exists does not run
		// onCreate.
		Database.currentActivity = this;
	}
}
