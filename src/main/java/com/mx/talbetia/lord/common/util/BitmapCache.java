package com.mx.talbetia.lord.common.util;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Bitmaps decoded from asset files, kept in memory as long as memory allows.
 */
public class BitmapCache {

	private static BitmapCache cache;

	private final HashMap<String, SoftReference<Bitmap>> bitmaps = new HashMap<String, SoftReference<Bitmap>>();

	public static synchronized BitmapCache getInstance() {
		if (cache == null) {
			cache = new BitmapCache();
		}
		return cache;
	}

	public synchronized Bitmap getBitmap(String filename, AssetManager am) throws IOException {
		SoftReference<Bitmap> ref = bitmaps.get(filename);
		Bitmap bitmap = ref == null ? null : ref.get();
		if (bitmap == null) {
			InputStream is = am.open(filename);
			try {
				bitmap = BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
			bitmaps.put(filename, new SoftReference<Bitmap>(bitmap));
		}
		return bitmap;
	}
}
