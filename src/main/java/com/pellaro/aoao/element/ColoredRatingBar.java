/*
 * Draws five stars: each first in grey, then in gold clipped to the part the rating fills.
 * setRating rounds the rating to the nearest half and clamps it to 0 to 5. Touch input goes
 * through setRating too, in whole stars, and each change is reported to the listener. Without a
 * listener, touches go to the normal View handling.
 */
package com.pellaro.aoao.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Five stars filled to the rating, by halves. It takes a rating from a touch only when a
 * listener is set.
 */
public class ColoredRatingBar extends View {

	public interface OnRatingBarChangeListener {
		void onRatingChanged(ColoredRatingBar ratingBar, float rating, boolean fromUser);
	}

	private static final int STARS = 5;
	private float rating = 0;
	private OnRatingBarChangeListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path star = new Path();

	public ColoredRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRating(float rating) {
		// Rounds to halves and clamps: 3.3 gives round(6.6) = 7, so 3.5, while 7.2 clamps to 5 and
		// -1 to 0.
		this.rating = Math.max(0, Math.min(STARS, Math.round(rating * 2) / 2f));
		invalidate();
	}

	public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
		this.listener = listener;
		// The view is clickable only while a listener is set.
		setClickable(listener != null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (listener == null)
			return super.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE
				|| event.getAction() == MotionEvent.ACTION_UP) {
			// Touch gives whole stars: on a 500 px bar x = 130 gives ceil(1.3) = 2. Math.max(1,
			// ...) avoids dividing by a zero width, and a touch left of the bar clamps to 0.
			setRating((float) Math.ceil(event.getX() * STARS / Math.max(1, getWidth())));
			listener.onRatingChanged(this, rating, true);
		}
		// Returning true keeps the MOVE and UP events coming after DOWN.
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each star wants 20 dp, so the preferred size is five stars wide and one star high.
		int size = (int) (20 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size * STARS, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Star size fits both the height and a fifth of the width. Each star is centred half a
		// size from its slot's left edge.
		float size = Math.min(getHeight(), getWidth() / (float) STARS);
		for (int i = 0; i < STARS; i++) {
			makeStar(i * getWidth() / (float) STARS + size / 2, getHeight() / 2f, size / 2);
			paint.setColor(Color.LTGRAY);
			canvas.drawPath(star, paint);
			// How much of star i is filled: rating 3.5 gives 1 for stars 0 to 2, 0.5 for star 3
			// and 0 for star 4.
			float fill = Math.max(0, Math.min(1, rating - i));
			if (fill > 0) {
				canvas.save();
				// The clip starts at the star's left edge and spans size times fill, so fill 0.5
				// shows the left half of the star in gold.
				canvas.clipRect(i * getWidth() / (float) STARS, 0, i * getWidth() / (float) STARS + size * fill, getHeight());
				paint.setColor(0xFFFFB300);
				canvas.drawPath(star, paint);
				canvas.restore();
			}
		}
	}

	private void makeStar(float cx, float cy, float r) {
		star.reset();
		for (int p = 0; p < 10; p++) {
			// Ten points 36 degrees apart, starting straight up, alternating the outer radius with
			// 0.4 of it.
			double angle = Math.PI / 2 + p * Math.PI / 5;
			float radius = p % 2 == 0 ? r : r * 0.4f;
			float x = cx + (float) (radius * Math.cos(angle));
			// Subtracted because screen y grows downward, so the first point sits at the top.
			float y = cy - (float) (radius * Math.sin(angle));
			if (p == 0)
				star.moveTo(x, y);
			else
				star.lineTo(x, y);
		}
		star.close();
	}
}
