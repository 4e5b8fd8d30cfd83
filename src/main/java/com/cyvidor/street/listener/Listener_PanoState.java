/*
 * Callback interface for panorama state: image and tile events carry a DB_ImageInfo, yaw events
 * carry a double, and GL creation carries nothing.
 */
package com.cyvidor.street.listener;

import com.cyvidor.street.offline_mapping.DB_ImageInfo;

public interface Listener_PanoState {
	public void IDChanged(DB_ImageInfo imageinfo);
	public void yawChanged(double yaw);
	public void yawAutoChange(double yaw);
	public void ZeroTileComplete(DB_ImageInfo imageInfo);
	public void TileComplete(DB_ImageInfo imageinfo);
	public void GLCreateComplete();
	
}
