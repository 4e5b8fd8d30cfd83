/*
 * Callback interface through which an automatic yaw change is reported as a double.
 */
package com.cyvidor.street.listener;

public interface Listener_AutoYawChange_Inner {
	public void yawAutoChange(double yaw);
}
