package com.mx.talbetia.lord.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * The advert pictures kept on the device: saved once in the background at start, read later
 * without going to the network.
 */
public class ImageUtil {

	/** The saved copy of the picture at url, or null when there is none. */
	public static Bitmap getImg(String url, Context context) {
		File file = file(url, context);
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	/** Downloads the picture at url; call off the main thread. */
	public static void saveImg(String url, Context context) throws Exception {
		File file = file(url, context);
		if (file.exists()) {
			return;
		}
		File part = new File(file.getPath() + ".part");
		InputStream in = new URL(url).openStream();
		OutputStream out = new FileOutputStream(part);
		try {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
		} finally {
			out.close();
			in.close();
		}
		part.renameTo(file);
	}

	private static File file(String url, Context context) {
		return new File(context.getCacheDir(), "ad_" + EncodeUtils.MD5(url));
	}
}
