/*
 * Shows read-only after-sales and customer-service details taken from the shared
 * Database.SERVICE_MAP, with a back button as the only action. initview hides title_name, shows
 * the_title with a fixed string and copies five map entries into their text views. An entry that
 * is missing or empty leaves that view with its layout text. The phone view is linkified, so any
 * web, email or phone patterns in its text can be tapped.
 */
package com.mx.talbetia.lord.ui.activity;

import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.R;

import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.view.ServiceDialog;

/**
 * 售后服务、客服信息页面
 * @filename com.mx.talbetia.lord.ui.activity.AfterServiceActivity.java
 */
public class AfterServiceActivity extends BaseActivity implements View.OnClickListener {
	
	private View top;
	private RelativeLayout left_return_btn;
	private TextView the_title;
	private TextView title_name;
	private TextView address;
	private TextView contact;
	private TextView phone;
	private TextView detailed;
	private TextView accessories;
	
	/**
	 * 控件的创建
	 */
	private void initview(){
		// This layout uses service_top rather than top for the bar tinted with
		// HomeActivity.TITLE_COLOR.
		top = findViewById(R.id.service_top);
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		left_return_btn.setVisibility(View.VISIBLE);
		the_title = (TextView) findViewById(R.id.the_title);
		the_title.setVisibility(View.VISIBLE);
		the_title.setText(getResources().getString(R.string.free_shipping_title));
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setVisibility(View.GONE);
		
		address = (TextView) findViewById(R.id.address);
		contact = (TextView) findViewById(R.id.contact);
		phone = (TextView) findViewById(R.id.phone);
		detailed = (TextView) findViewById(R.id.detailed);
		accessories = (TextView) findViewById(R.id.accessories);
		
		// The null test must come first because equals on a missing entry would throw; each entry
		// is looked up again for the setText call.
		if(Database.SERVICE_MAP.get("sale_address") != null && !Database.SERVICE_MAP.get("sale_address").equals("")){
			address.setText(Database.SERVICE_MAP.get("sale_address"));
		}
		if(Database.SERVICE_MAP.get("saleman") != null && !Database.SERVICE_MAP.get("saleman").equals("")){
			contact.setText(Database.SERVICE_MAP.get("saleman"));
		}
		if(Database.SERVICE_MAP.get("sale_phone") != null && !Database.SERVICE_MAP.get("sale_phone").equals("")){
			phone.setText(Database.SERVICE_MAP.get("sale_phone"));
			// Runs after setText because Linkify scans the view's current text; when the entry is
			// empty no links are added.
			Linkify.addLinks(phone, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
		}
		if(Database.SERVICE_MAP.get("sale_service") != null && !Database.SERVICE_MAP.get("sale_service").equals("")){
			detailed.setText(Database.SERVICE_MAP.get("sale_service"));
		}
		if(Database.SERVICE_MAP.get("sale_price") != null && !Database.SERVICE_MAP.get("sale_price").equals("")){
			accessories.setText(Database.SERVICE_MAP.get("sale_price"));
		}
		left_return_btn.setOnClickListener(this);
	}
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_return_btn:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.after_service_layout);
		// initview must follow setContentView, since its findViewById calls need the inflated
		// layout.
		initview();
	}
	
	@Override
	protected void onStart() {
		// Nothing is reloaded here: the map values are copied once in onCreate, so later changes
		// to SERVICE_MAP are not shown while this screen exists.
		super.onStart();
	}
}
