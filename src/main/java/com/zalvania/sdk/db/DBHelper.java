package com.zalvania.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one row per beacon, keyed by MAC address, with every column stored as TEXT.
 */
public class DBHelper extends SQLiteOpenHelper {

	// ====================TABLE====================

	/** 表名 **/
	public static final String TABLE_NAME = "TAB_BRTINFO";

	// ====================COLUMN====================

	/** 蓝牙MAC **/
	public static final String MACADDR = "macaddr";

	/** 开始时间 **/
	public static final String STIME = "stime";

	/** 结束时间 **/
	public static final String ETIME = "etime";

	/** 使用时长 **/
	public static final String UTIME = "utime";

	/** 距离 **/
	public static final String DISTANCES = "distances";

	/** 温度 **/
	public static final String TEMPERATURE = "temperature";

	/** 电池电量 **/
	public static final String ELECTRICITY = "electricity";

	/** 硬件类型 **/
	public static final String HARDWARETYPE = "hardwareType";

	// ====================CONST====================

	/** 数据库名 **/
	public static final String DATABSE_NAME = "DB_ZALVANIA";

	/** 数据库版本 **/
	public static final int VERSION = 2;

	/**
	 * Create a helper object to create, open, and/or manage a database.
	 * 
	 * @param context
	 *            to use to open or create the database
	 * @param name
	 *            of the database file, or null for an in-memory database
	 * @param factory
	 *            to use for creating cursor objects, or null for the default
	 * @param version
	 *            not used; the database version is always {@link #VERSION}
	 */
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		// VERSION is passed so that every caller opens the same schema.
		super(context, name, factory, VERSION);

	}

	/**
	 * Create a helper object to create, open, and/or manage a database.
	 * 
	 * @param context
	 *            to use to open or create the database
	 * @param name
	 *            of the database file, or null for an in-memory database
	 * @param factory
	 *            to use for creating cursor objects, or null for the default
	 * @param version
	 *            not used; the database version is always {@link #VERSION}
	 * @param errorHandler
	 *            the {@link DatabaseErrorHandler} to be used when sqlite
	 *            reports database corruption, or null to use the default
	 *            error handler.
	 */
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version, DatabaseErrorHandler errorHandler) {
		super(context, name, factory, VERSION, errorHandler);

	}

	/**
	 * Called when the database is created for the first time; creates the
	 * table.
	 * 
	 * @param db
	 *            The database.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createTable());
	}

	/**
	 * Called when the database needs to be upgraded; drops the table and
	 * creates it again.
	 * 
	 * @param db
	 *            The database.
	 * @param oldVersion
	 *            The old database version.
	 * @param newVersion
	 *            The new database version.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping and recreating the table discards every stored scan record on upgrade.
		db.execSQL("DROP TABLE " + TABLE_NAME);
		db.execSQL(createTable());
	}

	/** 创建表结构 **/
	private String createTable() {

		StringBuffer sb = new StringBuffer();

		sb.append("CREATE TABLE ");
		sb.append(TABLE_NAME);
		sb.append("(");
		sb.append(MACADDR);
		// The MAC primary key lets replace() in insert overwrite a beacon's earlier row instead of
		// adding a second one.
		sb.append(" TEXT PRIMARY KEY ,");
		sb.append(STIME);
		sb.append(" TEXT,");
		sb.append(ETIME);
		sb.append(" TEXT,");
		sb.append(UTIME);
		sb.append(" TEXT,");
		sb.append(DISTANCES);
		sb.append(" TEXT,");
		sb.append(TEMPERATURE);
		sb.append(" TEXT,");
		sb.append(ELECTRICITY);
		sb.append(" TEXT,");
		sb.append(HARDWARETYPE);
		sb.append(" TEXT");
		sb.append(");");

		return sb.toString();
	}

	/** 插入或替换扫描记录 **/
	public boolean insert(ContentValues values) {

		SQLiteDatabase db = getWritableDatabase();

		// replace() returns the new row ID, or -1 on failure. Row IDs start at 1, so only a stored
		// row yields true.
		long index = db.replace(TABLE_NAME, null, values);

		return index > 0;
	}

	/**
	 * cloumname holds the MAC value matched against the MACADDR column. SQLite column names ignore
	 * case, so this matches macaddr. Returns "" rather than null when no row exists, and callers
	 * call string methods on the result directly.
	 */
	public String queryDistances(String cloumname) {

		SQLiteDatabase db = getReadableDatabase();
		if (db.isOpen()) {

			Cursor c = db.query(TABLE_NAME, new String[] { DISTANCES },
					"MACADDR =?", new String[] { cloumname }, null, null, null);

			// Only the first row is read; the primary key allows at most one.
			if (c.moveToNext()) {
				String _distances = c.getString(0);
				c.close();
				return _distances;
			}

			c.close();

		}

		db.close();

		return "";

	}

	/**
	 * Returns "" when the beacon has no row yet, which UploadBeacon takes as a first sighting.
	 */
	public String queryStime(String cloumname) {

		SQLiteDatabase db = getReadableDatabase();

		Cursor c = db.query(TABLE_NAME, new String[] { STIME }, "MACADDR =?",
				new String[] { cloumname }, null, null, null);

		if (c.moveToNext()) {
			String _stime = c.getString(0);
			c.close();
			return _stime;
		}

		c.close();

		db.close();

		return "";

	}

	/** 查询所有记录 **/
	public List<BRTScanRecode> queryAll() {

		SQLiteDatabase db = getReadableDatabase();

		// The column order here fixes the getString indexes 0 to 7 below.
		Cursor c = db
				.query(TABLE_NAME,
						new String[] { MACADDR, STIME, ETIME, UTIME, DISTANCES,
								TEMPERATURE, ELECTRICITY, HARDWARETYPE }, null,
						null, null, null, null);

		List<BRTScanRecode> list = new ArrayList<BRTScanRecode>();

		while (c.moveToNext()) {

			BRTScanRecode s = new BRTScanRecode();

			s.setMacAddr(c.getString(0));
			s.setStartTime(c.getString(1));
			s.setEndTime(c.getString(2));
			s.setUseTime(c.getString(3));
			s.setDistances(c.getString(4));
			s.setTemperature(c.getString(5));
			s.setElectricity(c.getString(6));
			s.setHardwareType(c.getString(7));

			list.add(s);
		}

		c.close();

		db.close();

		return list;

	}

	/** 删除所有数据 **/
	public boolean delete() {

		SQLiteDatabase db = getWritableDatabase();

		// A null where clause removes all rows and returns how many were removed.
		int l = db.delete(TABLE_NAME, null, null);

		// An empty table gives false, as does a failed delete.
		if (l > 0) return true;

		db.close();

		return false;

	}
}
