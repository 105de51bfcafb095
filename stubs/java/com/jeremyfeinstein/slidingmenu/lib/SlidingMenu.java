// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu), which is
// not on Maven Central. Written from this app's callers only: a menu view behind the content that
// is shown by sliding the content to the right. No drag gestures.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the menu (behind) and the content; opening slides the content right by most of the width.
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_NONE = 2;
	private static final float OPEN_WIDTH = 0.8f;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private View menu, content;
	private boolean showing = false;
	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_NONE;
	private OnOpenListener openListener;
	private OnClosedListener closedListener;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMode(int mode) {
		// Stored only. Here the menu always opens from the left, while the library also offers a
		// right side.
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchModeAbove) {
		// Stored only. Here no touch mode lets a drag open the menu, unlike the library.
		this.touchModeAbove = touchModeAbove;
	}

	public void setOnOpenListener(OnOpenListener l) {
		openListener = l;
	}

	public void setOnClosedListener(OnClosedListener l) {
		closedListener = l;
	}

	/** The view behind the content. */
	public void setMenu(View v) {
		if (menu != null) {
			removeView(menu);
		}
		menu = v;
		if (v.getParent() != null) {
			((ViewGroup) v.getParent()).removeView(v);
		}
		addView(v, 0);
		v.setVisibility(showing ? VISIBLE : INVISIBLE);
	}

	/** The view above the menu. */
	public void setContent(View v) {
		if (content != null) {
			removeView(content);
		}
		content = v;
		if (v.getParent() != null) {
			((ViewGroup) v.getParent()).removeView(v);
		}
		addView(v);
		v.setTranslationX(showing ? getWidth() * OPEN_WIDTH : 0);
	}

	public boolean isMenuShowing() {
		return showing;
	}

	public void toggle() {
		if (showing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		if (showing) {
			return;
		}
		showing = true;
		if (menu != null) {
			menu.setVisibility(VISIBLE);
		}
		if (content != null) {
			content.setTranslationX(getWidth() * OPEN_WIDTH);
		}
		if (openListener != null) {
			openListener.onOpen();
		}
	}

	public void showContent() {
		if (!showing) {
			return;
		}
		showing = false;
		if (content != null) {
			content.setTranslationX(0);
		}
		if (menu != null) {
			menu.setVisibility(INVISIBLE);
		}
		if (closedListener != null) {
			closedListener.onClosed();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The menu takes the part of the width the open content leaves free.
		if (menu != null && menu.getLayoutParams() != null) {
			menu.getLayoutParams().width = (int) (MeasureSpec.getSize(widthMeasureSpec) * OPEN_WIDTH);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (showing && content != null) {
			content.setTranslationX(w * OPEN_WIDTH);
		}
	}

	/** While open, a touch on the visible edge of the content closes the menu. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return showing && content != null && ev.getX() >= content.getTranslationX();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!showing) {
			return super.onTouchEvent(ev);
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			showContent();
		}
		return true;
	}
}
