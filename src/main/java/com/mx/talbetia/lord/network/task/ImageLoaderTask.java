/*
 * Loads a bitmap named by a TaskParam off the UI thread through the shared BitmapCache and shows
 * it in an ImageView. It resizes the view's height so the image keeps its proportions at the item
 * width. The view is held weakly, and results are dropped when the task was cancelled or the view
 * is gone.
 */
package com.mx.talbetia.lord.network.task;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mx.talbetia.lord.common.util.BitmapCache;
import com.mx.talbetia.lord.network.TaskParam;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class ImageLoaderTask extends AsyncTask<TaskParam, Void, Bitmap>{
	
	private final WeakReference<ImageView> imageViewReference;
	
	private TaskParam param;
	
	public ImageLoaderTask(ImageView imageView) {
		imageViewReference = new WeakReference<ImageView>(imageView);
	}	
		
	@Override
	protected Bitmap doInBackground(TaskParam... params) {
		// The param is kept in a field because onPostExecute later reads the item width from it;
		// AsyncTask always runs doInBackground first.
		param = params[0];
		String filename = param.getFilename();
		AssetManager am = param.getAssetManager();
		return loadImageFile(filename, am);
	}

	private Bitmap loadImageFile(String filename, AssetManager am){
		Bitmap bitmapObj = null;
		InputStream is = null;
		try {
			// A failed load is logged and yields null, which onPostExecute then ignores.
			bitmapObj = BitmapCache.getInstance().getBitmap(filename, param.getAssetManager());
		} catch(Exception e) {
			Log.e(getClass().getSimpleName(), "fetchDrawable failed", e);
		} finally {
			if(null != is) {
				try {
					is.close();
					is = null;
				} catch(IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmapObj;
	}

	@Override
	protected void onPostExecute(Bitmap drawable) {
		if(isCancelled()) {
			drawable = null;
		}
		if(null != imageViewReference) {
			ImageView imageView = imageViewReference.get();
			if((null != imageView) && (null != drawable)) {
				int oldWidth = drawable.getWidth();
				int oldHeight = drawable.getHeight();
				// scale the height so the image keeps its aspect ratio at the item width
				int destHeight = oldHeight * param.getItemWidth() / oldWidth;
				// For a 400x300 bitmap and an item width of 200, destHeight is 300*200/400 = 150.
				// Multiplying before dividing keeps integer precision.
				ViewGroup.LayoutParams params = imageView.getLayoutParams();
				params.height = destHeight;
				imageView.setLayoutParams(params);
				imageView.setImageBitmap(drawable);
			}
		}
	}
	
}
