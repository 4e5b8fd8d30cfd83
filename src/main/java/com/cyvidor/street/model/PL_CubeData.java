package com.cyvidor.street.model;

import java.nio.FloatBuffer;

/**
 * The cube of half side 1 around the viewer that carries the six level-0 images, one triangle
 * strip of four corners per face. Seen from the centre at yaw 0 the viewer looks along -z with +y
 * up and +x to the right. Faces are in draw-slot order (see PL_Cube.setZeroTextrue): +z (behind),
 * -z (ahead), -x, +x, top, bottom. Texture t = 0 is the top row of an image; the top image has the
 * -z side at its bottom edge and the bottom image has it at its top edge. PL_Cube fills the buffers.
 */
public class PL_CubeData {
	/**
	 * One row per face: its four corners as (x, y, z) triples, 12 values, in strip order.
	 */
	public static float[][] box = {
			{ -1, -1, 1, 1, -1, 1, -1, 1, 1, 1, 1, 1 },
			{ -1, -1, -1, -1, 1, -1, 1, -1, -1, 1, 1, -1 },
			{ -1, -1, 1, -1, 1, 1, -1, -1, -1, -1, 1, -1 },
			{ 1, -1, -1, 1, 1, -1, 1, -1, 1, 1, 1, 1 },
			{ 1, 1, -1, -1, 1, -1, 1, 1, 1, -1, 1, 1 },
			{ -1, -1, 1, -1, -1, -1, 1, -1, 1, 1, -1, -1 } };

	/**
	 * One row per face: the four (s, t) pairs, 8 values, in the same corner order as box.
	 */
	public static float[][] texCoords = {
			{ 1, 1, 0, 1, 1, 0, 0, 0 },
			{ 0, 1, 0, 0, 1, 1, 1, 0 },
			{ 0, 1, 0, 0, 1, 1, 1, 0 },
			{ 0, 1, 0, 0, 1, 1, 1, 0 },
			{ 1, 1, 0, 1, 1, 0, 0, 0 },
			{ 0, 1, 0, 0, 1, 1, 1, 0 } };

	/**
	 * One buffer per face, in the order of box; null until PL_Cube fills them.
	 */
	public static FloatBuffer[] cubeBuff = new FloatBuffer[6];
	public static FloatBuffer[] texBuff = new FloatBuffer[6];
}
