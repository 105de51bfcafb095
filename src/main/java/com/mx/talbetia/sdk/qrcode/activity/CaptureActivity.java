/*
 * Scans barcodes from the camera preview. startCamera is called from onResume, surfaceCreated and
 * the permission result, and its guard opens the camera only once a surface exists, permission is
 * held, no camera is open and no code has been accepted; whichever of these callbacks comes last
 * does the opening. stopCamera runs on pause and when the surface goes away. Frames arrive one at
 * a time through a one-shot callback. Each frame is decoded on its own thread, and the result is
 * handled on the UI thread, which either finishes with the text or asks for the next frame.
 */
package com.mx.talbetia.sdk.qrcode.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.mx.dalvera.R;

import java.util.List;

/**
 * Camera scanner: shows the preview, decodes preview frames with zxing and returns the first
 * text found as the String extra "result" with RESULT_OK.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private SurfaceHolder holder;
	/**
	 * Set and cleared by the surface callbacks; the preview needs a surface to draw into.
	 */
	private boolean hasSurface = false;
	private Camera camera;
	/**
	 * Preview size read when the camera starts, needed to interpret the raw frame bytes.
	 */
	private int frameWidth, frameHeight;
	/**
	 * Once set, startCamera no longer opens the camera and late decode results are ignored.
	 */
	private volatile boolean done = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
		if (!permitted()) {
			// Reached only on API 23 or later, since permitted() is true below that; the answer
			// arrives in onRequestPermissionsResult.
			requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Before the surface exists this returns early and surfaceCreated opens the camera later.
		startCamera();
	}

	@Override
	protected void onPause() {
		stopCamera();
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty result, as when the request is interrupted, is treated as a denial and closes
		// the screen.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			startCamera();
		} else {
			finish();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		startCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		stopCamera();
	}

	private boolean permitted() {
		return Build.VERSION.SDK_INT < 23
				|| checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
	}

	private void startCamera() {
		if (camera != null || !hasSurface || done || !permitted()) {
			return;
		}
		try {
			// Camera.open() opens the first back-facing camera and returns null when there is
			// none.
			camera = Camera.open();
			if (camera == null) {
				throw new RuntimeException("no back camera");
			}
			Camera.Parameters p = camera.getParameters();
			List<String> modes = p.getSupportedFocusModes();
			if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(p);
			}
			// Read after setParameters so the size matches what the camera now uses.
			Camera.Size size = camera.getParameters().getPreviewSize();
			frameWidth = size.width;
			frameHeight = size.height;
			// Turns only the on-screen preview; the frame bytes keep the sensor's orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// Asks for one frame. The next is requested only after this one is decoded, so one
			// chain of frames has a single decode in flight.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			// Releases a partly opened camera before the screen closes.
			stopCamera();
			Toast.makeText(this, "Camera not available", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void stopCamera() {
		if (camera != null) {
			// The callback is cleared before release so no frame is delivered afterwards.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** Decodes one frame off the main thread; asks for the next frame until one decodes. */
	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		final int width = frameWidth, height = frameHeight;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String text = decode(data, width, height);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Drops any result that arrives after a code was already accepted.
						if (done) {
							return;
						}
						if (text != null) {
							done = true;
							stopCamera();
							Intent intent = new Intent();
							intent.putExtra("result", text);
							setResult(RESULT_OK, intent);
							finish();
						} else if (camera != null) {
							camera.setOneShotPreviewCallback(CaptureActivity.this);
						}
					}
				});
			}
		}).start();
	}

	/** The text of the barcode in an NV21 frame of the given size, or null if none is found. */
	public static String decode(byte[] data, int width, int height) {
		// A new reader per call, so concurrent decode threads share no reader state.
		MultiFormatReader reader = new MultiFormatReader();
		try {
			// The whole frame is used as the crop, and luminance comes from its Y plane, the first
			// width*height bytes of NV21.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
					width, height, false);
			return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			// Any reader failure, such as no code found or a bad checksum, becomes null and leads
			// to another frame.
			return null;
		}
	}
}
