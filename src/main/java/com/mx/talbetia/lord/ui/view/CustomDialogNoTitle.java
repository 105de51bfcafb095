/*
 * A message dialog with up to two buttons. The Builder collects the message and each button's text
 * and listener. create() inflates the layout and wires both buttons through setButton, which
 * CustomDialog's Builder uses as well.
 */
package com.mx.talbetia.lord.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mx.dalvera.R;

/**
 * Dialog without a title: a message and two buttons, built by its Builder.
 */
public class CustomDialogNoTitle extends Dialog {

	public CustomDialogNoTitle(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Builder of the dialog; a button whose text is not set stays hidden.
	 */
	public static class Builder {

		private Context context;
		private String message;
		private String positiveButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private String negativeButtonText;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Each call makes a new dialog from the current settings, so one Builder can produce
		 * several dialogs.
		 */
		public CustomDialogNoTitle create() {
			final CustomDialogNoTitle dialog = new CustomDialogNoTitle(context, R.style.Dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_notitle_normal_layout, null);
			((TextView) layout.findViewById(R.id.message)).setText(message);
			// The buttons pass DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE as their which
			// value, so a single listener can tell them apart.
			setButton(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}
	}

	/** Shows a button with its text and listener, or hides it when it has no text. */
	static void setButton(final Dialog dialog, final Button button, String text,
			final DialogInterface.OnClickListener listener, final int which) {
		// A null text hides the button, while an empty string still shows it with no label.
		if (text == null) {
			button.setVisibility(View.GONE);
			return;
		}
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The press animation plays before the listener runs. A click does not close the
				// dialog, so the listener has to call dismiss itself; with no listener the button
				// only animates.
				ServiceDialog.ButtonClickZoomInAnimation(button, 0.85f);
				if (listener != null) {
					listener.onClick(dialog, which);
				}
			}
		});
	}
}
