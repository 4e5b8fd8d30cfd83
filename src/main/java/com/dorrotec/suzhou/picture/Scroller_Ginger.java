/*
 * Wraps an OverScroller for flings in the picture browser. fling starts a motion clamped to the
 * given bounds, and each animation step calls computeScrollOffset, which returns false once the
 * motion ends, before reading getCurrX and getCurrY.
 */
package com.dorrotec.suzhou.picture;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;

/**
 * Fling scroller of the picture browser, on an OverScroller (Android 2.3 and later).
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class Scroller_Ginger {

	protected final OverScroller mScroller;

	public Scroller_Ginger(Context context) {
		mScroller = new OverScroller(context);
	}

	public boolean computeScrollOffset() {
		return mScroller.computeScrollOffset();
	}

	public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
			int minY, int maxY) {
		mScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
	}

	/**
	 * forceFinished(true) stops a running fling where it currently is.
	 */
	public void forceFinished(boolean finished) {
		mScroller.forceFinished(finished);
	}

	public int getCurrX() {
		return mScroller.getCurrX();
	}

	public int getCurrY() {
		return mScroller.getCurrY();
	}
}
