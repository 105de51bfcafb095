package com.mx.talbetia.lord.interfaces;

import com.mx.talbetia.lord.ui.view.VScrollView;

/**
 * Told by a VScrollView each time it scrolls.
 */
public interface VScrollViewListener {

	void onScrollChanged(VScrollView scrollView, int x, int y, int oldx, int oldy);
}
