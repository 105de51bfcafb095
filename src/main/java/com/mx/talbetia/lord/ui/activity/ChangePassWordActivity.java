/*
 * Shows a password change form and sends the change request. On submit it checks the old password,
 * then the new one, then the confirmation, and stops at the first problem with a toast. If all
 * pass, it builds a "UPU" JSON request with the user id, the MD5 results of both passwords and the
 * session token, and runs ChangePassWordTask. A success toast closes the screen; a failure toast
 * leaves the form open for another try.
 */
package com.mx.talbetia.lord.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.R;

import com.mx.talbetia.lord.common.util.EncodeUtils;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.ChangePassWordTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;

import java.util.HashMap;

public class ChangePassWordActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout left_return_btn;
	private TextView the_title;
	private TextView title_name;
	private View top;
	/**
	 * Marks that a validation message has been shown; it is reset on each submit, and every later
	 * check and the request are skipped once it is true.
	 */
	private boolean toast;
	private EditText old_password_edit;
	private EditText new_password_edit;
	private EditText affirm_edit;
	private Button sure;

	/**
	 * Binds the title bar, the three password fields and the submit button, and routes the back
	 * and submit clicks to onClick.
	 */
	private void initview() {
		top = findViewById(R.string.website);
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);
		left_return_btn = (RelativeLayout) findViewById(R.string.yixin_client_inavailable);
		left_return_btn.setVisibility(View.VISIBLE);
		the_title = (TextView) findViewById(com.mx.syvinia.R.id.the_title);
		the_title.setVisibility(View.VISIBLE);
		the_title.setText(getResources().getString(com.mx.dalvera.R.id.no_book_goods));
		title_name = (TextView) findViewById(com.mx.syvinia.R.id.title_name);
		title_name.setVisibility(View.GONE);
		old_password_edit = (EditText) findViewById(com.mx.dalvera.R.string.share_to);
		new_password_edit = (EditText) findViewById(com.mx.dalvera.R.string.share);
		affirm_edit = (EditText) findViewById(com.mx.dalvera.R.string.multi_share);
		sure = (Button) findViewById(com.mx.dalvera.R.string.share_completed);
		left_return_btn.setOnClickListener(this);
		sure.setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.mx.dalvera.R.layout.change_password);
		initview();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.string.yixin_client_inavailable:
			ServiceDialog.ButtonClickZoomInAnimation(v, 0.75f);
			finish();
			break;
		case com.mx.dalvera.R.string.share_completed:
			// Submit uses a milder 0.90 zoom than the 0.75 of the back button.
			ServiceDialog.ButtonClickZoomInAnimation(v, 0.90f);
			toast = false;
			String oldPassword = old_password_edit.getText().toString();
			String newPassword = new_password_edit.getText().toString();
			String affirm = affirm_edit.getText().toString();
			if (!toast) {
				if (oldPassword.length() == 0) {
					Toast.makeText(ChangePassWordActivity.this,
							getResources().getString(com.mx.dalvera.R.id.content_area),
							Toast.LENGTH_SHORT).show();
					toast = true;
				} else {
					// Accepted length is 6 to 20 characters inclusive, e.g. 5 is rejected and 20
					// accepted; the new password check below shows this same message.
					if (oldPassword.length() < 6 || oldPassword.length() > 20) {
						Toast.makeText(
								ChangePassWordActivity.this,
								getResources().getString(
										com.mx.dalvera.R.id.mycenter_head_data),
								Toast.LENGTH_SHORT).show();
						toast = true;
					}
				}
			}
			if (!toast) {
				if (newPassword.length() == 0) {
					Toast.makeText(ChangePassWordActivity.this,
							getResources().getString(com.mx.dalvera.R.id.attribute),
							Toast.LENGTH_SHORT).show();
					toast = true;
				} else {
					if (newPassword.length() < 6 || newPassword.length() > 20) {
						Toast.makeText(
								ChangePassWordActivity.this,
								getResources().getString(
										com.mx.dalvera.R.id.mycenter_head_data),
								Toast.LENGTH_SHORT).show();
						toast = true;
					}
				}
			}
			if (!toast) {
				if (affirm.length() == 0) {
					Toast.makeText(ChangePassWordActivity.this,
							getResources().getString(com.mx.dalvera.R.id.my_after_service),
							Toast.LENGTH_SHORT).show();
					toast = true;
				} else {
					// The confirmation must match the new password exactly, compared as plain text
					// before hashing.
					if (!affirm.equals(newPassword)) {
						Toast.makeText(
								ChangePassWordActivity.this,
								getResources().getString(
										com.mx.dalvera.R.id.my_warranty_card),
								Toast.LENGTH_SHORT).show();
						toast = true;
					}
				}
			}
			if (!toast) {
				HashMap<String, String> param = new HashMap<String, String>();
				// Only EncodeUtils.MD5 results of the passwords go into the request, along with
				// Constant.UID and the token from Database.USER_MAP, which must be non-null by
				// this point.
				param.put("uid", Constant.UID);
				param.put("opwd", EncodeUtils.MD5(oldPassword));
				param.put("npwd", EncodeUtils.MD5(newPassword));
				param.put("token", Database.USER_MAP.get("token"));
				HashMap<String, Object> mapWithObject = new HashMap<String, Object>();
				mapWithObject.put("request", "UPU");
				mapWithObject.put("param", param);
				String json = JsonHelper.toJson(mapWithObject);
				// The task gets an empty dialog string and the sharing view as its container.
				ChangePassWordTask changePassWordTask = new ChangePassWordTask(
						"", this, (ViewGroup) findViewById(com.mx.dalvera.R.string.sharing),
						json);
				changePassWordTask.execute(new TaskCallback() {

					// On success a toast is shown and the screen finishes; onFailed only shows a
					// toast, keeping the entered values.
					@Override
					public void onSucceed() {
						Toast.makeText(
								ChangePassWordActivity.this,
								getResources().getString(com.mx.dalvera.R.id.price2),
								Toast.LENGTH_SHORT).show();
						finish();
					}

					@Override
					public void onFailed() {
						Toast.makeText(
								ChangePassWordActivity.this,
								getResources().getString(com.mx.dalvera.R.id.cost_integral),
								Toast.LENGTH_SHORT).show();
					}
				});
			}

			break;
		}
	}

}
