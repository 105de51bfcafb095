package com.mx.talbetia.lord.common.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that tells from its own height whether the soft keyboard is shown: the window
 * must resize for the keyboard (adjustResize), so the layout shrinks well below the tallest
 * height seen at its width while the keyboard is up.
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {

	public static final int SHOW = -3;
	public static final int HIDE = -2;
	public static final int INIT = -1;

	private int mMaxHeight;
	private int mWidth;
	private int mState = INIT;
	private IOnKeyboardStateChangedListener mListener;

	public KeyboardListenRelativeLayout(Context context) {
		super(context);
	}

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != mWidth) {
			// First size or a rotation: the new height is the height without keyboard.
			mWidth = w;
			mMaxHeight = h;
			setState(INIT);
			return;
		}
		mMaxHeight = Math.max(mMaxHeight, h);
		// A shrink of more than 100dp cannot be a status or title bar change.
		int threshold = (int) (100 * getResources().getDisplayMetrics().density);
		setState(mMaxHeight - h > threshold ? SHOW : HIDE);
	}

	private void setState(int state) {
		if (state != mState) {
			mState = state;
			if (mListener != null) {
				mListener.onKeyboardStateChanged(state);
			}
		}
	}

	/**
	 * Told SHOW, HIDE or INIT when the state changes.
	 */
	public interface IOnKeyboardStateChangedListener {
		void onKeyboardStateChanged(int state);
	}
}
