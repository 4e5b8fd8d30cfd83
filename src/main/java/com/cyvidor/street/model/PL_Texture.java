package com.cyvidor.street.model;

import javax.microedition.khronos.opengles.GL10;

/**
 * this class is to describe texture
 * 
 *
 */
public class PL_Texture {
	private int width;
	private int height;

	public int getLevel() {
		return level;
	}

	private int row;
	private int col;
	private int level;
	private int rawRow;
	private int rawCol;

	/**
	 * Nothing in this class sets isValid, width or height, so they keep their defaults unless
	 * subclasses set them.
	 */
	private boolean isValid;

	private boolean bIsNeed = true;

	private GL10 mGl;

	/**
	 * this is to save the texture ID
	 */
	public int[] textureId = new int[1];

	/**
	 * set whether this texture need decode and load
	 * 
	 * @param value
	 */
	public void setIsNeed(boolean value) {
		bIsNeed = value;
	}

	/**
	 * get whether this texture is needed
	 * 
	 * @return
	 */
	public boolean getIsNeed() {
		return bIsNeed;
	}

	/**
	 * set a new GL10
	 * 
	 * @param gl
	 */
	public void setGL(GL10 gl) {
		mGl = gl;
	}

	/**
	 * set row col
	 * 
	 * @param r the row should set
	 * @param c the col should set
	 */
	public void setRawRowCol(int r, int c) {
		rawRow = r;
		rawCol = c;
	}

	/**
	 * get row
	 * 
	 * @return row
	 */
	public int getRawRow() {
		return rawRow;
	}

	/**
	 * get col
	 * 
	 * @return col
	 */
	public int getRawCol() {
		return rawCol;
	}

	/**
	 * get row, which is after adjust
	 * 
	 * @return
	 */
	public int getRow() {
		return row;
	}

	/**
	 * get col, which is after adjust
	 * 
	 * @return
	 */
	public int getCol() {
		return col;
	}

	/**
	 * get the textureID
	 * 
	 * @return texutureID
	 */
	public int getTextureId() {
		return textureId[0];
	}

	/**
	 * get the width
	 * 
	 * @return
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * get the height
	 * 
	 * @return
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * whether the texture is valid
	 * 
	 * @return
	 */
	public boolean isValid() {
		return isValid;
	}

	/**
	 * the construction
	 * 
	 * @param ID a array of 1 element, this texture's id
	 * @param level this texture's level
	 * @param row this texture's row
	 * @param col this texture's col
	 * @throws Throwable
	 */
	public PL_Texture(int[] ID, int level, int row, int col) throws Throwable {
		this.row = row;
		this.col = col;
		this.level = level;
		// The array is kept, not copied, so deleteTexture zeroes the caller's element as well.
		this.textureId = ID;
	}

	public static PL_Texture textureWithID(int[] ID, int level, int row, int col)
			throws Throwable {
		return new PL_Texture(ID, level, row, col);
	}

	/**
	 * Needs setGL first, as mGl is used directly; the id is zeroed so a second call does no
	 * further delete.
	 */
	protected void deleteTexture() {
		if (textureId != null) {
			if (textureId[0] != 0) {
				mGl.glDeleteTextures(1, textureId, 0);
				textureId[0] = 0;
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// Only drops the reference; the GL texture is not freed here and must be released with
		// deleteTexture.
		textureId = null;
		super.finalize();
	}

}
