package com.mx.talbetia.lord.common.util.photoViewUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Picture cropper: shows a square crop frame, centred, as wide as the view less the horizontal
 * padding on each side, and lets the user move the picture with one finger and zoom it with two;
 * the picture always covers the frame. clip() returns what lies inside the frame.
 */
public class ClipZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

	private static final float MAX_ZOOM = 4f;

	private final Matrix mMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private final RectF mFrame = new RectF();
	private final Paint mShadePaint = new Paint();
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ScaleGestureDetector mScaleDetector;
	private int mHorizontalPadding;
	private float mMinScale;
	private boolean mFitPending = true;
	private float mLastX, mLastY;
	private int mLastPointerCount;

	public ClipZoomImageView(Context context) {
		this(context, null);
	}

	public ClipZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, this);
		mShadePaint.setColor(0xaa000000);
		mBorderPaint.setColor(Color.WHITE);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	/**
	 * Space in dp left between each side of the view and the crop frame.
	 */
	public void setHorizontalPadding(int horizontalPadding) {
		mHorizontalPadding = (int) (horizontalPadding * getResources().getDisplayMetrics().density);
		mFitPending = true;
		requestLayout();
		invalidate();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Called from the ImageView constructor too, before the fields are set.
		if (mValues != null) {
			mFitPending = true;
			fitIfReady();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			mFitPending = true;
		}
		fitIfReady();
	}

	/** Scales the picture just to cover the frame and centres it on the frame. */
	private void fitIfReady() {
		Drawable d = getDrawable();
		if (!mFitPending || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0
				|| d.getIntrinsicHeight() <= 0) {
			return;
		}
		mFitPending = false;
		float side = Math.max(1, getWidth() - 2 * mHorizontalPadding);
		mFrame.set((getWidth() - side) / 2, (getHeight() - side) / 2, (getWidth() + side) / 2,
				(getHeight() + side) / 2);
		int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		mMinScale = Math.max(side / dw, side / dh);
		mMatrix.setScale(mMinScale, mMinScale);
		mMatrix.postTranslate(mFrame.centerX() - dw * mMinScale / 2, mFrame.centerY() - dh * mMinScale / 2);
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null || mFitPending) {
			return true;
		}
		mScaleDetector.onTouchEvent(event);
		float x = 0, y = 0;
		int count = event.getPointerCount();
		for (int i = 0; i < count; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		x /= count;
		y /= count;
		if (count != mLastPointerCount) {
			mLastPointerCount = count;
			mLastX = x;
			mLastY = y;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			mMatrix.postTranslate(x - mLastX, y - mLastY);
			keepFrameCovered();
			mLastX = x;
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastPointerCount = 0;
			break;
		}
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		mMatrix.getValues(mValues);
		float scale = mValues[Matrix.MSCALE_X];
		float target = Math.max(mMinScale, Math.min(mMinScale * MAX_ZOOM, scale * detector.getScaleFactor()));
		mMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
		keepFrameCovered();
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	/** Moves the picture back so that no edge of it lies inside the frame. */
	private void keepFrameCovered() {
		Drawable d = getDrawable();
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(r);
		float dx = 0, dy = 0;
		if (r.left > mFrame.left) {
			dx = mFrame.left - r.left;
		} else if (r.right < mFrame.right) {
			dx = mFrame.right - r.right;
		}
		if (r.top > mFrame.top) {
			dy = mFrame.top - r.top;
		} else if (r.bottom < mFrame.bottom) {
			dy = mFrame.bottom - r.bottom;
		}
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mFrame.isEmpty()) {
			return;
		}
		// Darken what lies outside the frame, then outline the frame.
		canvas.drawRect(0, 0, getWidth(), mFrame.top, mShadePaint);
		canvas.drawRect(0, mFrame.bottom, getWidth(), getHeight(), mShadePaint);
		canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mShadePaint);
		canvas.drawRect(mFrame.right, mFrame.top, getWidth(), mFrame.bottom, mShadePaint);
		canvas.drawRect(mFrame, mBorderPaint);
	}

	/**
	 * The part of the picture inside the crop frame, at screen size, or null without a picture.
	 */
	public Bitmap clip() {
		Drawable d = getDrawable();
		if (d == null || mFitPending || mFrame.isEmpty()) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap((int) mFrame.width(), (int) mFrame.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		canvas.translate(-mFrame.left, -mFrame.top);
		canvas.concat(mMatrix);
		d.draw(canvas);
		return bitmap;
	}
}
