package com.cyvidor.street.tools;

/**
 * Radii of the scene layers drawn inside the panorama cube (half side 1, see PL_CubeData). Each
 * layer lies in front of the cube faces and tiles (0.96 to 1) and of the layers after it here, so
 * the depth test keeps them from fighting: markers in front of shapes, shapes in front of facades.
 */
public class Util_BufferSwap {
	/**
	 * Each radius must stay below 0.96 and differ from the others, because equal radii put two
	 * layers at the same depth.
	 */
	public static final float markerBoxface = 0.90f;
	public static final float shapBoxface = 0.92f;
	public static final float facadeBoxface = 0.94f;
}
