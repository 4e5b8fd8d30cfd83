/*
 * Stores one touch point as a position, the activity it belongs to and a tap count; the shorter
 * constructors default to the origin and a tap count of 1.
 */
package com.cyvidor.street.openglhelper;

import android.app.Activity;

import com.cyvidor.street.structs.Str_CGPoint;

public class GL_Helper_UITouch {
	protected Str_CGPoint position;
	protected Activity view;
	protected int tapCount;

	public int getTapCount() {
		return this.tapCount;
	}

	public Activity getView() {
		return view;
	}

	public GL_Helper_UITouch(Activity view, Str_CGPoint position, int tapCount) {
		this.view = view;
		this.position = position;
		this.tapCount = tapCount;
	}
	
	public GL_Helper_UITouch(Activity view, Str_CGPoint position) {
		this(view, position, 1);
	}
	
	public GL_Helper_UITouch(Activity view) {
		this(view, Str_CGPoint.CGPointMake(0, 0), 1);
	}

	/**
	 * Ignores its argument and returns the stored point object itself, so changes to the result
	 * also change this touch.
	 */
	public Str_CGPoint locationInView(Activity view) {
		
		return position;
	}
}
