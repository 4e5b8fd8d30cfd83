/*
 * Callback interface for manual and automatic yaw changes, with the same method names as
 * Listener_PanoState.
 */
package com.cyvidor.street.listener;

public interface Listener_YawChange_Inner {
	public void yawChanged(double yaw);
	public void yawAutoChange(double yaw);
}
