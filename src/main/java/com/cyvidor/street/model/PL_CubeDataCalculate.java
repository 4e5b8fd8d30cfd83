package com.cyvidor.street.model;

/**
 * Splits each cube face into level x level tiles, row-major from the image's top-left corner, on a
 * cube of half side boxFaceR (inside the level-0 cube of PL_CubeData, so tiles are drawn over it).
 * Faces are indexed by tile dir - 1: -x, -z, +x, +z (yaw 270, 0, 90, 180), top, bottom; this is
 * the order PL_Cube.setZeroTextrue maps onto its draw slots, so a face and its tiles coincide.
 */
public class PL_CubeDataCalculate {
	// Per face on a unit cube: the image's top-left corner, and the steps across the whole image
	// to the right and downwards.
	private static final float[][] TOP_LEFT = { { -1, 1, 1 }, { -1, 1, -1 }, { 1, 1, -1 },
			{ 1, 1, 1 }, { -1, 1, 1 }, { -1, -1, -1 } };
	private static final float[][] RIGHT = { { 0, 0, -2 }, { 2, 0, 0 }, { 0, 0, 2 },
			{ -2, 0, 0 }, { 2, 0, 0 }, { 2, 0, 0 } };
	private static final float[][] DOWN = { { 0, -2, 0 }, { 0, -2, 0 }, { 0, -2, 0 },
			{ 0, -2, 0 }, { 0, 0, -2 }, { 0, 0, 2 } };
	// A tile's corners in strip order as image positions (s, t): bottom-left, bottom-right,
	// top-left, top-right. They are also the tile's texture coordinates.
	private static final float[] CORNERS = { 0, 1, 1, 1, 0, 0, 1, 0 };

	/** [face][row * level + col][4 corners x (x, y, z)], allocated by the caller. */
	public float[][][] faceVertexs;
	/** [face][4 corners x (s, t)]; each row is replaced here. */
	public float[][] texCoordsFace;

	/**
	 * 0.98 keeps the tiles just inside the level-0 cube, so they are nearer the viewer and pass
	 * the depth test over the face beneath.
	 */
	private float boxFaceR = 0.98f;
	private int level = 0;

	/**
	 * faceVertexs[f] must already hold level * level rows of 12 floats. With level 0 only the
	 * texture rows are set and no tile is laid out.
	 */
	public void initWithLevel(int level) {
		this.level = level;
		for (int f = 0; f < 6; f++) {
			// A clone, so a caller changing a row cannot change CORNERS. Every tile uses the full
			// 0..1 square, so each tile image fills its tile.
			texCoordsFace[f] = CORNERS.clone();
			for (int row = 0; row < level; row++) {
				for (int col = 0; col < level; col++) {
					float[] quad = faceVertexs[f][row * level + col];
					for (int k = 0; k < 4; k++) {
						// e.g. level 2, row 0, col 1, corner k = 0 (0, 1): s = 0.5, t = 0.5. On
						// face 1 that is 0.98 * (-1 + 1, 1 - 1, -1) = (0, 0, -0.98), the centre of
						// the -z face.
						float s = (col + CORNERS[k * 2]) / level;
						float t = (row + CORNERS[k * 2 + 1]) / level;
						for (int a = 0; a < 3; a++) {
							quad[k * 3 + a] = boxFaceR * (TOP_LEFT[f][a] + s * RIGHT[f][a] + t * DOWN[f][a]);
						}
					}
				}
			}
		}
	}

	/**
	 * Sets the half side; tiles already laid out by initWithLevel are laid out again on it.
	 */
	public void setBoxFaceR(float r) {
		boxFaceR = r;
		// Before initWithLevel has run with a level above 0 there are no tiles, so only the half
		// side is stored.
		if (level > 0) {
			initWithLevel(level);
		}
	}
}
