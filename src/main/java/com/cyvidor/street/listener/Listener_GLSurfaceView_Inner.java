/*
 * Callback interface with one notice that creation has finished.
 */
package com.cyvidor.street.listener;

public interface Listener_GLSurfaceView_Inner {
	public void onCreateComplete();
}
