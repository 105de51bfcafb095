// Stand-in for the push SDK's JPushInterface (cn.jpush.android.api.JPushInterface). Written from
// this app's uses only: no push service is reached. The push service broadcasts
// ACTION_NOTIFICATION_OPENED when a push notification is tapped and ACTION_MESSAGE_RECEIVED for a
// custom message, with its text in EXTRA_MESSAGE and EXTRA_EXTRA; here a test sends them.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

/**
 * The push service's start, the tags pushes are aimed at, and the names of its broadcasts.
 */
public class JPushInterface {
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static Set<String> tags;

	/** Starts the push service for this app. */
	public static void init(Context context) {
	}

	/** Sets the alias and the tags of this phone; a null argument leaves that one as it was. */
	public static synchronized void setAliasAndTags(Context context, String alias, Set<String> tags) {
		// The alias is ignored here, while JPush also sets the alias.
		if (tags != null) {
			JPushInterface.tags = tags;
		}
	}

	/** Test hook only: the tags set last, or null. */
	public static synchronized Set<String> getTags() {
		return tags;
	}
}
