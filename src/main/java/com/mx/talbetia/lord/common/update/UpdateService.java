package com.mx.talbetia.lord.common.update;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

/**
 * Downloads the new version (UPVersion.url) with a progress notification; tapping the finished
 * notification installs it.
 */
public class UpdateService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		UpdateUtil.downApk(this, UPVersion.url, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 1: the download is complete, 2: it failed
				if (msg.what == 1 || msg.what == 2) {
					stopSelf();
				}
			}
		});
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
