package com.cyvidor.street.tools;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class Util_RotateTest {

	/**
	 * PL_Arrows turns its quad (ahead, on -z) by 360 - bearing about Y; the camera looks along
	 * (sin yaw, 0, -cos yaw). The arrow of a neighbour must lie where the camera looks when its
	 * yaw equals the neighbour's bearing.
	 */
	@Test
	public void panoramaArrowLiesWhereTheCameraLooksAtTheNeighboursBearing() {
		for (double bearing = 0; bearing < 360; bearing += 45) {
			double[] arrow = Util_Rotate.yRotate(Math.toRadians(360 - bearing), new double[] { 0, 0, -1, 1 });
			double b = Math.toRadians(bearing);
			assertArrayEquals(new double[] { Math.sin(b), 0, -Math.cos(b), 1 }, arrow, 1e-9);
		}
	}
}
