package com.mx.talbetia.lord.common.util.swipemenulistview;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import java.util.List;

/**
 * One row of a SwipeMenuListView: the adapter's row view with the buttons of its SwipeMenu laid
 * out just right of it; scrolling the row to the left reveals the buttons.
 */
class SwipeMenuLayout extends ViewGroup {

	private View mContent;
	private final LinearLayout mMenuView;
	private final SwipeMenu mMenu;
	private final Scroller mScroller;
	private int mPosition;

	SwipeMenuLayout(View content, SwipeMenu menu, SwipeMenuListView list) {
		super(content.getContext());
		mMenu = menu;
		mScroller = new Scroller(getContext());
		mMenuView = new LinearLayout(getContext());
		mMenuView.setOrientation(LinearLayout.HORIZONTAL);
		List<SwipeMenuItem> items = menu.getMenuItems();
		for (int i = 0; i < items.size(); i++) {
			mMenuView.addView(createItemView(items.get(i), i, list));
		}
		setContentView(content);
		addView(mMenuView);
	}

	private View createItemView(SwipeMenuItem item, final int index, final SwipeMenuListView list) {
		LinearLayout itemView = new LinearLayout(getContext());
		itemView.setOrientation(LinearLayout.VERTICAL);
		itemView.setGravity(Gravity.CENTER);
		itemView.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
		itemView.setBackground(item.getBackground());
		if (item.getIcon() != null) {
			ImageView icon = new ImageView(getContext());
			icon.setImageDrawable(item.getIcon());
			itemView.addView(icon);
		}
		if (item.getTitle() != null) {
			TextView title = new TextView(getContext());
			title.setText(item.getTitle());
			title.setGravity(Gravity.CENTER);
			if (item.getTitleSize() > 0) {
				title.setTextSize(item.getTitleSize());
			}
			if (item.getTitleColor() != 0) {
				title.setTextColor(item.getTitleColor());
			}
			itemView.addView(title);
		}
		itemView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				smoothClose();
				list.onMenuItemClick(SwipeMenuLayout.this, index);
			}
		});
		return itemView;
	}

	View getContentView() {
		return mContent;
	}

	void setContentView(View content) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = content;
		addView(content, 0);
	}

	SwipeMenu getMenu() {
		return mMenu;
	}

	int getPosition() {
		return mPosition;
	}

	void setPosition(int position) {
		mPosition = position;
	}

	int getMenuWidth() {
		return mMenuView.getMeasuredWidth();
	}

	boolean isOpen() {
		return getScrollX() > 0;
	}

	/** Shows offset pixels of the menu, within 0 and the menu width. */
	void swipe(int offset) {
		mScroller.abortAnimation();
		scrollTo(Math.max(0, Math.min(getMenuWidth(), offset)), 0);
	}

	void smoothOpen() {
		mScroller.startScroll(getScrollX(), 0, getMenuWidth() - getScrollX(), 0, 200);
		invalidate();
	}

	void smoothClose() {
		mScroller.startScroll(getScrollX(), 0, -getScrollX(), 0, 200);
		invalidate();
	}

	void closeNow() {
		mScroller.abortAnimation();
		scrollTo(0, 0);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		LayoutParams lp = mContent.getLayoutParams();
		mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				getChildMeasureSpec(heightMeasureSpec, 0, lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
		int height = mContent.getMeasuredHeight();
		mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = getMeasuredWidth(), height = getMeasuredHeight();
		mContent.layout(0, 0, width, height);
		mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), height);
	}
}
