// Stand-in for the AMap indoor SDK's GL map view, whose drawing is done by the native map
// renderer (libIndoorMapSDK). It is a plain GLSurfaceView: a redraw is asked for only once a
// renderer has been set, and there is no gesture controller to release.
package com.amap.api.im.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class IndoorGLMapView extends GLSurfaceView {
	private boolean hasRenderer = false;

	public IndoorGLMapView(Context context) {
		super(context);
	}

	public IndoorGLMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setRenderer(Renderer renderer) {
		super.setRenderer(renderer);
		hasRenderer = true;
	}

	public void refreshMap() {
		if (hasRenderer) {
			requestRender();
		}
	}

	public void releaseController() {
	}
}
