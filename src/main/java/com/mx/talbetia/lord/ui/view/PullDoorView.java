package com.mx.talbetia.lord.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

/**
 * Full-screen advert "door" over the home screen: it shows the advert picture it is given behind its
 * own children, and the user drags it up to open it; let go past a third of its height it slides
 * away and hides, otherwise it falls back.
 */
public class PullDoorView extends RelativeLayout {

	private final Scroller mScroller;
	private final ImageView mImage;
	private float mDownY;
	private boolean mClosing;

	public PullDoorView(Context context) {
		this(context, null);
	}

	public PullDoorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mImage = new ImageView(context);
		mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Index 0 keeps the picture behind every child added later.
		addView(mImage, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * The advert picture the door shows.
	 */
	public void setImageBitmap(Bitmap bitmap) {
		mImage.setImageBitmap(bitmap);
	}

	/**
	 * Showing the door closes it again.
	 */
	@Override
	public void setVisibility(int visibility) {
		// The check skips the reset while construction has not yet set mImage.
		if (visibility == View.VISIBLE && mImage != null) {
			mScroller.abortAnimation();
			mClosing = false;
			scrollTo(0, 0);
		}
		super.setVisibility(visibility);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mClosing) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// The scroll is how far the door is lifted. Dragging below the starting point clamps
			// at 0, so the door never moves down.
			scrollTo(0, (int) Math.max(0, mDownY - event.getY()));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// For example, with a height of 900, letting go after lifting more than 300 closes the
			// door; otherwise it falls back.
			if (getScrollY() > getHeight() / 3) {
				mClosing = true;
				// Slides the rest of the way up in 400 ms. mClosing ignores touches until
				// computeScroll finishes it.
				mScroller.startScroll(0, getScrollY(), 0, getHeight() - getScrollY(), 400);
			} else {
				mScroller.startScroll(0, getScrollY(), 0, -getScrollY(), 300);
			}
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			postInvalidate();
		} else if (mClosing) {
			mClosing = false;
			// super.setVisibility bypasses the reset in the override. The scroll is then put back
			// so the door starts closed when shown again.
			super.setVisibility(View.GONE);
			scrollTo(0, 0);
		}
	}
}
