package com.cyvidor.street.model;

import com.cyvidor.street.structs.Str_PLVertex;

/**
 * A point of a marker or shape: its map coordinates and, as seen from the current station, its
 * yaw and pitch in degrees and its distance.
 */
public class PL_MarkerVertex extends Str_PLVertex {
	/**
	 * Stored only. They are set from outside and are not recomputed when x, y or z change.
	 */
	private float yaw;
	private float pitch;
	private float distance;

	public PL_MarkerVertex() {
	}

	public PL_MarkerVertex(float x, float y, float z) {
		super(x, y, z);
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getZ() {
		return z;
	}

	public void setZ(float z) {
		this.z = z;
	}

	public float getYaw() {
		return yaw;
	}

	public void setYaw(float yaw) {
		this.yaw = yaw;
	}

	public float getPitch() {
		return pitch;
	}

	public void setPitch(float pitch) {
		this.pitch = pitch;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}
}
