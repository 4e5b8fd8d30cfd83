package com.dorrotec.suzhou.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Random;

/**
 * A slider captcha over the shown image: {@link #createCaptcha()} cuts a square piece out of it
 * at a random place and shades the hole; the piece is drawn at the swipe value's x, and
 * {@link #matchCaptcha()} reports whether it was dropped on the hole.
 */
public class SwipeCaptchaView extends ImageView {

	private OnCaptchaMatchCallback callback;
	private Bitmap piece;
	private int size;
	private int holeX;
	private int holeY;
	private int swipeValue;
	private final Paint shade = new Paint();
	private final Random random = new Random();

	public SwipeCaptchaView(Context context) {
		this(context, null);
	}

	public SwipeCaptchaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		shade.setColor(0x99000000);
	}

	public void setOnCaptchaMatchCallback(OnCaptchaMatchCallback callback) {
		this.callback = callback;
	}

	public void createCaptcha() {
		piece = null;
		// A quarter of the shorter side: for a 400 by 300 view, size is 75.
		size = Math.min(getWidth(), getHeight()) / 4;
		if (size == 0) {
			return; // not laid out yet
		}
		// A copy of what the view draws now; the piece is cut from this copy and not from the
		// drawable.
		Bitmap shown = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		draw(new Canvas(shown));
		// holeX falls between size and width - size (75 to 324 for 400 px), so the hole is never
		// at the starting x of 0.
		holeX = size + random.nextInt(getWidth() - 2 * size);
		// holeY is between 0 and height - size, so the piece stays inside the view.
		holeY = random.nextInt(getHeight() - size);
		piece = Bitmap.createBitmap(shown, holeX, holeY, size, size);
		setCurrentSwipeValue(0);
	}

	public void setCurrentSwipeValue(int value) {
		swipeValue = value;
		invalidate();
	}

	public int getMaxSwipeValue() {
		// The piece's x can reach the right edge: 325 for a 400 px view.
		return getWidth() - size;
	}

	/** Matches when the piece lies within an eighth of its size of the hole. */
	public void matchCaptcha() {
		// With size 75 the allowed error is 9 px (integer division). With no piece, it always
		// fails.
		if (piece != null && Math.abs(swipeValue - holeX) <= size / 8) {
			if (callback != null) callback.matchSuccess(this);
		} else {
			if (callback != null) callback.matchFailed(this);
			// After a failure the piece goes back to x = 0; after a match it stays where it was
			// dropped.
			setCurrentSwipeValue(0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (piece != null) {
			// The hole is shaded at its place, and the piece is drawn at the same height but at
			// the swipe x.
			canvas.drawRect(holeX, holeY, holeX + size, holeY + size, shade);
			canvas.drawBitmap(piece, swipeValue, holeY, null);
		}
	}

	public interface OnCaptchaMatchCallback {
		void matchSuccess(SwipeCaptchaView swipeCaptchaView);

		void matchFailed(SwipeCaptchaView swipeCaptchaView);
	}
}
