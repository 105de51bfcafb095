// Stand-in for the SlidingMenu library's SlidingFragmentActivity
// (com.jeremyfeinstein.slidingmenu.lib.app), which is not on Maven Central. Written from this
// app's callers only.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * A FragmentActivity whose content view sits in a SlidingMenu above the behind (menu) view.
 */
public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu slidingMenu;

	/**
	 * Nothing checks that a behind view was set, while the library throws in onPostCreate when it
	 * is missing.
	 */
	public SlidingMenu getSlidingMenu() {
		if (slidingMenu == null) {
			slidingMenu = new SlidingMenu(this);
		}
		return slidingMenu;
	}

	public void setBehindContentView(int layoutResID) {
		setBehindContentView(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
	}

	public void setBehindContentView(View view) {
		getSlidingMenu().setMenu(view);
	}

	public void toggle() {
		getSlidingMenu().toggle();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		wrapContent();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		wrapContent();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		wrapContent();
	}

	/** Moves the view just set into the SlidingMenu and makes the menu the window content. */
	private void wrapContent() {
		ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
		View content = root.getChildAt(0);
		getSlidingMenu().setContent(content);
		super.setContentView(getSlidingMenu());
	}

	/** Back closes an open menu first. */
	@Override
	public void onBackPressed() {
		if (getSlidingMenu().isMenuShowing()) {
			getSlidingMenu().showContent();
		} else {
			super.onBackPressed();
		}
	}
}
