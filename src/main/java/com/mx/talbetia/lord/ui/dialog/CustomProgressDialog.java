/*
 * A centred dialog with the loading layout, built through createDialog; setMessage changes its
 * text and returns the dialog so calls can be chained.
 */
package com.mx.talbetia.lord.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.mx.dalvera.R;

/**
 * Loading dialog shown while a network task runs.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	public CustomProgressDialog setMessage(String message) {
		TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		// Before a content view is set, findViewById finds nothing and the text is skipped, so the
		// dialog should come from createDialog.
		if (tvMsg != null) {
			tvMsg.setText(message);
		}
		return this;
	}
}
