/*
 * Shows a brand information page whose title, info and addtime texts come from the shared
 * Database.SERVICE_MAP; the back button closes it. The values are read once in onCreate, so later
 * changes to the map do not show until the activity is created again.
 */
package com.mx.talbetia.lord.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.R;

import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.view.ServiceDialog;

public class BrandActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout left_return_btn;
	private TextView the_title;
	private TextView title_name;
	private View brand_layout_title;
	private TextView title;
	private TextView info;
	private TextView time;
	private ScrollView home_after;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.mx.dalvera.R.layout.brand_layout);
		initview();
	}

	/**
	 * Styles the title bar with HomeActivity.TITLE_COLOR, shows a fixed page title in place of
	 * title_name, and fills the body texts.
	 */
	private void initview() {
		brand_layout_title = (RelativeLayout) findViewById(R.string.share_to_qq);
		brand_layout_title.setVisibility(View.VISIBLE);
		brand_layout_title.setBackgroundColor(HomeActivity.TITLE_COLOR);
		left_return_btn = (RelativeLayout) findViewById(R.string.yixin_client_inavailable);
		left_return_btn.setVisibility(View.VISIBLE);
		the_title = (TextView) findViewById(com.mx.syvinia.R.id.the_title);
		the_title.setVisibility(View.VISIBLE);
		the_title.setText(getResources().getString(com.mx.dalvera.R.id.original_price));
		title_name = (TextView) findViewById(com.mx.syvinia.R.id.title_name);
		title_name.setVisibility(View.GONE);
		home_after = (ScrollView) findViewById(R.string.sohumicroblog);
		// Only the "TW" language swaps in the pin_pai2 background; any other value, null or empty
		// keeps the layout's default.
		if (Database.LANGUAGE != null && !Database.LANGUAGE.equals("") && Database.LANGUAGE.equals("TW")) {
			home_after
					.setBackgroundResource(com.mx.dalvera.R.drawable.pin_pai2);
		}
		title = (TextView) findViewById(R.string.mingdao_share_content);
		info = (TextView) findViewById(R.string.share_to_mingdao);
		time = (TextView) findViewById(R.string.share_to_qzone_default);
		// Each text is set only when the map exists and the value is non-empty; otherwise the
		// layout's text is kept.
		if (Database.SERVICE_MAP != null && Database.SERVICE_MAP.get("title") != null
				&& !Database.SERVICE_MAP.get("title").equals("")) {
			title.setText(Database.SERVICE_MAP.get("title"));
		}
		if (Database.SERVICE_MAP != null && Database.SERVICE_MAP.get("info") != null
				&& !Database.SERVICE_MAP.get("info").equals("")) {
			info.setText(Database.SERVICE_MAP.get("info"));
		}
		if (Database.SERVICE_MAP != null && Database.SERVICE_MAP.get("addtime") != null
				&& !Database.SERVICE_MAP.get("addtime").equals("")) {
			time.setText(Database.SERVICE_MAP.get("addtime"));
		}
		left_return_btn.setOnClickListener(this);
	}

	/**
	 * Only the left return button is handled; it plays the 0.75 zoom animation and then finishes
	 * the activity.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.string.yixin_client_inavailable:
			ServiceDialog.ButtonClickZoomInAnimation(v, 0.75f);
			finish();
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}
}
