package com.mx.talbetia.sdk.share;

import android.content.Context;
import android.content.Intent;

/**
 * Shares a text and its link through the system's share chooser.
 */
public class ShareUtil {

	/**
	 * Opens the chooser with text + " " + url as the message and text as the subject. The image
	 * cannot travel as a plain-text share and is left out.
	 */
	public static void initOnekeyShare(Context context, String text, String imageUrl, String url) {
		String content = text == null ? "" : text;
		// For example, "Hi" with url "u" gives "Hi u". A null or empty url leaves just "Hi", and a
		// null text becomes "".
		if (url != null && url.length() > 0) {
			content = content + " " + url;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		// The subject is the text as given, null included.
		send.putExtra(Intent.EXTRA_SUBJECT, text);
		send.putExtra(Intent.EXTRA_TEXT, content);
		Intent chooser = Intent.createChooser(send, null);
		if (!(context instanceof android.app.Activity)) {
			// Starting an activity from a context that is not an Activity needs NEW_TASK.
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
