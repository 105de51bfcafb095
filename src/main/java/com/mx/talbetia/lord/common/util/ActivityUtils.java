package com.mx.talbetia.lord.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.mx.talbetia.lord.common.exception.MyApplication;

import java.io.File;
import java.io.IOException;

/**
 * Small helpers of the screens: input checks, network state, files and the install intent.
 */
public class ActivityUtils {

	/** Whether the text holds a space. */
	public static boolean hasKongge(String str) {
		return str.contains(" ");
	}

	public static boolean isOpenWifi() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isNetworkAvailable() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected();
	}

	private static NetworkInfo activeNetwork() {
		ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static void createFile(File file) throws IOException {
		file.getParentFile().mkdirs();
		file.createNewFile();
	}

	public static Intent getInstallIntent(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
