package com.cyvidor.street.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * An SQLiteOpenHelper whose database file lies in the directory filepath (for example on the SD
 * card) instead of the app's database directory. filepath must be absolute; null means the app's
 * database directory.
 */
public abstract class Util_SD_SQLiteOpenHelper extends SQLiteOpenHelper {

	public Util_SD_SQLiteOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version, String filepath) {
		// new File(null, name) is name alone, so a null filepath opens the database by its bare
		// name.
		super(context, new File(filepath, name).getPath(), factory, version);
	}
}
