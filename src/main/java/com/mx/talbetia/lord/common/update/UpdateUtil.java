/*
 * Downloads an update APK into the app's private files under UPVersion.apkName and reports
 * progress either in a status-bar notification or through Handler messages; a dialog can also
 * start UpdateService. downApk does everything on its own thread: it updates the notification on
 * each whole-percent change, sends message 1 with the path under "APKpath" when the byte count
 * reaches Content-Length, then turns the notification into a tap-to-install entry, or sends 2 on
 * failure. downLoadNewVesionApk runs the synchronous downFile on a thread; downFile sends 0 with
 * the percent and 1 at completion, and the thread then sends 3 with the File, or 2. All static
 * fields are shared by every call.
 */
package com.mx.talbetia.lord.common.update;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.ActivityUtils;
import com.mx.talbetia.lord.net.http.HttpRequest;
import com.mx.dalvera.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateUtil {

	private static NotificationManager notificationManager = null;
	private static Notification notification = null;
	private static Intent newIntent = null;
	private static File tempFile;
	/**
	 * Content-Length of the last downFile response; HttpEntity gives -1 when the server sends
	 * none, so the equality checks at completion never match and the background download ends with
	 * message 2.
	 */
	static long fileSize = -1;
	static int downFileSize = 0;
	static int progress = 0;

	public static String checkNewVersion() {
		return HttpRequest.getVersionInfo();
	}

	// 下载的方法
	public static void downApk(final Context context, final String url, final Handler mHandler) {
		// The notification is built on the calling thread, before the worker starts, with its
		// progress bar at 0 of 100.
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String tickerText = context.getResources().getString(R.id.tv_hint);
		notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download;
		notification.tickerText = tickerText;
		// FLAG_ONGOING_EVENT keeps the entry from being swiped away while the download runs.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.contentView = new RemoteViews(context.getPackageName(), R.layout.download_notify);
		notification.contentView.setImageViewResource(R.string.home_shopping_cart_text,
				android.R.drawable.stat_sys_download);
		notification.contentView.setProgressBar(R.string.enter_goods_type, 100,
				0, false);
		notification.contentView.setTextViewText(R.string.home_personal_center_text, tickerText);
		// An empty Intent, so tapping does nothing until the install intent replaces it at the
		// end.
		notification.contentIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
		// The request runs on a new thread because Android forbids network calls on the main
		// thread.
		new Thread(new Runnable() {
			public void run() {
				File apkFile = null;
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				InputStream is = null;
				try {
					HttpResponse res = client.execute(get);
					HttpEntity entity = res.getEntity();
					long length = entity.getContentLength();
					notification.when = length;
					notificationManager.cancel(0);
					is = entity.getContent();
					FileOutputStream fileou = null;
					if (is != null) {
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							// The package stays in the app's own folder either way, out of shared storage.
							apkFile = context.getFileStreamPath(UPVersion.apkName);
							if (!apkFile.exists()) {
								ActivityUtils.createFile(apkFile);
							}
							fileou = new FileOutputStream(apkFile);
						} else {
							apkFile = context.getFileStreamPath(UPVersion.apkName);
							fileou = context.openFileOutput(UPVersion.apkName, Context.MODE_PRIVATE);
						}
						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						int preProgress = -1;
						while ((ch = is.read(buf)) != -1) {
							count += ch;
							// e.g. length 2048: after the first 1024-byte read, count is 1024 and
							// the percent is 0.5 * 100 = 50.
							int currentProgress = (int) ((count / (double) length) * 100);
							fileou.write(buf, 0, ch);
							// Completion is detected only when count equals length exactly, and
							// message 1 goes out from inside the loop, before the stream is
							// closed.
							if (count == length) {
								Bundle bundle = new Bundle();
								bundle.putString("APKpath", apkFile.getPath());
								Message msg = new Message();
								msg.what = 1;
								msg.setData(bundle);
								mHandler.sendMessage(msg);
							} else {
								// The notification is reposted only when the whole percent
								// changes, so a 1,000,000-byte file gives about 100 updates
								// instead of about 977, one per 1 KB read.
								if (preProgress != currentProgress) {
									notification.contentView.setProgressBar(R.string.enter_goods_type, 100, currentProgress, false);
									notification.contentView.setTextViewText(R.string.home_personal_center_text,
											context.getResources().getString(R.id.btn_hint) + currentProgress + "%");
									notificationManager.notify(0, notification);
									preProgress = currentProgress;
								}
							}

						}
					}
					fileou.flush();
					if (fileou != null) {
						fileou.close();
						is.close();
					}
					// After the loop, AUTO_CANCEL lets a tap dismiss the entry, and that tap now
					// launches the install intent for apkFile, with the default sound.
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notification.contentView.setTextViewText(R.string.home_personal_center_text,
							context.getResources().getString(R.id.myImage));
					notification.contentView.setProgressBar(R.string.enter_goods_type, 100, 100, false);
					notification.defaults = Notification.DEFAULT_SOUND;
					notification.contentIntent = PendingIntent.getActivity(context, 0,
							ActivityUtils.getInstallIntent(apkFile), PendingIntent.FLAG_UPDATE_CURRENT);
					notificationManager.notify(0, notification);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					notificationManager.cancel(0);
					mHandler.sendEmptyMessage(2);
				} catch (IOException e) {
					e.printStackTrace();
					notificationManager.cancel(0);
					mHandler.sendEmptyMessage(2);
				}
			}
		}).start();

	}

	/**
	 * Blocks until the body has been read, so it must not run on the main thread. The result is
	 * null when the entity has no stream. After a caught exception, the result is whatever apkFile
	 * held by then, possibly a partly written file, so callers compare downFileSize with fileSize
	 * as downLoadNewVesionApk does.
	 */
	public static File downFile(String url, Context context, Handler mHandler) {
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		InputStream is = null;
		File apkFile = null;
		try {
			HttpResponse res = client.execute(get);
			HttpEntity entity = res.getEntity();
			fileSize = entity.getContentLength();
			// Resetting the shared counter makes the totals describe only this download.
			downFileSize = 0;
			is = entity.getContent();
			FileOutputStream fileou = null;
			if (is != null) {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					// The package stays in the app's own folder either way, out of shared storage.
					apkFile = context.getFileStreamPath(UPVersion.apkName);
					// Any earlier file is deleted first, so the write starts from an empty file.
					if (apkFile.exists()) {
						apkFile.delete();
						downFileSize = 0;
					}
					ActivityUtils.createFile(apkFile);
					fileou = new FileOutputStream(apkFile);
				} else {
					apkFile = context.getFileStreamPath(UPVersion.apkName);
					if (apkFile.exists()) {
						apkFile.delete();
						downFileSize = 0;
					}
					// openFileOutput with MODE_PRIVATE writes to the same path that
					// getFileStreamPath gave for apkName.
					fileou = context.openFileOutput(UPVersion.apkName, Context.MODE_PRIVATE);
				}
				byte[] buf = new byte[1024];
				int ch = -1;
				int preProgress = -1;
				while ((ch = is.read(buf)) != -1) {
					downFileSize += ch;
					// e.g. fileSize 4096 and downFileSize 3072 give 0.75 * 100 = 75.
					progress = (int) ((downFileSize / (double) fileSize) * 100);
					fileou.write(buf, 0, ch);
					if (downFileSize == fileSize) {
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					} else {
						// Message 0 carries the percent as an Integer in obj and is sent only when
						// the percent changes.
						if (preProgress != progress) {
							Message msg = new Message();
							msg.obj = progress;
							msg.what = 0;
							mHandler.sendMessage(msg);
							preProgress = progress;
						}
					}
				}
			}else{
				apkFile=null;
			}
			fileou.flush();
			if (fileou != null) {
				fileou.close();
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return apkFile;
	}

	// 后台线程下载
	public static void downLoadNewVesionApk(final Context context, final String downUrl, final Handler mHandler) {
		new Thread() {
			public void run() {
				// The result is kept in the static tempFile as well as sent in message 3.
				tempFile = downFile(downUrl, context, mHandler);
				// Success needs an existing file and a byte count equal to Content-Length; a null
				// result, a short read or an unknown length all lead to message 2.
				if (tempFile != null && tempFile.exists() && (downFileSize == fileSize)) {
					Message message = new Message();
					message.obj = tempFile;
					message.what = 3;
					mHandler.sendMessage(message);
				} else {
					Message message = new Message();
					message.what = 2;
					mHandler.sendMessage(message);
				}
			}
		}.start();
	}
	
	// 后台下载服务
	public static void downLoadNewVesionSev() {
		// The application context ties the service to the process rather than to the calling
		// activity.
		Context applicationContext = MyApplication.getInstance().getApplicationContext();
		newIntent = new Intent(applicationContext, UpdateService.class);
		// Any running UpdateService is stopped before it is started again.
		applicationContext.stopService(newIntent);
		applicationContext.startService(newIntent);
	}

	// 更新对话框
	public static void newVersionTip(final Context context) {
		AlertDialog.Builder build = new AlertDialog.Builder(context);
		build.setTitle(context.getResources().getString(R.id.home_shopping_cart));
		// Shows whatever UPVersion.info holds when called; by default that is an empty string.
		build.setMessage(UPVersion.info);
		build.setPositiveButton(context.getResources().getString(R.id.home_personal_center), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Only the positive button starts a download, through the service; the negative
				// one just dismisses.
				UpdateUtil.downLoadNewVesionSev();
			}
		});
		build.setNegativeButton(context.getResources().getString(R.id.vPager), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		build.create().show();
	}
}
