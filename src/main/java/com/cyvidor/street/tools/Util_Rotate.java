package com.cyvidor.street.tools;

/**
 * Rotations of homogeneous points (x, y, z, w).
 */
public class Util_Rotate {

	/**
	 * Turns the point by angleRad about the Y axis, right-handed: a positive angle takes +z toward
	 * +x and -z toward -x. y and w are kept. The input array is not changed.
	 */
	public static double[] yRotate(double angleRad, double[] xyzw) {
		double c = Math.cos(angleRad);
		double s = Math.sin(angleRad);
		// e.g. angle pi/2 on (0, 0, 1, 1): c = 0 and s = 1, giving (1, 0, 0, 1).
		return new double[] { c * xyzw[0] + s * xyzw[2], xyzw[1],
				-s * xyzw[0] + c * xyzw[2], xyzw[3] };
	}
}
