/*
 * Callback interface that hands over one tile's bytes under its key.
 */
package com.cyvidor.street.listener;

public interface Listener_TileDataGet_Inner {
	public void getTileData(String key,byte[] data);
}
