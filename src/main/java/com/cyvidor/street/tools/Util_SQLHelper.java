/*
 * Opens the database under a fixed name and version 1, whatever name and version are passed in. It
 * keeps a single tile_cache table of tile data keyed by a tile ID of up to 64 characters.
 */
package com.cyvidor.street.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class Util_SQLHelper extends Util_SD_SQLiteOpenHelper {
	public Util_SQLHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version,String filepath) {
		super(context, "HD_Street", factory, 1,filepath);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql;
		sql =  "CREATE TABLE "+ "tile_cache"+"("
						+ "TileID"+" VARCHAR(64) PRIMARY KEY,"
						+ "TileData"+" BLOL"
						+ ")";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql;
		// An upgrade discards every cached tile and rebuilds an empty table.
		sql = "DROP TABLE IF EXISTS "+ "tile_cache";
		db.execSQL(sql);
		onCreate(db);
	}

}
