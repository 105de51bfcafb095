/*
 * Keeps one SharedPreferences file named "Setting" and its editor in static fields, which are set
 * up on the first getMyPreference call using the application instance. The instance getters return
 * those shared statics.
 */
package com.mx.talbetia.lord.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mx.talbetia.lord.common.exception.MyApplication;

public class PreferenceHelper {
	private static PreferenceHelper my = null;
	private static SharedPreferences setting = null;
	private static SharedPreferences.Editor editor = null;

	public static void create(Context context) {
		setting = context.getSharedPreferences("Setting", 0);
		editor = setting.edit();
	}

	public SharedPreferences.Editor getEditor() {
		return editor;
	}

	public SharedPreferences getSetting() {
		return setting;
	}

	public static PreferenceHelper getMyPreference() {
		MyApplication context = MyApplication.getInstance();
		// create runs only when the holder is first made, so later calls reuse the same
		// preferences and editor.
		if (my == null) {
			my = new PreferenceHelper();
			PreferenceHelper.create(context);
		}

		return my;
	}
	
}
