/*
 * Clips the image to an oval filling the view, or to a rounded rectangle once setRound gives a
 * non-negative x radius. onDraw rebuilds the shared path on every frame and clips the canvas
 * before ImageView draws.
 */
package com.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn as a circle, or with rounded corners once setRound is called.
 */
public class CircleImageView extends ImageView {

	private final Path path = new Path();
	/**
	 * The starting value -1 selects the oval, and so does any later negative rx passed to
	 * setRound.
	 */
	private float rx = -1;
	private float ry = -1;

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRound(int rx, int ry) {
		this.rx = rx;
		this.ry = ry;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		RectF rect = new RectF(0, 0, getWidth(), getHeight());
		path.reset();
		if (rx < 0) {
			path.addOval(rect, Path.Direction.CW);
		} else {
			path.addRoundRect(rect, rx, ry, Path.Direction.CW);
		}
		canvas.clipPath(path);
		super.onDraw(canvas);
	}
}
