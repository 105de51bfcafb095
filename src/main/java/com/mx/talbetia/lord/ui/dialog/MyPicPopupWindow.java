/*
 * A focusable popup, sized to its content, that offers the two buttons of the my_menu layout. The
 * change_password button opens ChangePassWordActivity and closes the popup. The log_out button
 * closes the popup and asks for confirmation in a two-button CommonDialog. On confirmation, the
 * stored user map is cleared and message 0 goes to the Handler given to the constructor, whose
 * owner decides what logging out does next.
 */
package com.mx.talbetia.lord.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.DialoListener;
import com.mx.talbetia.lord.ui.activity.ChangePassWordActivity;
import com.mx.talbetia.lord.ui.dialog.common.dialog.CommonDialog;
import com.mx.dalvera.R;

/**
 * 自定义PopupWindow 弹出窗口
 *
 */
@SuppressLint("ViewConstructor") public class MyPicPopupWindow extends PopupWindow implements android.view.View.OnClickListener {
	private View mMenuView;
	private Button change_password, log_out;
	private LayoutInflater inflater;
	private Handler handler;
	private Context context;
	/**
	 * The handler must be non-null, because the confirm branch of the log_out dialog sends to it
	 * with no check.
	 */
	public MyPicPopupWindow(Context context, Handler handler) {
		super(context);
		this.context = context;
		this.handler = handler;
		inflater = (LayoutInflater) context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.my_menu, null);
		// The buttons are found by R.string constants, and onClick switches on the same constants,
		// so a lookup and its case label must change together.
		change_password = (Button) mMenuView.findViewById(R.string.detailed_address);
		log_out = (Button) mMenuView.findViewById(R.string.contact_address);
		change_password.setOnClickListener(this);
		log_out.setOnClickListener(this);
		// 设置MyPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置MyPicPopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.WRAP_CONTENT);
		// 设置MyPicPopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置MyPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置MyPicPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimationPreview);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置MyPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.string.detailed_address:
				// The intent is started from Database.currentActivity, not from the context field,
				// so that static must hold a live activity when this button is tapped.
				Intent intent = new Intent(Database.currentActivity, ChangePassWordActivity.class);
				Database.currentActivity.startActivity(intent);
				dismiss();
				break;
			case R.string.contact_address:
				// The popup is dismissed before the dialog is built, so the dialog is never shown
				// beneath the still-open popup.
				dismiss();
				CommonDialog.two(context, context.getResources().getString(R.id.bottom_bar),
						context.getResources().getString(R.id.warranty_date_title), true,
						context.getResources().getString(R.id.home_personal_center), context.getResources()
								.getString(R.id.selected_view), new DialoListener() {
							@Override
							public void yes() {
								// Clearing USER_MAP comes before the message, so whatever handles
								// message 0 already sees no user.
								Database.USER_MAP = null;
								handler.sendEmptyMessage(0);
							}

							@Override
							public void no() {
							}
						});
				break;

			default:
				break;
		}
	}
}
