/*
 * ViewPager whose touch interception catches two exceptions from the base implementation, so a bad
 * event is ignored instead of crashing.
 */
package com.dorrotec.suzhou.picture;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class View_HackyPager extends ViewPager {

	public View_HackyPager(Context context) {
		super(context);
	}
	
	public View_HackyPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Either caught exception makes this return false, which reports no interception and
		// leaves the event to the child views.
		try {
			return super.onInterceptTouchEvent(event);
		} catch (IllegalArgumentException arg) {
			return false;
		} catch (ArrayIndexOutOfBoundsException arg) {
			return false;
		}
	}
	
}
