package com.mx.talbetia.lord.ui.dialog.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mx.dalvera.R;
import com.mx.talbetia.lord.interfaces.DialoListener;
import com.mx.talbetia.lord.ui.view.ServiceDialog;

/**
 * Ready-made dialogs with a title, a message or content view, and buttons answered through a
 * DialoListener; every button also closes the dialog.
 */
public class CommonDialog {

	/** The dialog last opened by onehasview, so buttons inside its content view can close it. */
	public static Dialog dialog2;

	/**
	 * Confirm dialog: the yesText button calls yes(), the noText button calls no().
	 */
	public static void two(Context context, String message, String title, boolean cancelable,
			String yesText, String noText, DialoListener listener) {
		build(context, message, title, cancelable, yesText, noText, null, listener).show();
	}

	/**
	 * Dialog around a content view with one button, which calls no() (the callers label it
	 * cancel).
	 */
	public static void onehasview(Context context, String message, String title, boolean cancelable,
			String buttonText, View content, DialoListener listener) {
		// Each call replaces dialog2, so it refers only to the newest such dialog, and an older
		// one can no longer be closed through it.
		dialog2 = build(context, message, title, cancelable, null, buttonText, content, listener);
		dialog2.show();
	}

	private static Dialog build(Context context, String message, String title, boolean cancelable,
			String yesText, String noText, View content, final DialoListener listener) {
		final Dialog dialog = new Dialog(context, R.style.Dialog);
		dialog.setCancelable(cancelable);
		View layout = LayoutInflater.from(context).inflate(R.layout.dialog_normal_bombscreen_layout, null);
		((TextView) layout.findViewById(R.id.title)).setText(title);
		TextView messageView = (TextView) layout.findViewById(R.id.message);
		messageView.setText(message);
		// A null or empty message hides its view, leaving only the content.
		messageView.setVisibility(message == null || message.equals("") ? View.GONE : View.VISIBLE);
		ViewGroup contentLay = (ViewGroup) layout.findViewById(R.id.message_lay);
		if (content != null) {
			contentLay.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			// Without content, the area is hidden so it takes up no space.
			contentLay.setVisibility(View.GONE);
		}
		setButton(dialog, (Button) layout.findViewById(R.id.positiveButton), yesText, listener, true);
		// A null text hides that button. onehasview passes no yes text, so only the no button
		// shows.
		setButton(dialog, (Button) layout.findViewById(R.id.negativeButton), noText, listener, false);
		dialog.setContentView(layout);
		return dialog;
	}

	private static void setButton(final Dialog dialog, final Button button, String text,
			final DialoListener listener, final boolean yes) {
		if (text == null) {
			button.setVisibility(View.GONE);
			return;
		}
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ServiceDialog.ButtonClickZoomInAnimation(button, 0.85f);
				// The dialog closes before the listener is called. A null listener only closes it.
				dialog.dismiss();
				if (listener == null) {
					return;
				}
				if (yes) {
					listener.yes();
				} else {
					listener.no();
				}
			}
		});
	}
}
