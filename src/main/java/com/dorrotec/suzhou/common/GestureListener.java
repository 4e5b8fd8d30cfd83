package com.dorrotec.suzhou.common;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.dorrotec.suzhou.MainActivity;
import com.dorrotec.suzhou.R;

/**
 * Swipes on the main screen's edge strips: a swipe on the strip main_side_to_right flips the home
 * card to the right one, a swipe on main_side_to_left flips it back. {@link #viewID} is the strip
 * being touched (MainActivity.onTouch sets it).
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {

	public int viewID;
	private MainActivity activity;

	public GestureListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Direction and speed are ignored; only the strip decides which way the card flips.
		if (viewID == R.id.main_side_to_right) {
			activity.flipCardRight();
		} else if (viewID == R.id.main_side_to_left) {
			activity.flipCardLeft();
		} else {
			// false for other views, so they can still handle the fling.
			return false;
		}
		return true;
	}
}
