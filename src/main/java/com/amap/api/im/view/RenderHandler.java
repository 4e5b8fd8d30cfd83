/*
 * Carries out FeatureSelector's messages on the handler's thread: 1 refreshes the map view, 2
 * shows an alert with the bundled text, 3 ends an animation and returns to on-demand rendering,
 * and 4 reports the pending floor to the listener.
 */
package com.amap.api.im.view;

import android.app.AlertDialog;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class RenderHandler extends Handler {
	/**
	 * Held weakly so queued messages do not keep the renderer alive.
	 */
	private final WeakReference rendererRef;

	public RenderHandler(FeatureSelector renderer) {
		rendererRef = new WeakReference(renderer);
	}

	@Override
	public void handleMessage(Message message) {
		FeatureSelector renderer = (FeatureSelector) rendererRef.get();
		// Message 2 still runs after the renderer is gone, since it uses only the static context.
		if (renderer == null && message.what != 2) {
			return;
		}
		switch (message.what) {
		case 1:
			if (renderer.surfaceView != null) {
				renderer.surfaceView.refreshMap();
			}

			break;
		case 2:
			Bundle bundle = message.getData();
			String MSG = bundle.getString("MSG");
			Context context = FeatureSelector.appContext;
			new AlertDialog.Builder(context).setTitle("提示").setMessage(MSG)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton("确定", null).show();
			break;
		case 3:
			renderer.surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			renderer.animationState = 0;
			renderer.surfaceView.releaseController();
			renderer.surfaceView.requestRender();
			break;
		case 4:
			if (renderer.eventListener != null) {
				renderer.eventListener.onFloorChange(FeatureSelector.pendingFloor);
			}
			break;
		default:
			break;
		}
	}
}
