/*
 * Builds an upgrade prompt dialog through a fluent Builder that collects the title, message,
 * button texts, click listeners and the cancelable flag, and applies them in create(). create()
 * fills in the dialog only when a content view was supplied. In that case it finds the title, the
 * message container and two buttons inside that view by id, hides each button whose text was never
 * set, and adds one row per "#"-separated part of the message. Without a content view, the
 * returned dialog only has its theme and cancelable flag. Button clicks play ServiceDialog's zoom
 * animation before the listener runs.
 */
package com.mx.talbetia.lord.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.dalvera.R;

/**
 * 升级提示dialog
 *
 */
public class UpgradePromptDialog extends Dialog {
	public UpgradePromptDialog(Context context) {
		super(context);
	}

	/**
	 * create() always uses this constructor with R.style.Dialog as the theme.
	 */
	public UpgradePromptDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 升级提示dialog的建造者
	 */
	public static class Builder {

		private Context context;
		private LinearLayout dialog_message;
		private String title;
		private String message;
		private String positiveButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private String negativeButtonText;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private View contentView;
		/**
		 * Defaults to false, so the built dialog cannot be cancelled with the back key unless
		 * setCancelable(true) is called first.
		 */
		private boolean mCancelable;
		/**
		 * Like dialog_message, this is looked up by create() inside the content view, so it stays
		 * null until create() runs with a content view.
		 */
		private TextView text_title;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog message from String
		 *
		 * @param message
		 * @return
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.mCancelable = cancelable;

			return this;
		}

		/**
		 * Returns the message as last set, still joined with "#" and not split into rows.
		 */
		public String getMessage() {
			return message;
		}
		/**
		 * Set the Dialog title from resource
		 *
		 * @param title
		 * @return
		 */

		public Builder setTitle(int title) {
			// getText returns a CharSequence. The cast needs it to be a String, so a resource with
			// styling markup would fail here with a ClassCastException.
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 *
		 * @param title
		 * @return
		 */

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Set the Dialog message from resource
		 *
		 * @param message
		 * @return
		 */
		public Builder setMessage(int message) {
			// The same String cast rule as setTitle(int) applies to this resource.
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * Set the Dialog content view
		 *
		 * @param v
		 * @return
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;

		}

		/**
		 * Set the positive button resource and it's listener
		 *
		 * @param positiveButtonText
		 * @return
		 */
		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Only builds the dialog, so the caller must still call show() on the result.
		 */
		public UpgradePromptDialog create() {
			// instantiate the dialog
			final UpgradePromptDialog dialog = new UpgradePromptDialog(context,
					R.style.Dialog);
			dialog.setCancelable(mCancelable);
			if (contentView != null) {

				View layout = contentView;

				dialog.addContentView(contentView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

				// Display the title
				text_title = ((TextView) layout.findViewById(R.string.app_name));
				text_title.setText(title);
				dialog_message = ((LinearLayout) layout
						.findViewById(R.string.home_event_text));
				// Set the Positive button resource and it's listener
				if (positiveButtonText != null) {
					((Button) layout.findViewById(R.string.select_a_friend))
							.setText(positiveButtonText);
					// The text is set whenever positiveButtonText is non-null, but the click
					// handler is attached only when a listener is also given. With a null listener
					// the button is shown but does nothing on click.
					if (positiveButtonClickListener != null) {
						final Button btn = (Button) layout
								.findViewById(R.string.select_a_friend);
						((Button) layout
								.findViewById(R.string.select_a_friend))
								.setOnClickListener(new View.OnClickListener() {
									// The dialog is not dismissed here. The listener receives the
									// dialog and BUTTON_POSITIVE, and it has to dismiss the dialog
									// itself if the dialog should close.
									public void onClick(View v) {

										ServiceDialog.ButtonClickZoomInAnimation(btn,0.85f);
										positiveButtonClickListener.onClick(
												dialog,
												DialogInterface.BUTTON_POSITIVE);
									}
								});
					}
				} else {
					// if no confirm button just set the visibility to GONE
					layout.findViewById(R.string.select_a_friend)
							.setVisibility(View.GONE);
				}
				// Set the Negative button listener
				if (negativeButtonText != null) {
					// With negative text but no listener, the button stays visible and has no
					// click handler.
					if (negativeButtonClickListener != null) {
						final Button btn2 = (Button) layout
								.findViewById(R.string.hello_world);

						((Button) layout.findViewById(R.string.hello_world))
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {

										ServiceDialog.ButtonClickZoomInAnimation(btn2,0.85f);
										negativeButtonClickListener.onClick(
												dialog,
												DialogInterface.BUTTON_NEGATIVE);
									}
								});
					}
				} else {
					// if no cancel button just set the visibility to GONE

					layout.findViewById(R.string.hello_world).setVisibility(
							View.GONE);
				}
				// Set the content message, one row per "#"-separated part (at most 10)
				// 内容
				if (message != null && !message.equals("")) {
					// Each row is inflated against dialog_message without being attached, so it
					// picks up that parent's layout params, and is then added explicitly.
					LayoutInflater inflater = LayoutInflater.from(context);
					// split drops trailing empty parts but keeps leading and middle ones. For
					// example, "a##b#" gives three rows from ["a","","b"], and the empty part
					// still gets a row whose label keeps the layout's default text.
					String[] content = message.split("#");
					View view;
					for (int i = 0; i < content.length; i++) {
						// Stops after ten rows, so the eleventh part and any after it are never
						// shown.
						if (i == 10) {
							break;
						}
						view = inflater.inflate(R.layout.upgrade_dialog_message_item,
								dialog_message, false);
						TextView lable =  ((TextView) view.findViewById(R.string.shake2share));
						if (content != null && content.length != 0&& content[i]!=null &&!content[i].equals(""))
							lable.setText(content[i]);
						dialog_message.addView(view);
					}

				} else if (contentView != null) {

				}
				dialog.setContentView(layout);

			}

			return dialog;
		}
	}
}
