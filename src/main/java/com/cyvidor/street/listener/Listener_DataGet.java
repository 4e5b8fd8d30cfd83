/*
 * Callback interface delivering raw tile bytes keyed by a string, through separate methods for
 * ordinary tiles and zero tiles.
 */
package com.cyvidor.street.listener;

public interface Listener_DataGet {
	public void tileDataGet(String key,byte[]data);
	public void zeroTileDataGet(String key,byte[]data);
}
