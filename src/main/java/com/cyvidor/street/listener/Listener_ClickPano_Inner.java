/*
 * Callback interface for panorama input: taps and holds carry a heading from north and two
 * positions, while other methods report arrows, facades, markers, shapes and double taps.
 */
package com.cyvidor.street.listener;

import java.util.List;

public interface Listener_ClickPano_Inner {
	public void panoClick(float yawToNorth, float xToEast,float yPano); 
	public void panoHolding(float yawToNorth, float xToEast,float yPano);
	public void clickArrow(String direction);
	public void clickFacade(float x,float y,float z);
	public void clickMarker(List<String> markers);
	public void clickShape(List<String> shapes);
	
	public void doubleClick();
}
