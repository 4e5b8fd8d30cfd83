/*
 * Callback interface that signals three completions, with no data attached.
 */
package com.cyvidor.street.listener;

public interface Listener_TileLoad_Inner {
	public void tileLoadComplete();
	public void zoomOutComplete();
	public void clearTileComplete();
}
