/*
 * Ice Cream Sandwich variant of Scroller_Ginger whose computeScrollOffset returns the inherited
 * mScroller's result directly.
 */
package com.dorrotec.suzhou.picture;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class Scroller_Ics extends Scroller_Ginger {

	public Scroller_Ics(Context context) {
		super(context);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public boolean computeScrollOffset() {
		return mScroller.computeScrollOffset();
	}
}
