/*
 * A ScrollView that reports each change of scroll position to an optional VScrollViewListener,
 * passing itself together with the new and old offsets.
 */
package com.mx.talbetia.lord.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.mx.talbetia.lord.interfaces.VScrollViewListener;

public class VScrollView extends ScrollView {

	private VScrollViewListener scrollViewListener = null;

	public VScrollView(Context context, ViewPager viewpager) {
		super(context);
	}

	public VScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		// The base class handles the scroll first, so the listener sees the view already at x, y.
		super.onScrollChanged(x, y, oldx, oldy);

		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}

	/**
	 * Only one listener is kept. A new call replaces the old one, and null stops the callbacks.
	 */
	public void setScrollViewListener(VScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

}
