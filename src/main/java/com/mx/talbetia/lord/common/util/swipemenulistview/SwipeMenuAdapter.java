package com.mx.talbetia.lord.common.util.swipemenulistview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * Wraps the adapter given to a SwipeMenuListView: each row view it makes is put in a
 * SwipeMenuLayout whose menu the list's SwipeMenuCreator fills for the row's view type.
 */
class SwipeMenuAdapter implements WrapperListAdapter {

	private final ListAdapter mAdapter;
	private final SwipeMenuListView mList;

	SwipeMenuAdapter(ListAdapter adapter, SwipeMenuListView list) {
		mAdapter = adapter;
		mList = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SwipeMenuLayout layout;
		if (convertView instanceof SwipeMenuLayout) {
			// The list recycles rows by view type, so the menu still fits.
			layout = (SwipeMenuLayout) convertView;
			layout.closeNow();
			View content = mAdapter.getView(position, layout.getContentView(), parent);
			if (content != layout.getContentView()) {
				layout.setContentView(content);
			}
		} else {
			View content = mAdapter.getView(position, null, parent);
			SwipeMenu menu = new SwipeMenu(mAdapter.getItemViewType(position));
			mList.createMenu(menu);
			layout = new SwipeMenuLayout(content, menu, mList);
		}
		layout.setPosition(position);
		return layout;
	}

	@Override
	public ListAdapter getWrappedAdapter() {
		return mAdapter;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return mAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return mAdapter.isEnabled(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mAdapter.unregisterDataSetObserver(observer);
	}

	@Override
	public int getCount() {
		return mAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return mAdapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return mAdapter.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		return mAdapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return mAdapter.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return mAdapter.isEmpty();
	}
}
