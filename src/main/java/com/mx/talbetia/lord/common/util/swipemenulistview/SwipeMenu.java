package com.mx.talbetia.lord.common.util.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons revealed behind one list row, for rows of one view type of the list's adapter.
 */
public class SwipeMenu {

	private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();
	private final int mViewType;

	SwipeMenu(int viewType) {
		mViewType = viewType;
	}

	/**
	 * The adapter's getItemViewType of the row this menu belongs to.
	 */
	public int getViewType() {
		return mViewType;
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
