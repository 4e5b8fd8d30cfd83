/*
 * Holds one static list of tile positions already requested for the current panorama, so
 * GL_Helper_SurfaceView asks its worker only for unseen tiles. startTile clears the list and seeds
 * it. calcuGetNewTile passes each new visible set through getValidTileIndex, which both returns
 * and records the unseen positions. Matching compares row, column, direction and level field by
 * field, not through equals or contains.
 */
package com.cyvidor.street.openglhelper;

import com.cyvidor.street.model.PL_Texture;
import com.cyvidor.street.tools.Util_TileParamCalculate.Position;

import java.util.ArrayList;
import java.util.List;

public class GL_Helper_TileCache {
	private static List<Position> tileCountCache = new ArrayList<Position>();

	/**
	 * Returns true exactly when lstPos is non-empty, since addAll on an ArrayList grows it by the
	 * list's size. Positions already present are appended again.
	 */
	public static boolean addTileToCache(List<Position> lstPos) {
		int oriCount = tileCountCache.size();
		tileCountCache.addAll(lstPos);
		int newCount = tileCountCache.size();
		boolean isok;
		if (oriCount == newCount) {
			isok = false;
		} else {
			isok = true;
		}
		return isok;
	}

	public static void clearCache() {
		tileCountCache.clear();
	}

	/**
	 * Returns the live list, not a copy, so changes by the caller alter the cache.
	 */
	public static List<Position> getCacheTiles() {
		return tileCountCache;
	}


	//filter duplicate tile
	public static List<Position> getValidTileIndex(List<Position> lstAllTile) {
		List<Position> retLst = new ArrayList<Position>();
		for (int i = 0; i < lstAllTile.size(); i++) {
			int rowNew = lstAllTile.get(i).getRow();
			int colNew = lstAllTile.get(i).getCol();
			int dirNew = lstAllTile.get(i).getDir();
			int levNew = lstAllTile.get(i).getLev();
			boolean bIsHas = false;
			for (int j = 0; j < tileCountCache.size(); j++) {
				int rowOld = tileCountCache.get(j).getRow();
				int colOld = tileCountCache.get(j).getCol();
				int dirOld = tileCountCache.get(j).getDir();
				int levOld = tileCountCache.get(j).getLev();
				if (rowNew == rowOld && colNew == colOld && dirNew == dirOld
						&& levNew == levOld) {
					bIsHas = true;
					break;
				}
			}
			if (!bIsHas) {
				tileCountCache
						.add(new Position(rowNew, colNew, dirNew, levNew));
				retLst.add(new Position(rowNew, colNew, dirNew, levNew));
			}
		}

		return retLst;
	}

	//filter duplicate tile and flag textures whose row/col is not in the given tiles
	public static List<Position> getValidTileIndex(List<Position> lstAllTile,
			List<PL_Texture> curTileTexture) {
		List<Position> retLst = new ArrayList<Position>();
		int i, j;
		for (i = 0; i < lstAllTile.size(); i++) {
			int rowNew = lstAllTile.get(i).getRow();
			int colNew = lstAllTile.get(i).getCol();
			int dirNew = lstAllTile.get(i).getDir();
			int levNew = lstAllTile.get(i).getLev();
			boolean bIsHas = false;
			for (j = 0; j < tileCountCache.size(); j++) {
				int rowOld = tileCountCache.get(j).getRow();
				int colOld = tileCountCache.get(j).getCol();
				int dirOld = tileCountCache.get(j).getDir();
				int levOld = tileCountCache.get(j).getLev();
				if (rowNew == rowOld && colNew == colOld && dirNew == dirOld
						&& levNew == levOld) {
					bIsHas = true;
					break;
				}
			}
			if (!bIsHas) {
				tileCountCache
						.add(new Position(rowNew, colNew, dirNew, levNew));
				retLst.add(new Position(rowNew, colNew, dirNew, levNew));
			}
		}
		// Textures are matched on raw row and column only, ignoring direction and level. Textures
		// whose pair does appear are left unchanged. For example, a texture at (4,1) is flagged
		// when the inputs are only (0,0) and (0,1).
		for (j = 0; j < curTileTexture.size(); j++) {
			int rowOld = curTileTexture.get(j).getRawRow();
			int colOld = curTileTexture.get(j).getRawCol();
			boolean bIsHas = false;
			for (i = 0; i < lstAllTile.size(); i++) {
				int rowNew = lstAllTile.get(i).getRow();
				int colNew = lstAllTile.get(i).getCol();
				if (rowNew == rowOld && colNew == colOld) {
					bIsHas = true;
					break;
				}
			}
			if (!bIsHas) {
				curTileTexture.get(j).setIsNeed(true);
			}
		}
		return retLst;
	}
}
