/*
 * Holds one facade shape: an id, its ordered vertex list and the three components of its normal.
 * getPoints returns the stored list itself, and PL_Facade turns that list into outline vertices in
 * the same order.
 */
package com.cyvidor.street.model;

import java.util.List;

/**
 * 大立面形状类
 * 
 */
public class PL_MarkerShape {
	private String id;
	/**
	 * PL_Facade uses this order for both its vertex rows and its line loop.
	 */
	private List<PL_MarkerVertex> points;
	private float NormalX;
	private float NormalY;
	private float NormalZ;

	public float getNormalX() {
		return NormalX;
	}

	public void setNormalX(float normalX) {
		NormalX = normalX;
	}

	public float getNormalY() {
		return NormalY;
	}

	public void setNormalY(float normalY) {
		NormalY = normalY;
	}

	public float getNormalZ() {
		return NormalZ;
	}

	public void setNormalZ(float normalZ) {
		NormalZ = normalZ;
	}

	public List<PL_MarkerVertex> getPoints() {
		return points;
	}

	public void setPoints(List<PL_MarkerVertex> points) {
		this.points = points;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
