/*
 * Keeps a header as child 0 with a negative top margin equal to its own height, so it sits just
 * above the visible area. onInterceptTouchEvent only watches events and takes over a downward drag
 * once it passes the touch slop while the content is scrolled to its top. onTouchEvent then moves
 * the header by changing its top margin, and on release either snaps it shut or pins it at margin
 * 0 and calls the listener. mHeaderState is shared by both handlers and drives the arrow and
 * progress icons. Only onHeaderRefreshComplete leaves REFRESHING, so the listener has to call it.
 */
package com.mx.talbetia.lord.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.mx.dalvera.R;

/**
 * Vertical layout around a ListView, GridView or ScrollView that shows the refresh_header above it
 * when the user pulls down at the top of the content, and asks its listener to refresh when the
 * pull is released far enough.
 */
public class NewPullToRefreshView extends LinearLayout {

	/**
	 * Header states. They are only compared with each other; REFRESHING stops both touch handlers
	 * from moving the header.
	 */
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;

	private View mHeaderView;
	private ImageView mHeaderImage;
	private ProgressBar mHeaderProgress;
	/**
	 * Measured once in init. It is both the hidden offset and the pull distance needed to reach
	 * margin 0.
	 */
	private int mHeaderHeight;
	private int mHeaderState = PULL_TO_REFRESH;
	private int mTouchSlop;
	/**
	 * Raw Y at ACTION_DOWN, used only for the slop test. mLastY is the raw Y of the previous step,
	 * so each move adds only its own delta.
	 */
	private float mDownY;
	private float mLastY;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;

	public NewPullToRefreshView(Context context) {
		super(context);
		init();
	}

	public NewPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_header, this, false);
		mHeaderImage = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		// Measured with no limits before any layout pass, so its height is known while the view is
		// being built.
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		params.topMargin = -mHeaderHeight;
		// Index 0 places the header above the content in the vertical order.
		addView(mHeaderView, 0, params);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = e.getRawY();
			mLastY = mDownY;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward pull that starts with the content at its top is taken over.
			if (mHeaderState != REFRESHING && e.getRawY() - mDownY > mTouchSlop && isContentAtTop()) {
				// Resets the base to the point of takeover, so the header does not jump by the
				// slop distance on the first move.
				mLastY = e.getRawY();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// While refreshing, events that reach this view are consumed and the header stays pinned.
		if (mHeaderState == REFRESHING) {
			return true;
		}
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A down reaches here only when no child took it; returning true keeps the following
			// moves coming.
			mLastY = e.getRawY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Half the finger distance moves the header, so the pull feels heavy.
			int margin = getHeaderTopMargin() + (int) ((e.getRawY() - mLastY) / 2);
			mLastY = e.getRawY();
			// Clamped so an upward drag cannot push the header further than fully hidden. Example:
			// height 120, margin -120; the finger needs 240 px of downward travel to bring the
			// margin to 0.
			setHeaderTopMargin(Math.max(-mHeaderHeight, margin));
			setHeaderState(margin >= 0 ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Released with the header fully shown. Setting 0 also takes back any overshoot past
			// it.
			if (getHeaderTopMargin() >= 0) {
				setHeaderTopMargin(0);
				setHeaderState(REFRESHING);
				if (mOnHeaderRefreshListener != null) {
					mOnHeaderRefreshListener.onHeaderRefresh(this);
				}
			} else {
				setHeaderTopMargin(-mHeaderHeight);
				setHeaderState(PULL_TO_REFRESH);
			}
			return true;
		}
		return super.onTouchEvent(e);
	}

	/**
	 * Hides the header again once the refresh the listener started has finished.
	 */
	public void onHeaderRefreshComplete() {
		// Without this call the state stays REFRESHING and onTouchEvent keeps swallowing every
		// event.
		setHeaderTopMargin(-mHeaderHeight);
		setHeaderState(PULL_TO_REFRESH);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	private void setHeaderState(int state) {
		mHeaderState = state;
		// Arrow shown except while refreshing and turned 180° for release; the progress bar is
		// shown only while refreshing.
		mHeaderImage.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		mHeaderImage.setRotation(state == RELEASE_TO_REFRESH ? 180 : 0);
		mHeaderProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		// Setting the params again makes the new margin take effect in the next layout.
		mHeaderView.setLayoutParams(params);
	}

	private boolean isContentAtTop() {
		View content = findContent(this);
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			View first = list.getChildAt(0);
			// A list with no child views counts as at the top; otherwise the first item must be
			// visible and not pushed above the list's top padding.
			return first == null
					|| (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
		}
		if (content instanceof ScrollView) {
			return content.getScrollY() == 0;
		}
		// Any non-null result here is neither list nor scroll view, and findContent returns no
		// such view, so this is true only when no content was found.
		return content == null;
	}

	/** The first ListView, GridView or ScrollView below this view, the header excepted. */
	private View findContent(ViewGroup group) {
		// Depth-first in child order. INVISIBLE and GONE children are skipped, as is the header,
		// and the first match wins.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child == mHeaderView || child.getVisibility() != View.VISIBLE) {
				continue;
			}
			if (child instanceof AdapterView || child instanceof ScrollView) {
				return child;
			}
			if (child instanceof ViewGroup) {
				View found = findContent((ViewGroup) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Told when the user releases a pull far enough; call onHeaderRefreshComplete when done.
	 */
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(NewPullToRefreshView view);
	}
}
