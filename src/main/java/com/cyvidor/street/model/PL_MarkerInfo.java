package com.cyvidor.street.model;

import android.graphics.Bitmap;

/**
 * A marker of the scene: its id, the icon drawn for it and where it lies.
 */
public class PL_MarkerInfo {
	private String id;
	/**
	 * The icon as set. This class neither copies nor recycles it.
	 */
	private Bitmap bm;
	private PL_MarkerVertex markerVertex;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Bitmap getBm() {
		return bm;
	}

	public void setBm(Bitmap bm) {
		this.bm = bm;
	}

	public PL_MarkerVertex getMarkerVertex() {
		return markerVertex;
	}

	public void setMarkerVertex(PL_MarkerVertex markerVertex) {
		this.markerVertex = markerVertex;
	}
}
