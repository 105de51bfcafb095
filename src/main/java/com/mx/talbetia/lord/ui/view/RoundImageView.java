package com.mx.talbetia.lord.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its picture cut to the largest circle that fits the view.
 */
public class RoundImageView extends ImageView {

	private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mOutside = new Path();

	public RoundImageView(Context context) {
		super(context);
		init();
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		// The inverse fill makes the path cover everything outside the circle, so drawing it with
		// CLEAR erases the corners.
		mOutside.setFillType(Path.FillType.INVERSE_EVEN_ODD);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mOutside.reset();
		// For example, a 200 x 100 view gets a circle centred at (100, 50) with radius 50.
		mOutside.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The picture is drawn into a layer, then everything outside the circle is cleared.
		int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		super.onDraw(canvas);
		canvas.drawPath(mOutside, mMaskPaint);
		canvas.restoreToCount(layer);
	}
}
