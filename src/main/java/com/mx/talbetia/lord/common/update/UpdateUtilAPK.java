/*
 * Downloads a file over HTTP on a background thread into the app's private files directory and
 * reports to the given Handler through Messages that each carry the caller's position. While bytes
 * arrive, what 0 reports each new whole percentage and what 1 marks the chunk that reaches the
 * content length, with the file path. After the loop ends or fails, what 3 with the path reports a
 * complete file, otherwise what 2.
 */
package com.mx.talbetia.lord.common.update;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.mx.talbetia.lord.common.util.ActivityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateUtilAPK {

	public static void downLoadNewVesionApk(final Context context,
			final String downUrl, final Handler mHandler, final String path,
			final int position) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				int lastTotalPercent = -1;
				// Starts at -1, so a failure before the length is read leaves current 0 unequal to
				// total and yields what 2.
				long total = -1;
				int current = 0;
				File file = null;
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(downUrl);
				try {
					InputStream is = null;
					FileOutputStream fos = null;
					// Blocks until the response arrives, which is why the work runs on its own
					// thread.
					HttpEntity entity = client.execute(get).getEntity();
					total = entity.getContentLength();
					is = entity.getContent();
					if (is != null) {
						// The package goes to the app's private files either way, out of shared storage
						if (android.os.Environment.getExternalStorageState()
								.equals(android.os.Environment.MEDIA_MOUNTED)) {
							file = context.getFileStreamPath(path);
							// Deleting first means a new download never appends to or keeps bytes
							// from an earlier file at the same path.
							if (file.exists()) {
								current = 0;
								file.delete();
							}
							ActivityUtils.createFile(file);
							fos = new FileOutputStream(file);
						} else {
							file = context.getFileStreamPath(path);
							if (file.exists()) {
								current = 0;
								file.delete();
							}
							fos = context.openFileOutput(path,
									Context.MODE_PRIVATE);
						}
						int read;
						byte[] buffer = new byte[1024];
						while ((read = is.read(buffer)) != -1) {
							current += read;
							// Uses floating division before the cast, so 512 of 2048 bytes gives
							// 25; integer math on large counts could overflow first.
							int totalPercent = (int) (current * 100.0 / total);
							fos.write(buffer, 0, read);
							if (current == total) {
								Bundle data = new Bundle();
								data.putString("APKpath", file.getPath());
								data.putInt("position", position);
								data.putInt("progress", totalPercent);
								Message msg = new Message();
								msg.what = 1;
								msg.setData(data);
								mHandler.sendMessage(msg);
							} else {
								// Sends only when the percentage changes, so many small reads
								// produce one message per percent.
								if (lastTotalPercent != totalPercent) {
									Bundle data = new Bundle();
									data.putInt("position", position);
									data.putInt("progress", totalPercent);
									Message msg = new Message();
									msg.what = 0;
									msg.setData(data);
									mHandler.sendMessage(msg);
									lastTotalPercent = totalPercent;
								}
							}
						}
					}
					// If the entity had no stream, fos is still null here; the exception is caught
					// and the null file leads to what 2.
					fos.flush();
					if (fos != null) {
						fos.close();
						is.close();
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Success needs the file to exist and the byte count to match the reported length
				// exactly.
				if ((file == null) || (!file.exists()) || (current != total)) {
					Bundle data = new Bundle();
					data.putInt("position", position);
					Message msg = new Message();
					msg.what = 2;
					msg.setData(data);
					mHandler.sendMessage(msg);
				} else {
					Bundle data = new Bundle();
					data.putString("APKpath", file.getPath());
					data.putInt("position", position);
					Message msg = new Message();
					msg.what = 3;
					msg.setData(data);
					mHandler.sendMessage(msg);
				}
			}}).start();
	}

}
