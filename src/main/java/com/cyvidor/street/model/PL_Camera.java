package com.cyvidor.street.model;

import com.cyvidor.street.structs.Str_CGPoint;

/**
 * The viewer at the centre of the panorama. Yaw turns right as it grows and is kept in
 * [-180, 180]; pitch looks up as it grows and is kept within the pitch range.
 */
public class PL_Camera {
	/**
	 * Pitch limit at the widest view: 90 degrees less the vertical half-angle of the default
	 * frustum, atan((1/6) / 0.15), about 48 degrees, so the view's edge stops at the zenith.
	 */
	public static final float MAX_PITCH = 42f;
	/** Degrees turned per pixel of finger movement at sensitivity 1. */
	public static final float DEGREES_PER_PIXEL = 0.02f;

	private float yaw = 0;
	private float pitch = 0;
	private double range = 0;

	public static PL_Camera camera() {
		return new PL_Camera();
	}

	public float getYaw() {
		return yaw;
	}

	/**
	 * Brings any angle into [-180, 180] by whole turns, e.g. 190 becomes -170 and -540 becomes
	 * -180. Exactly 180 and -180 stay as given.
	 */
	public void setYaw(float yaw) {
		while (yaw > 180) {
			yaw -= 360;
		}
		while (yaw < -180) {
			yaw += 360;
		}
		this.yaw = yaw;
	}

	public float getPitch() {
		return pitch;
	}

	public void setPitch(float pitch) {
		// The limit grows with range, e.g. range 10 allows pitch from -52 to 52.
		float limit = (float) (MAX_PITCH + range);
		this.pitch = Math.max(-limit, Math.min(limit, pitch));
	}

	/**
	 * Widens the pitch range by the given degrees, the amount a zoom has narrowed the view's
	 * vertical half-angle, and brings the pitch back within it.
	 */
	public void setRange(double range) {
		this.range = range;
		// Re-applying the current pitch clamps it to the new limit, so a narrower range pulls the
		// view back inside.
		setPitch(pitch);
	}

	/**
	 * Turns the camera as the scene follows a finger moving from start to end: moving right turns
	 * left, moving down looks up. sensitivity scales the turn per pixel.
	 */
	public void rotateWith(Str_CGPoint start, Str_CGPoint end, float sensitivity) {
		float step = DEGREES_PER_PIXEL * sensitivity;
		// e.g. a 100 pixel move to the right at sensitivity 1 lowers yaw by 2 degrees.
		setYaw(yaw - (end.x - start.x) * step);
		setPitch(pitch + (end.y - start.y) * step);
	}
}
