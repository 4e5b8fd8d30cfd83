/*
 * Works out which cube-face tiles of a panorama a view range covers, and where a tile sits within
 * the scaled panorama. getWatchTile splits a horizontal range that wraps past 0 or 360 degrees
 * into pieces. It turns the angles into global row and column indices at 90/level degrees per
 * tile, and maps each pair to a face and an in-face position through getPosCube. getValidTileNum
 * and getRangeSpecRowCol scale the 5120x2560 panorama by 2^(5-level) and cut it into 256-pixel
 * tiles.
 */
package com.cyvidor.street.tools;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Util_TileParamCalculate {
	// 全景图原始大小 row=5120,col=2560
	public static final int[] rawPanoramaSize = { 5120, 2560 };

	// 二级瓦片的大小 256*256
	public static final int[] SpecTileSizeSecond = { 256, 256 };

	// 三级瓦片的大小 128*128
	public static final int[] SpecTileSizeThird = { 128, 128 };

	// 全景行 范围
	public final static float rowRange = 180;

	// 全景列 范围 0=>360
	public final static float colRange = 360;

	// 根据夹角范围计算出需要下载显示的级-瓦片 行，列 数
	// 获取单个瓦片位置信息（row，col，dir）
	// 根据row,col计算缩放后相对于原始图片的座標
	
	/**
	 * row,col基于全局采样的row ，col
	 * <br><br>方法说明：利用row，col 计算出在具体六面体的位置信息
	 * @param row
	 * @param col
	 * @param level
	 * @return
	 */
	public static Position getPosCube(int row, int col, int level) {
		// The global grid has 3*level rows and 4*level columns; level must not be 0. Example with
		// level 2, row 3, col 5: the in-face position is (1,1). Row 3 lies in the middle band and
		// col 5 in [4,6), so the face is 3, and flipping the row gives the position (0,1) on face
		// 3.
		int posRow = 0;
		int posCol = 0;
		int posDir = 1;// 6个dir 方法依次编号为1，2，3，4，5，6.

		// 计算row,dir
		posRow = row % level;
		posCol = col % level;

		if (row < 1 * level) {
			posDir = 6;
		} else if (row >= 2 * level) {
			posDir = 5;
		} else {
			// 2*level>row>=level
			if (col < 1 * level) {
				posDir = 1;
			} else if (col >= 1 * level && col < 2 * level) {
				posDir = 2;
			} else if (col >= 2 * level && col < 3 * level) {
				posDir = 3;
			} else if (col >= 3 * level && col < 4 * level) {
				posDir = 4;
			}
		}

		// Rows on every face except 6 are counted from the opposite edge.
		if (posDir != 6) {
			posRow = level - 1 - posRow;
		}

		Position pos = new Position(posRow, posCol, posDir, level);

		return pos;

	}

	// range 0和1对应的是其所在水平方向的范围，
	// 2，3对应的是垂直方向的范围
	// 水平方向<90度的=第一排第一个就是90/level 的整数位
	public static List<Position> getWatchTile(float[] range, int level) {
		List<Position> lstArr = new ArrayList<Position>();
		float TPIRL = 360;
		float tempStart = 0;
		float tempEnd = 0;
		List<float[]> ranges = new ArrayList<float[]>();

		// A start below 0 wraps into two pieces: [-10,10] becomes [350,360] and [0,10]. An end
		// above 360 wraps the same way: [350,361] becomes [0,1] and [350,360].
		if (range[0] < 0) {
			// [-10,10]==[350,360],[0,10]
			tempStart = range[0] + TPIRL;
			tempEnd = TPIRL;

			float[] l = { tempStart, tempEnd, range[2], range[3] };
			ranges.add(l);

			tempStart = 0;
			tempEnd = range[1];

			float[] l2 = { tempStart, tempEnd, range[2], range[3] };
			ranges.add(l2);

		} else if (range[0] >= 0 && range[1] <= TPIRL) {
			float[] l1 = { range[0], range[1], range[2], range[3] };
			ranges.add(l1);

		} else if (range[1] > TPIRL) {
			// [350,361]==[350,360],[0,1]
			tempStart = 0;
			tempEnd = range[1] - TPIRL;

			float[] l3 = { tempStart, tempEnd, range[2], range[3] };
			ranges.add(l3);

			tempStart = range[0];
			tempEnd = TPIRL;

			float[] l4 = { tempStart, tempEnd, range[2], range[3] };
			ranges.add(l4);

		}

		for (int ii = 0; ii < ranges.size(); ii++) {
			int colRangeStart = getColIndex(ranges.get(ii)[0], level);
			int colRangeEnd = getColIndex(ranges.get(ii)[1], level);
			// Entries 0 and 1 are horizontal angles mapped to columns, and entries 2 and 3 are
			// vertical angles mapped to rows. Both ends are inclusive.
			int rowRangeStart = getRowIndex(ranges.get(ii)[2], level);
			int rowRangeEnd = getRowIndex(ranges.get(ii)[3], level);
			for (int xx = colRangeStart; xx <= colRangeEnd; xx++) {
				for (int yy = rowRangeStart; yy <= rowRangeEnd; yy++) {
					Position p =Util_TileParamCalculate.getPosCube(yy, xx, level);
					if (p != null) {
						lstArr.add(p);
					}
				}
			}
		}
		// These four tiles on faces 5 and 6 are appended every time, even when the loop already
		// added them.
		lstArr.add(new Position(0, 1, 5, level));
		lstArr.add(new Position(0, 0, 5, level));
		lstArr.add(new Position(0, 1, 6, level));
		lstArr.add(new Position(0, 0, 6, level));

		return lstArr;
	}

	/**
	 * Each tile spans 90/level whole degrees, and the angle is truncated before dividing. At level
	 * 2 a tile spans 45 degrees, so 100 gives row 2. A level above 90 makes the span 0 and the
	 * division fails.
	 */
	public static int getRowIndex(float angle, int level) {
		int iRet = 0;
		int oneyaw = 90 / level;
		iRet = (int) angle / oneyaw;
		return iRet;
	}

	public static int getColIndex(float angle, int level) {
		int iRet = 0;
		int oneyaw = 90 / level;
		iRet = (int) angle / oneyaw;
		// The column is clamped to the last one: at level 2, 360 degrees gives 8, which becomes 7.
		if (iRet > 4 * level - 1) {
			iRet = 4 * level - 1;
		}
		return iRet;
	}

	/**
	 * 计算各级别下瓦片的个数
	 */
	public static int[] getTileNum(int level) {
		// Level 3 gives {8, 8}.
		int iLen = (int) Math.pow(2, level);
		int[] ret = { iLen, iLen };

		return ret;
	}

	/**
	 * 方法说明：
	 * <br><br>col方向瓦片大小： width:瓦片的宽度
	 * 
	 * @param width
	 * @return
	 */
	public static float getColRatio(int width) {
		// The ratio is measured against the 256-pixel tile, so a width of 128 gives 0.5.
		return ((float) width) / SpecTileSizeSecond[1];
	}

	/**
	 * 方法说明：
	 * <br><br>row方向瓦片大小： heigth:瓦片的高度
	 * @param heigth
	 * @return
	 */
	public static float getRowRatio(int heigth) {
		return ((float) heigth) / SpecTileSizeSecond[0];
	}

	/**
	 * 计算当前level下 瓦片对应在全景图上的位置填充
	 * <br><br>方法说明：
	 * @param row
	 * @param col
	 * @param level
	 */
	public static float[] getRangeSpecRowCol(int row, int col, int level) {
		// Returns {left, right, top, bottom} as fractions of the scaled image. At level 3 the
		// image is 1280x640 and the offset is 128/640 = 0.2. Row 0 gives top -0.2 and bottom 0.2,
		// and col 1 gives left 0.2 and right 0.4.
		int numRow = (int) Math.pow(2, 5 - level);// 缩放比例
		int numiRawCol = rawPanoramaSize[0] / numRow;// 缩放后的col
		int numiRawRow = rawPanoramaSize[1] / numRow;// 缩放后的row

		int[] size = getValidTileNum(level);

		// 将相对与crr的比例座标转换为相对于原始大小的座标
		int numRawRow = size[1];// 有效的瓦片的列数
		int numRawCol = size[0];// 有效的瓦片的行数

		int iYuRow = size[2];
		int iYuCol = size[3];

		float yuRow = ((float) iYuRow) / numiRawRow;
		float yuCol = ((float) iYuCol) / numiRawCol;

		float top = ((float) SpecTileSizeSecond[1] * row / numiRawRow)
				- yuRow;
	     float bottom = ((float) SpecTileSizeSecond[1] * (row+1) / numiRawRow)
					- yuRow;
		// The last tile along each axis has its far edge set to 1.0, so a partial tile reaches the
		// image edge. At level 3, row 2 spans 0.6 to 1.0.
		if (row == numRawRow-1) {
			// 最后一行
			bottom = 1.0f;
		}

		float left = ((float) SpecTileSizeSecond[0] * col / numiRawCol)
				- yuCol;
		float right = ((float) SpecTileSizeSecond[0] * (col+1) / numiRawCol)
				- yuCol;
		if (col == numRawCol-1) {
			// 最后一列
			right = 1.0f;
		}

		float[] ret = { left, right, top, bottom };
		return ret;
	}

	/**
	 * 方法说明：计算当前Level等级下 有效的row,col 数值
	 * <br><br>影响row 最后一行以及col，最后一列由瓦片的分辨率大小决定
	 * 
	 * @param level
	 * @return { 有效的row,col,iYuCol,iYuRow }
	 */
	public static int[] getValidTileNum(int level) {
		// The scale factor is 2^(5-level), so levels above 5 truncate it to 0 and the division
		// fails. Level 3 gives factor 4, 5120/1024 = 5 tiles and 2560/1024 = 2 tiles. The
		// 640-pixel side leaves 128 pixels over, so that count becomes 3, and the result is {5, 3,
		// 128, 0}.
		int numRow = (int) Math.pow(2, 5 - level);
		int iRow = rawPanoramaSize[0] / (SpecTileSizeSecond[0] * numRow);
		int iYuRow = (rawPanoramaSize[0] / numRow) % SpecTileSizeSecond[0];
		if (iYuRow > 0) {
			iRow += 1;
		}

		int iCol = rawPanoramaSize[1] / (SpecTileSizeSecond[1] * numRow);
		int iYuCol = (rawPanoramaSize[1] / numRow) % SpecTileSizeSecond[1];
		if (iYuCol > 0) {
			iCol += 1;
		}
		int[] ret = { iRow, iCol, iYuCol, iYuRow };
		return ret;
	}

	/**
	 * 记录瓦片在整幅图位置信息
	 */ 
	public static class Position {
		/**
		 * The row and column are within the face, dir is the face number from 1 to 6 as set by
		 * getPosCube, and lev is the level that sized the grid.
		 */
		private int row;
		private int col;
		private int dir;
		private int lev;

		public Position(int r, int c, int d, int l) {
			this.row = r;
			this.col = c;
			this.dir = d;
			this.lev = l;
		}

		public int getLev() {
			return lev;
		}

		public void setLev(int lev) {
			this.lev = lev;
		}

		public int getDir() {
			return dir;
		}

		public void setDir(int dir) {
			this.dir = dir;
		}

		public int getRow() {
			return row;
		}

		public void setRow(int row) {
			this.row = row;
		}

		public int getCol() {
			return col;
		}

		public void setCol(int col) {
			this.col = col;
		}

	}

	/**
	 * Pairs a tile position with the bitmap loaded for it.
	 */
	public static class PositionData {
		private Position position;
		private Bitmap bitmap;

		public Position getPosition() {
			return position;
		}

		public void setPosition(Position position) {
			this.position = position;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

	}
}
