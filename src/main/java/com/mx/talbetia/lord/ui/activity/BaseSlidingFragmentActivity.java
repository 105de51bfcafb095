/*
 * Sets up a screen with a left sliding menu. The menu frame layout goes behind the content and a
 * LeftMenuFragment is placed in it, while Database.currentActivity is pointed at this screen on
 * both create and resume.
 */
package com.mx.talbetia.lord.ui.activity;

import android.os.Bundle;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.mx.talbetia.lord.constant.Database;
import com.mx.dalvera.R;

/**
 * Base of the home screen: a left menu behind the content, which holds the category list.
 */
public class BaseSlidingFragmentActivity extends SlidingFragmentActivity {

	protected SlidingMenu slidingMenu;

	protected LeftMenuFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Database.currentActivity = this;
		setBehindContentView(R.layout.menu_frame);
		// Kept in a field so subclasses can reach it; commit() only schedules the transaction, so
		// the fragment's view does not exist yet when onCreate returns.
		fragment = new LeftMenuFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, fragment).commit();
		slidingMenu = getSlidingMenu();
		slidingMenu.setMode(SlidingMenu.LEFT);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Database.currentActivity = this;
	}
}
