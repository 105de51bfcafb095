package com.mx.talbetia.lord.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mx.dalvera.R;

/**
 * Input dialog: a title, a text field and two buttons, built by its Builder, which also hands out
 * the text typed into the field.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Builder of the dialog; a button whose text is not set stays hidden.
	 */
	public static class Builder {

		private Context context;
		private String title;
		private String positiveButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private String negativeButtonText;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		/**
		 * Set by create() and read by getMessage, so it reflects the last dialog this builder
		 * created.
		 */
		private EditText editText;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * The text typed into the dialog's field so far ("" before create()).
		 */
		public String getMessage() {
			return editText == null ? "" : editText.getText().toString();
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

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_normal_layout, null);
			((TextView) layout.findViewById(R.id.dialog_title)).setText(title);
			editText = (EditText) layout.findViewById(R.id.dialog_editText);
			// CustomDialogNoTitle's helper is used here: a null text hides the button, and a click
			// does not close the dialog itself, so the listener has to dismiss it.
			CustomDialogNoTitle.setButton(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			CustomDialogNoTitle.setButton(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
