package com.mx.talbetia.lord.common.util.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: a background, a width in pixels, and an icon and/or a title.
 */
public class SwipeMenuItem {

	private final Context mContext;
	private Drawable mBackground;
	private Drawable mIcon;
	private String mTitle;
	private int mTitleSize;
	private int mTitleColor;
	private int mWidth;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public void setBackground(Drawable background) {
		mBackground = background;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	/** Title size in sp. */
	public void setTitleSize(int titleSize) {
		mTitleSize = titleSize;
	}

	public void setTitleColor(int titleColor) {
		mTitleColor = titleColor;
	}

	public void setIcon(int resId) {
		mIcon = mContext.getResources().getDrawable(resId);
	}

	Drawable getBackground() {
		return mBackground;
	}

	Drawable getIcon() {
		return mIcon;
	}

	String getTitle() {
		return mTitle;
	}

	int getTitleSize() {
		return mTitleSize;
	}

	int getTitleColor() {
		return mTitleColor;
	}

	int getWidth() {
		return mWidth;
	}
}
