package com.dorrotec.suzhou.common.grid;

import android.content.Context;
import android.util.AttributeSet;

/** The app's staggered grid (used from layouts): the served Etsy grid. */
public class StaggeredGridView extends com.etsy.android.grid.StaggeredGridView {

	public StaggeredGridView(Context context) {
		super(context);
	}

	/**
	 * The two-argument constructor is the one layout inflation calls; both only pass through.
	 */
	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
