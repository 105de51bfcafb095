package com.mx.talbetia.lord.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mx.dalvera.R;

/**
 * The sliding menu's page: the category list that HomeActivity fills when the menu opens.
 */
public class LeftMenuFragment extends Fragment {

	/**
	 * Kept so the owning screen can reach the menu's views. It is null until onCreateView has run.
	 */
	public View mView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.slidingmenumain, container, false);
		return mView;
	}
}
