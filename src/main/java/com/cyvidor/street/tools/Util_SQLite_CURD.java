/*
 * Static gateway over six SQLite files holding street-view imagery data: image tiles, image and
 * segment metadata with markers, links and facades, background attributes, symbols, text
 * attributes, and range images. A caller sets the folder with setPath, then calls openSqlite,
 * which fills the shared static handles; every query method checks its handle first and returns
 * null, false or an empty result when that handle is unset. Rows are turned into DB_* objects by
 * the private Curor helpers through Util_Reflect.fromDBObject. The helpers are then combined for
 * lookups by ID, nearest-point searches inside a square window, and walks from one image to its
 * neighbours along road segments and across nodes. closeSqlite closes the handles but leaves the
 * fields set, so a later openSqlite reopens them because isOpen() is false.
 */
package com.cyvidor.street.tools;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyvidor.street.exception.Exception_TrueMap;
import com.cyvidor.street.offline_mapping.DB_BjattrInfo;
import com.cyvidor.street.offline_mapping.DB_FacadeInfo;
import com.cyvidor.street.offline_mapping.DB_ImageInfo;
import com.cyvidor.street.offline_mapping.DB_Link;
import com.cyvidor.street.offline_mapping.DB_MarkerInfo;
import com.cyvidor.street.offline_mapping.DB_MarkerSymbol;
import com.cyvidor.street.offline_mapping.DB_WbattrInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
 * 
 * 对于数据库的增删改查等操作类
 */
public class Util_SQLite_CURD
{

	// 设置影像切片数据库名
	private static final String HD_dbName = "HD_IMAGETILE.db";
	// 设置未建索引表数据文件名称
	private static final String CONFIG_dbName = "HD_STREETVIEW.db";
	// 设置背景属性数据库名
	private static final String BJATTRINFO_dbName = "HD_STREETVIEW_BJATTRINFO.db";
	// 设置符号数据库名
	private static final String SYMBOL_dbName = "HD_SYMBOL_WH.db";
	// 设置文本属性数据库名
	private static final String WBATTRINFO_dbName = "HD_STREETVIEW_WBATTRINFO.db";
	// 设置范围影像数据库名
	private static final String RangeImage_dbName = "HD_RANGEIMAGE.db";

	// 设置文件存储路径
	private static String mStrDataBasePath = null;
	// 定义sqlite数据库实体
	private static SQLiteDatabase HD_mSQLDB = null;
	/**
	 * Each handle stays null when its file is absent, so methods depending on it quietly return
	 * their empty value instead of failing.
	 */
	private static SQLiteDatabase CONFIG_mSQLDB = null;
	private static SQLiteDatabase BJATTRINFO_mSQLDB = null;
	private static SQLiteDatabase SYMBOL_mSQLDB = null;
	private static SQLiteDatabase WBATTRINFO_mSQLDB = null;
	private static SQLiteDatabase RangeImage_mSQLDB = null;

	// 未建索引表数据库标签：
	private static final String tableName_tileinfo = "HD_STREETVIEW_TILEINFO";
	/**
	 * Image metadata table; its X/Y and L/B columns back the nearest-image searches, and
	 * SegmentID/SegmentIndex place each image along a segment.
	 */
	private static final String tableName_imageinfo = "HD_STREETVIEW_IMAGEINFO";
	/**
	 * Segment table read by getJoinImageInfo and getRoadNameByID; it supplies PtNum, StartNodeID,
	 * EndNodeID and RoadName.
	 */
	private static final String tableName_segment = "HD_STREETVIEW_SEGMENT";
	private static final String tableName_link = "HD_STREETVIEW_LINK";
	private static final String tableName_bjattrinfo = "HD_STREETVIEW_BJATTRINFO";
	private static final String tableName_wbattrinfo = "HD_STREETVIEW_WBATTRINFO";
	private static final String tableName_facadeinfo = "HD_STREETVIEW_FACADEINFO";
	private static final String tableName_symbolinfo = "HD_STREETVIEW_SYMBOLINFO";
	private static final String tableName_markerinfo = "HD_STREETVIEW_MARKERINFO";

	/**
	 * Column names spliced into SQL text; several pairs hold the same column name but are kept
	 * apart per table.
	 */
	private static final String XTag = "X";
	private static final String YTag = "Y";
	private static final String PtNum = "PtNum";
	private static final String BTag = "B";
	private static final String LTag = "L";
	private static final String ImageNameTag = "ImageName";
	private static final String MarkerID_markerinfo = "MarkerID";
	private static final String CenterXTag_markerinfo = "CenterX";
	private static final String CenterYTag_markerinfo = "CenterY";

	private static final String CenterXTag_facadeinfo = "CenterX";
	private static final String CenterYTag_facadeinfo = "CenterY";

	private static final String MarkerID_bjattrinfo = "MarkerID";
	private static final String MarkerID_wbattrinfo = "MarkerID";

	/**
	 * SegmentIDTag and Segment_IDTag both name the SegmentID column; the first is used against the
	 * image table and the second against the segment table.
	 */
	private static final String SegmentIDTag = "SegmentID";
	private static final String SegmentIndexTag = "SegmentIndex";
	private static final String Segment_IDTag = "SegmentID";
	private static final String RoadName = "RoadName";

	/**
	 * Link rows join two images; getImageInfoByLink matches either end of a link.
	 */
	private static final String SrcImageNameTag = "SrcImageName";
	private static final String DstImageNameTag = "DstImageName";

	/**
	 * 设置路径
	 */
	public static void setPath(String path)
	{
		// Must run before openSqlite; with the path still null, the string concatenation there
		// builds file names starting with "null/".
		mStrDataBasePath = path;
	}

	/**
	 * 打开sqlite数据库
	 */
	public static void openSqlite() throws Exception_TrueMap
	{
		// Each of the six blocks follows the same pattern: it runs only when the handle is unset
		// or closed, so repeated calls keep already-open databases. A missing file leaves the
		// handle null with no error, while a file that exists but fails to open sets null and
		// calls throwNotFindDB.
		if (HD_mSQLDB == null || HD_mSQLDB.isOpen() == false)
		{
			File dbFile = new File(mStrDataBasePath + "/" + HD_dbName);
			if (dbFile.exists())
			{
				try
				{
					// NO_LOCALIZED_COLLATORS opens the file without setting up the Android locale
					// collator.
					HD_mSQLDB = SQLiteDatabase.openDatabase(dbFile.getPath(),
							null,
							SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				} catch (Exception e)
				{
					HD_mSQLDB = null;
					Exception_TrueMap.throwNotFindDB();
				}
			} else
			{
				HD_mSQLDB = null;
			}
		}
		if (CONFIG_mSQLDB == null || CONFIG_mSQLDB.isOpen() == false)
		{
			File dbFile = new File(mStrDataBasePath + "/" + CONFIG_dbName);
			if (dbFile.exists())
			{
				try
				{
					CONFIG_mSQLDB = SQLiteDatabase.openDatabase(
							dbFile.getPath(),
							null,
							SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				} catch (Exception e)
				{
					CONFIG_mSQLDB = null;
					Exception_TrueMap.throwNotFindDB();
				}
			} else
			{
				CONFIG_mSQLDB = null;
			}
		}
		if (BJATTRINFO_mSQLDB == null || BJATTRINFO_mSQLDB.isOpen() == false)
		{
			File dbFile = new File(mStrDataBasePath + "/" + BJATTRINFO_dbName);
			if (dbFile.exists())
			{
				try
				{
					BJATTRINFO_mSQLDB = SQLiteDatabase.openDatabase(
							dbFile.getPath(),
							null,
							SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				} catch (Exception e)
				{
					BJATTRINFO_mSQLDB = null;
					Exception_TrueMap.throwNotFindDB();
				}
			} else
			{
				BJATTRINFO_mSQLDB = null;
			}
		}
		if (SYMBOL_mSQLDB == null || SYMBOL_mSQLDB.isOpen() == false)
		{
			File dbFile = new File(mStrDataBasePath + "/" + SYMBOL_dbName);
			if (dbFile.exists())
			{
				try
				{
					SYMBOL_mSQLDB = SQLiteDatabase.openDatabase(
							dbFile.getPath(),
							null,
							SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				} catch (Exception e)
				{
					SYMBOL_mSQLDB = null;
					Exception_TrueMap.throwNotFindDB();
				}
			} else
			{
				SYMBOL_mSQLDB = null;
			}
		}
		if (WBATTRINFO_mSQLDB == null || WBATTRINFO_mSQLDB.isOpen() == false)
		{
			File dbFile = new File(mStrDataBasePath + "/" + WBATTRINFO_dbName);
			if (dbFile.exists())
			{
				try
				{
					WBATTRINFO_mSQLDB = SQLiteDatabase.openDatabase(
							dbFile.getPath(),
							null,
							SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				} catch (Exception e)
				{
					WBATTRINFO_mSQLDB = null;
					Exception_TrueMap.throwNotFindDB();
				}
			} else
			{
				WBATTRINFO_mSQLDB = null;
			}
		}
		if (RangeImage_mSQLDB == null || RangeImage_mSQLDB.isOpen() == false)
		{
			File dbFile = new File(mStrDataBasePath + "/" + RangeImage_dbName);
			if (dbFile.exists())
			{
				try
				{
					RangeImage_mSQLDB = SQLiteDatabase.openDatabase(
							dbFile.getPath(),
							null,
							SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				} catch (Exception e)
				{
					RangeImage_mSQLDB = null;
					Exception_TrueMap.throwNotFindDB();
				}
			} else
			{
				RangeImage_mSQLDB = null;
			}
		}
	}

	/**
	 * 关闭sqlite数据库
	 */
	public static void closeSqlite() throws Exception_TrueMap
	{
		// Handles are closed but not reset to null, so hasDataBase still returns true after this
		// call, and openSqlite reopens them through its isOpen() check.
		if (HD_mSQLDB != null && HD_mSQLDB.isOpen())
			HD_mSQLDB.close();
		if (CONFIG_mSQLDB != null && CONFIG_mSQLDB.isOpen())
			CONFIG_mSQLDB.close();
		if (BJATTRINFO_mSQLDB != null && BJATTRINFO_mSQLDB.isOpen())
			BJATTRINFO_mSQLDB.close();
		if (SYMBOL_mSQLDB != null && SYMBOL_mSQLDB.isOpen())
			SYMBOL_mSQLDB.close();
		if (RangeImage_mSQLDB != null && RangeImage_mSQLDB.isOpen())
			RangeImage_mSQLDB.close();
		if (WBATTRINFO_mSQLDB != null && WBATTRINFO_mSQLDB.isOpen())
			WBATTRINFO_mSQLDB.close();
	}

	/**
	 * 根据影像ID得到Bitmap
	 * 
	 * @throws Exception_TrueMap
	 */
	public static Bitmap getBitmapByID(String imageID)
			throws Exception_TrueMap
	{
		// Returns null when the tile database is not open, when no tile has this ID, or when any
		// step throws.
		Bitmap bmpRet = null;
		try
		{
			if (HD_mSQLDB != null)
			{
				String sqlQuery = "select TileData from " + tableName_tileinfo
						+ " where TileID=?";
				Cursor cur = HD_mSQLDB
						.rawQuery(sqlQuery, new String[] { String.valueOf(imageID) });
				if (cur != null && cur.getCount() > 0)
				{
					if (cur.moveToFirst())
					{
						// Every matching row is decoded, and the last one wins; decodeByteArray
						// returns null for bytes it cannot decode.
						do
						{
							int Idx_TileData = cur.getColumnIndex("TileData");
							byte[] tileBytes = cur.getBlob(Idx_TileData);
							bmpRet = BitmapFactory.decodeByteArray(tileBytes, 0,
									tileBytes.length);
						} while (cur.moveToNext());
					}
				}
				if (cur != null)
					cur.close();
			}
		} catch (Exception e)
		{
			bmpRet = null;
		}
		return bmpRet;
	}

	/**
	 * 根据markerID得到相应的文本属性
	 */
	public static DB_WbattrInfo getWbattrinfoByMarkerID(String markerID)
			throws Exception_TrueMap
	{
		// When several rows share the marker ID, the loop keeps the last one.
		DB_WbattrInfo oneWBATTRINFO = null;
		try
		{
			if (WBATTRINFO_mSQLDB != null)
			{
				String sqlExe = "select * from " + tableName_wbattrinfo
						+ " where " + MarkerID_wbattrinfo + " = ?";
				Cursor cur = WBATTRINFO_mSQLDB
						.rawQuery(sqlExe, new String[] { String.valueOf(markerID) });
				if (cur != null && cur.getCount() > 0)
				{
					if (cur.moveToFirst())
					{
						do
						{
							oneWBATTRINFO = getWbattrinfoByCuror(cur);

						} while (cur.moveToNext());
					}
				}
				if (cur != null)
					cur.close();
			}
		} catch (Exception e)
		{
			Exception_TrueMap.throwStringAnlayErr();
			oneWBATTRINFO = null;
		}
		return oneWBATTRINFO;
	}

	/**
	 * 更新文本属性数据库
	 */
	public static boolean updateWbattrinfo(String markerID, String key,
			String value) throws Exception_TrueMap
	{
		boolean isDelete = false;
		try
		{
			if (WBATTRINFO_mSQLDB != null)
			{
				// The key becomes the column name by string concatenation, so it must be an
				// existing column of the text-attribute table. The value and marker ID are bound
				// parameters.
				String sqlExe = "update " + tableName_wbattrinfo + " set "
						+ key + "=? where " + MarkerID_wbattrinfo
						+ " = ?";
				WBATTRINFO_mSQLDB.execSQL(sqlExe, new Object[] {
						String.valueOf(value), String.valueOf(markerID) });
				// True means the statement ran, not that a row changed; an unknown marker ID still
				// returns true.
				isDelete = true;
			}
		} catch (Exception e)
		{
			isDelete = false;
			Exception_TrueMap.throwStringAnlayErr();
		}
		return isDelete;
	}

	/**
	 * Maps the row the cursor currently points at, so the caller must have positioned it with
	 * moveToFirst or moveToNext.
	 */
	private static DB_WbattrInfo getWbattrinfoByCuror(Cursor cur)
	{
		DB_WbattrInfo oneWBATTRINFO = Util_Reflect.fromDBObject(
				DB_WbattrInfo.class, cur);
		return oneWBATTRINFO;
	}

	/**
	 * 根据坐标得到附近的地图符号
	 * 
	 * @throws Exception_TrueMap
	 */
	public static List<DB_MarkerInfo> getNearMarker(float x, float y,
			float distance) throws Exception_TrueMap
	{
		// Returns null when either required database is unset, when no marker lies in the window,
		// or on any exception. It never returns an empty list.
		List<DB_MarkerInfo> markerInDbs = null;
		Cursor cur = null;
		try
		{
			// Marker rows come from the CONFIG database, but the background-attribute database
			// must also be open or nothing is queried.
			if (CONFIG_mSQLDB != null && BJATTRINFO_mSQLDB != null)
			{
				String sqlExe = "select * from " + tableName_markerinfo
						+ " where " + CenterXTag_markerinfo
						+ " between ? and ? " + " and " + CenterYTag_markerinfo
						+ " between ? and ? ";
				String[] selectionArgs = new String[4];
				// The window is a square, not a circle. For x=100, y=50 and distance=10, rows with
				// CenterX in [90,110] and CenterY in [40,60] match, corners included.
				selectionArgs[0] = String.valueOf(x - distance);
				selectionArgs[1] = String.valueOf(x + distance);
				selectionArgs[2] = String.valueOf(y - distance);
				selectionArgs[3] = String.valueOf(y + distance);
				cur = CONFIG_mSQLDB.rawQuery(sqlExe, selectionArgs);
			}
			if (cur != null && cur.getCount() > 0)
			{
				markerInDbs = new ArrayList<DB_MarkerInfo>();
				if (cur.moveToFirst())
				{
					do
					{
						DB_MarkerInfo oneMarkerInDb = getMarkerInDbByCuror(cur);
						markerInDbs.add(oneMarkerInDb);
					} while (cur.moveToNext());
				}
			}
		} catch (Exception e)
		{
			markerInDbs = null;
		} finally
		{
			// The finally block closes the cursor even when mapping a row throws.
			if (cur != null)
				cur.close();
		}
		return markerInDbs;
	}

	/**
	 * 根据标识ID得到相应的地图符号
	 */
	public static DB_MarkerInfo getMarkerByID(String markerID)
			throws Exception_TrueMap
	{
		DB_MarkerInfo markerInDb = null;
		try
		{
			// As in getNearMarker, the background-attribute database must be open even though only
			// CONFIG is read. The last matching row is returned.
			if (CONFIG_mSQLDB != null && BJATTRINFO_mSQLDB != null)
			{
				String sqlExe = "select * from " + tableName_markerinfo
						+ " where " + MarkerID_markerinfo + " = ?";
				Cursor cur = CONFIG_mSQLDB.rawQuery(sqlExe,
						new String[] { String.valueOf(markerID) });
				if (cur != null && cur.getCount() > 0)
				{
					if (cur.moveToFirst())
					{
						do
						{
							markerInDb = getMarkerInDbByCuror(cur);

						} while (cur.moveToNext());

					}
				}
				if (cur != null)
					cur.close();
			}
		} catch (Exception e)
		{
			Exception_TrueMap.throwStringAnlayErr();
			markerInDb = null;
		}
		return markerInDb;
	}

	/**
	 * 删除数据库中相应的标识记录
	 */
	public static boolean deleteMarker(String markerID)
			throws Exception_TrueMap
	{
		boolean isdelete = false;
		try
		{
			if (CONFIG_mSQLDB != null && BJATTRINFO_mSQLDB != null)
			{
				String sqlExe = "delete from " + tableName_markerinfo
						+ " where " + MarkerID_markerinfo + " = ?";
				// Reports true once the delete runs, whether or not a row had this ID.
				CONFIG_mSQLDB.execSQL(sqlExe,
						new Object[] { String.valueOf(markerID) });
				isdelete = true;
			}
		} catch (Exception e)
		{
			isdelete = false;
			Exception_TrueMap.throwStringAnlayErr();
		}
		return isdelete;
	}

	private static DB_MarkerInfo getMarkerInDbByCuror(Cursor cur)
	{
		DB_MarkerInfo oneMarkerInDb = Util_Reflect.fromDBObject(
				DB_MarkerInfo.class, cur);
		return oneMarkerInDb;
	}

	/**
	 * 得到所有的地图符号
	 * 
	 * @throws Exception_TrueMap
	 */
	public static List<DB_MarkerSymbol> getAllSymbol()
			throws Exception_TrueMap
	{
		// Stays null when the symbol database is unset or the table is empty.
		List<DB_MarkerSymbol> markerSymbols = null;
		try
		{
			if (SYMBOL_mSQLDB != null)
			{
				String sqlExe = "select * from " + tableName_symbolinfo;
				Cursor cur = SYMBOL_mSQLDB.rawQuery(sqlExe, null);
				if (cur != null && cur.getCount() > 0)
				{
					markerSymbols = new ArrayList<DB_MarkerSymbol>();
					if (cur.moveToFirst())
					{
						do
						{
							DB_MarkerSymbol oneMarkerSymbol = getSymbolByCuror(cur);
							// Symbols without stored image data get it from the classpath resource
							// "/symbol/<name>.png". If that resource is missing, the symbol is
							// added without image data.
							if (oneMarkerSymbol != null
									&& oneMarkerSymbol.getFileData() == null)
							{
								Class c = DB_MarkerSymbol.class;
								String fileName = oneMarkerSymbol.getName();
								Bitmap symdata = BitmapFactory
										.decodeStream(c
												.getResourceAsStream("/symbol/"
														+ fileName + ".png"));
								if (symdata != null)
									oneMarkerSymbol.setFileData(symdata);
								markerSymbols.add(oneMarkerSymbol);
							}
						} while (cur.moveToNext());
					}
				}
				if (cur != null)
					cur.close();
			}
		} catch (Exception e)
		{
			Exception_TrueMap.throwStringAnlayErr();
			markerSymbols = null;
		}
		return markerSymbols;
	}

	/**
	 * Linear search that returns the first symbol whose ID equals symbolID, or null. The list must
	 * not be null, and each symbol must have a non-null ID, since equals is called on it.
	 */
	public static DB_MarkerSymbol getMarkerSymbolByID(String symbolID,
			List<DB_MarkerSymbol> markerSymbols)
	{
		DB_MarkerSymbol returnMarkerSymbol = null;
		for (int i = 0; i < markerSymbols.size(); i++)
		{
			DB_MarkerSymbol oneMarkerSymbol = markerSymbols.get(i);
			if (oneMarkerSymbol.getSymbolID().equals(symbolID))
			{
				returnMarkerSymbol = oneMarkerSymbol;
				break;
			}
		}
		return returnMarkerSymbol;
	}

	private static DB_MarkerSymbol getSymbolByCuror(Cursor cur)
	{
		DB_MarkerSymbol oneMarkerSymbol = Util_Reflect.fromDBObject(
				DB_MarkerSymbol.class, cur);
		return oneMarkerSymbol;
	}

	/**
	 * 根据影像ID得到相应影像的所有属性
	 * 
	 * @throws Exception_TrueMap
	 */
	public static DB_ImageInfo getImageInfoByID(String imageID)
			throws Exception_TrueMap
	{
		// Reads only the first row for the image name. Exceptions are swallowed, so a failed query
		// and a missing image both give null.
		DB_ImageInfo oneImageInfo = null;
		try
		{
			if (CONFIG_mSQLDB != null)
			{
				String sqlQuery = "select * from " + tableName_imageinfo
						+ " where " + ImageNameTag + " =?";
				Cursor cur = CONFIG_mSQLDB.rawQuery(sqlQuery,
						new String[] { String.valueOf(imageID) });
				if (cur != null && cur.getCount() > 0)
				{
					if (cur.moveToFirst())
					{
						oneImageInfo = getImageInfoByCuror(cur);
					}
				}
				if (cur != null)
					cur.close();
			}
		} catch (Exception e)
		{
		}
		return oneImageInfo;
	}

	/**
	 * 得到所有的影像信息 获取所有路径的所有影像
	 * 
	 * @throws Exception_TrueMap
	 */
	public static List<DB_ImageInfo> getAllImageInfos()
			throws Exception_TrueMap
	{
		// Unlike the other list queries, this starts as an empty list, so an unset database gives
		// an empty list and only an exception gives null.
		List<DB_ImageInfo> imageInfos = new ArrayList<DB_ImageInfo>();
		try
		{
			if (CONFIG_mSQLDB != null)
			{
				// Keeps only images placed on a segment: SegmentID must be non-null and not -1.
				String sqlQuery = "select * from " + tableName_imageinfo
						+ " where " + SegmentIDTag
						+ "!=-1 and SegmentID NOTNULL" ;
				Cursor cur = CONFIG_mSQLDB.rawQuery(sqlQuery, null);
				if (cur != null && cur.getCount() > 0)
				{
					if (cur.moveToFirst())
					{
						do
						{
							DB_ImageInfo oneImageInfo = getImageInfoByCuror(cur);
							imageInfos.add(oneImageInfo);
						} while (cur.moveToNext());
					}
				}
				if (cur != null)
					cur.close();
			}
		} catch (Exception e)
		{
			imageInfos = null;
		}
		return imageInfos;
	}

	/**
	 * 得到指定经纬度附近最近的影像
	 * 
	 * @throws Exception_TrueMap
	 */
	public static DB_ImageInfo getImageInfoByLonLat(double lon,
			double lat, double distance) throws Exception_TrueMap
	{
		DB_ImageInfo returnImageInfo = null;
		try
		{
			if (CONFIG_mSQLDB != null)
			{
				// Starts at the largest float so the first candidate always becomes the current
				// nearest; the strict comparison below keeps the earliest row on a tie.
				double dis = Float.MAX_VALUE;
				String sqlExe = "select * from " + tableName_imageinfo
						+ " where " + LTag + " between ? and ? "
						+ " and " + BTag + " between ? and ? ";
				String[] selectionArgs = new String[4];
				// The distance is divided by getThousandMillion (111000) to get the half-width in
				// L/B units. For example, distance=222 gives a window of lon±0.002 and lat±0.002.
				selectionArgs[0] = String
						.valueOf(lon - distance / getThousandMillion());
				selectionArgs[1] = String
						.valueOf(distance / getThousandMillion() + lon);
				selectionArgs[2] = String
						.valueOf(lat - distance / getThousandMillion());
				selectionArgs[3] = String
						.valueOf(distance / getThousandMillion() + lat);
				Cursor cur = CONFIG_mSQLDB
						.rawQuery(sqlExe, selectionArgs);
				if (cur != null && cur.getCount() > 0)
				{
					if (cur.moveToFirst())
					{
						do
						{
							DB_ImageInfo oneImageInfo = getImageInfoByCuror(cur);
							double onex = oneImageInfo.getL();
							double oney = oneImageInfo.getB();
							// Candidates are ranked by plain Euclidean distance on the raw L and B
							// values, with no further scaling.
							double oneDis = Math.sqrt((onex - lon)
									* (onex - lon) + (oney - lat)
									* (oney - lat));
							if (oneDis < dis)
							{
								dis = oneDis;
								returnImageInfo = oneImageInfo;
							}
						} while (cur.moveToNext());
					}
				}
				if (cur != null)
					cur.close();
			}
		} catch (Exception e)
		{
			returnImageInfo = null;
		}
		return returnImageInfo;
	}

	/**
	 * Builds "111", appends "0" three times to get "111000", and parses it, so the result is
	 * always 111000.
	 */
	private static long getThousandMillion()
	{
		long ran = 1;
		String aaa = "111";
		for (int j = 0; j < 3; j++)
		{
			aaa += "0";
		}
		ran = Long.parseLong(aaa);
		return ran;
	}

	/**
	 * 根据当前的影像点信息，得到该影像前后的影像点信息
	 * 
	 * @throws Exception_TrueMap
	 */
	public static List<DB_ImageInfo> getJoinImageInfo(
			DB_ImageInfo curImageInfo) throws Exception_TrueMap
	{
		// Stays null unless the segment row for curImageInfo's SegmentID exists. Without that row,
		// every path below returns null, either directly or through the catch blocks.
		List<DB_ImageInfo> oneImageInfos = null;
		if (CONFIG_mSQLDB != null)
		{
			// curImageInfo must not be null; its segment ID and index decide which branch runs.
			String segmentID = curImageInfo.getSegmentID();
			int curSegmentIndex = curImageInfo.getSegmentIndex();
			int beforeSegmentIndex = curSegmentIndex - 1;
			int afterSegmentIndex = curSegmentIndex + 1;
			// This local shadows the PtNum column-name constant; it holds the segment's point
			// count, or 0 when the segment row is missing.
			int PtNum = 0;
			// 先获取相应路段的总节点数 根据segmentID
			String sqlQuery1 = "select * from " + tableName_segment
					+ " where " + Segment_IDTag + " = '" + segmentID
					+ "'";
			Cursor cur1 = CONFIG_mSQLDB
					.rawQuery(sqlQuery1, null);
			if (cur1 != null && cur1.getCount() > 0)
			{
				oneImageInfos = new ArrayList<DB_ImageInfo>();
				if (cur1.moveToFirst())
				{
					PtNum = cur1.getInt(cur1.getColumnIndex("PtNum"));
				}
			}
			// Endpoints need cross-segment neighbours; interior points only need index±1. With
			// PtNum=1, index 0 matches both conditions and the start-node branch runs.
			if (curSegmentIndex == 0 || curSegmentIndex == PtNum - 1)
			{
				try
				{
					// For the first point, neighbours are the first image (index 0) of other
					// segments that start at this node, the last image of segments that end at it,
					// and image 1 of this segment.
					if (curSegmentIndex == 0)
					{
						// 不是结束节点
						String startNode = cur1.getString(cur1
								.getColumnIndex("StartNodeID"));
						// Excludes the current segment and rows whose StartNodeID is empty, so
						// unset nodes do not join unrelated segments.
						String sqlQuery3 = "select " + Segment_IDTag
								+ ",PtNum from " + tableName_segment
								+ " where StartNodeID = '" + startNode
								+ "' and " + Segment_IDTag + " != '"
								+ segmentID + "' and " + "StartNodeID"
								+ " != '"
								+ "'";
						Cursor cur3 = CONFIG_mSQLDB.rawQuery(
								sqlQuery3, null);
						if (cur3 != null && cur3.getCount() > 0)
						{
							if (cur3.moveToFirst())
							{
								do
								{
									String nextSegmentID = cur3.getString(cur3
											.getColumnIndex(Segment_IDTag));
									String sqlQuery4 = "select * from "
											+ tableName_imageinfo + " where "
											+ SegmentIDTag + " = '"
											+ nextSegmentID + "' and "
											+ SegmentIndexTag + " = 0";
									Cursor cur4 = CONFIG_mSQLDB.rawQuery(
											sqlQuery4, null);
									if (cur4 != null && cur4.getCount() > 0)
									{
										if (cur4.moveToFirst())
										{
											do
											{
												DB_ImageInfo oneImageInfo = getImageInfoByCuror(cur4);
												if (oneImageInfo.getSegmentIndex() != -1)
													oneImageInfos
															.add(oneImageInfo);
											} while (cur4.moveToNext());
										}
									}
									if (cur4 != null)
										cur4.close();
								} while (cur3.moveToNext());
							}
						}
						if (cur3 != null)
							cur3.close();

						String sqlQuery5 = "select " + Segment_IDTag
								+ ",PtNum from " + tableName_segment
								+ " where EndNodeID = '" + startNode + "'"
								+ " and " + Segment_IDTag + " != '"
								+ segmentID + "' and " + "EndNodeID"
								+ " != '"
								+ "'";
						Cursor cur5 = CONFIG_mSQLDB.rawQuery(
								sqlQuery5, null);
						if (cur5 != null && cur5.getCount() > 0)
						{
							if (cur5.moveToFirst())
							{
								do
								{
									String nextSegmentID = cur5.getString(cur5
											.getColumnIndex(Segment_IDTag));
									// PtNum of the joined segment gives its last index: a segment
									// with PtNum=6 contributes its image at SegmentIndex 5.
									int nextPtNum = cur5.getInt(cur5
											.getColumnIndex("PtNum"));
									String sqlQuery6 = "select * from "
											+ tableName_imageinfo + " where "
											+ SegmentIDTag + " = '"
											+ nextSegmentID + "'" + " and "
											+ SegmentIndexTag + " = '"
											+ (nextPtNum - 1) + "'";
									Cursor cur6 = CONFIG_mSQLDB.rawQuery(
											sqlQuery6, null);
									if (cur6 != null && cur6.getCount() > 0)
									{
										if (cur6.moveToFirst())
										{
											do
											{
												DB_ImageInfo oneImageInfo = getImageInfoByCuror(cur6);
												if (oneImageInfo.getSegmentIndex() != -1)
													oneImageInfos
															.add(oneImageInfo);
											} while (cur6.moveToNext());
										}
									}
									if (cur6 != null)
										cur6.close();
								} while (cur5.moveToNext());
							}
						}
						if (cur5 != null)
							cur5.close();
						// A segment with one point, or an unknown count, has no second point to
						// add.
						if (PtNum == 1 || PtNum <= 0)
						{
							// 结束获取节点
						} else
						{
							// 获取该路段中的第二个节点
							String sqlQuery7 = "select * from "
									+ tableName_imageinfo + " where "
									+ SegmentIDTag + " ='" + segmentID
									+ "' and " + SegmentIndexTag + "=" + 1;
							Cursor cur7 = CONFIG_mSQLDB.rawQuery(
									sqlQuery7, null);
							if (cur7 != null && cur7.getCount() > 0)
							{
								if (cur7.moveToFirst())
								{
									DB_ImageInfo oneImageInfo = getImageInfoByCuror(cur7);
									if (oneImageInfo.getSegmentIndex() != -1)
										oneImageInfos.add(oneImageInfo);
								}
							}
							if (cur7 != null)
								cur7.close();
						}
					} else if (curSegmentIndex == PtNum - 1)
					{
						// 是结束节点
						String endNode = cur1.getString(cur1
								.getColumnIndex("EndNodeID"));
						String sqlQuery3 = "select " + Segment_IDTag
								+ ",PtNum from " + tableName_segment
								+ " where StartNodeID = '" + endNode
								+ "' and " + Segment_IDTag + " != '"
								+ segmentID + "' and " + Segment_IDTag
								+ " != -1 and " + "StartNodeID"
								+ " != '"
								+ "'";
						Cursor cur3 = CONFIG_mSQLDB.rawQuery(
								sqlQuery3, null);
						if (cur3 != null && cur3.getCount() > 0)
						{
							if (cur3.moveToFirst())
							{
								do
								{
									String nextSegmentID = cur3.getString(cur3
											.getColumnIndex(Segment_IDTag));
									String sqlQuery4 = "select * from "
											+ tableName_imageinfo + " where "
											+ SegmentIDTag + " = '"
											+ nextSegmentID + "' and "
											+ SegmentIndexTag + " = 0";
									Cursor cur4 = CONFIG_mSQLDB.rawQuery(
											sqlQuery4, null);
									if (cur4 != null && cur4.getCount() > 0)
									{
										if (cur4.moveToFirst())
										{
											do
											{
												DB_ImageInfo oneImageInfo = getImageInfoByCuror(cur4);
												if (oneImageInfo.getSegmentIndex() != -1)
													oneImageInfos
															.add(oneImageInfo);
											} while (cur4.moveToNext());
										}
									}
									if (cur4 != null)
										cur4.close();
								} while (cur3.moveToNext());
							}
						}
						if (cur3 != null)
							cur3.close();
						// 不是起始节点

						String sqlQuery5 = "select " + Segment_IDTag
								+ ",PtNum from " + tableName_segment
								+ " where EndNodeID = '" + endNode + "'"
								+ " and " + Segment_IDTag + " != '"
								+ segmentID + "'" + " and " + Segment_IDTag
								+ " != -1 and " + "EndNodeID" + " != '"
								+ "'";
						Cursor cur5 = CONFIG_mSQLDB.rawQuery(
								sqlQuery5, null);
						if (cur5 != null && cur5.getCount() > 0)
						{
							if (cur5.moveToFirst())
							{
								do
								{
									String nextSegmentID = cur5.getString(cur5
											.getColumnIndex(Segment_IDTag));
									int nextPtNum = cur5.getInt(cur5
											.getColumnIndex("PtNum"));
									String sqlQuery6 = "select * from "
											+ tableName_imageinfo + " where "
											+ SegmentIDTag + " = '"
											+ nextSegmentID + "'" + " and "
											+ SegmentIndexTag + " = '"
											+ (nextPtNum - 1) + "'";
									Cursor cur6 = CONFIG_mSQLDB.rawQuery(
											sqlQuery6, null);
									if (cur6 != null && cur6.getCount() > 0)
									{
										if (cur6.moveToFirst())
										{
											do
											{
												DB_ImageInfo oneImageInfo = getImageInfoByCuror(cur6);
												if (oneImageInfo.getSegmentIndex() != -1)
													oneImageInfos
															.add(oneImageInfo);
											} while (cur6.moveToNext());
										}
									}
									if (cur6 != null)
										cur6.close();
								} while (cur5.moveToNext());
							}
						}
						if (cur5 != null)
							cur5.close();
						if (PtNum == 1 || PtNum <= 0)
						{
							// 结束获取节点
						} else
						{
							// 获取该路段中的倒数第二个节点
							String sqlQuery7 = "select * from "
									+ tableName_imageinfo + " where "
									+ SegmentIDTag + " ='" + segmentID
									+ "' and " + SegmentIndexTag + "= "
									+ (PtNum - 2);
							Cursor cur7 = CONFIG_mSQLDB.rawQuery(
									sqlQuery7, null);
							if (cur7 != null && cur7.getCount() > 0)
							{
								if (cur7.moveToFirst())
								{
									DB_ImageInfo oneImageInfo = getImageInfoByCuror(cur7);
									if (oneImageInfo.getSegmentIndex() != -1)
										oneImageInfos.add(oneImageInfo);
								}
							}
							if (cur7 != null)
								cur7.close();
						}
					}
				} catch (Exception e)
				{
					oneImageInfos = null;
				}
			} else
			{
				try
				{
					// Interior case: for index 3, images 2 and 4 of the same segment are fetched,
					// in whatever order SQLite returns them.
					String sqlQuery2 = "select * from "
							+ tableName_imageinfo + " where "
							+ SegmentIDTag + " ='" + segmentID
							+ "' and (" + SegmentIndexTag + "="
							+ beforeSegmentIndex + " or "
							+ SegmentIndexTag + "=" + afterSegmentIndex
							+ ")";
					Cursor cur2 = CONFIG_mSQLDB.rawQuery(
							sqlQuery2, null);
					if (cur2 != null && cur2.getCount() > 0)
					{
						if (cur2.moveToFirst())
						{
							do
							{
								DB_ImageInfo oneImageInfo = getImageInfoByCuror(cur2);
								// oneImageInfos was created only if the segment row existed. If it
								// is null here, the add throws and the catch returns null.
								if (oneImageInfo.getSegmentIndex() != -1)
									oneImageInfos.add(oneImageInfo);
							} while (cur2.moveToNext());
						}
					}
					if (cur2 != null)
						cur2.close();
				} catch (Exception e)
				{
					oneImageInfos = null;
				}
			}
			// cur1 is closed only after both branches, because the endpoint branches still read
			// node IDs from it.
			if (cur1 != null)
				cur1.close();
		}
		return oneImageInfos;
	}

	/**
	 * 根据imageID得到对应的路段名
	 */
	public static String getRoadNameByID(String imageID)
	{
		// Returns null when the image is unknown, its SegmentID is null, or the segment has no
		// non-empty RoadName. No exception is caught here.
		String roadName = null;
		if (CONFIG_mSQLDB != null)
		{
			String sql = "select " + SegmentIDTag + " from "
					+ tableName_imageinfo + " where " + ImageNameTag
					+ " = ?";
			Cursor cur = CONFIG_mSQLDB.rawQuery(sql,
					new String[] { String.valueOf(imageID) });
			if (cur != null && cur.getCount() > 0)
			{
				if (cur.moveToFirst())
				{
					String segmentID = cur.getString(cur
							.getColumnIndex(SegmentIDTag));
					if (segmentID != null)
					{
						// Rows with an empty road name are skipped, and the first remaining row
						// supplies the name.
						String sql2 = "select " + RoadName + " from "
								+ tableName_segment + " where "
								+ Segment_IDTag + " = '" + segmentID
								+ "' and " + RoadName + " != ''";
						Cursor cur2 = CONFIG_mSQLDB.rawQuery(
								sql2, null);
						if (cur2 != null && cur2.getCount() > 0)
						{
							if (cur2.moveToFirst())
							{
								roadName = cur2.getString(cur2
										.getColumnIndex(RoadName));
							}
						}
						if (cur2 != null)
							cur2.close();
					}
				}
			}
			if (cur != null)
				cur.close();
		}
		return roadName;
	}

	/**
	 * 根据坐标得到其最近点影像
	 * 
	 * @throws Exception_TrueMap
	 */
	public static DB_ImageInfo getImageInfoByXY(double x, double y,
			double distance) throws Exception_TrueMap
	{
		DB_ImageInfo returnImageInfo = null;
		try
		{
			if (CONFIG_mSQLDB != null)
			{
				// Same nearest search as getImageInfoByLonLat, but on X/Y with the distance used
				// as-is. Images with SegmentIndex -1 are excluded. For x=0, y=0 and distance=5, a
				// row at (3,4) has distance 5 and is in the window.
				double dis = Float.MAX_VALUE;
				String sqlExe = "select * from " + tableName_imageinfo
						+ " where " + XTag + " between ? and ? "
						+ " and " + YTag + " between ? and ? "
						+ " and SegmentIndex != -1";
				String[] selectionArgs = new String[4];
				selectionArgs[0] = String.valueOf(x - distance);
				selectionArgs[1] = String.valueOf(x + distance);
				selectionArgs[2] = String.valueOf(y - distance);
				selectionArgs[3] = String.valueOf(y + distance);
				Cursor cur = CONFIG_mSQLDB
						.rawQuery(sqlExe, selectionArgs);
				if (cur != null && cur.getCount() > 0)
				{
					if (cur.moveToFirst())
					{
						do
						{
							DB_ImageInfo oneImageInfo = getImageInfoByCuror(cur);
							double onex = oneImageInfo.getX();
							double oney = oneImageInfo.getY();
							double oneDis = Math.sqrt((onex - x)
									* (onex - x) + (oney - y)
									* (oney - y));
							if (oneDis < dis)
							{
								dis = oneDis;
								returnImageInfo = oneImageInfo;
							}
						} while (cur.moveToNext());
					}
				}
				if (cur != null)
					cur.close();
			}
		} catch (Exception e)
		{
			returnImageInfo = null;
		}
		return returnImageInfo;
	}

	private static DB_ImageInfo getImageInfoByCuror(Cursor cur)
	{
		DB_ImageInfo db_ImageInfo = Util_Reflect.fromDBObject(
				DB_ImageInfo.class, cur);
		return db_ImageInfo;
	}

	/**
	 * 根据标识ID得到相应的背景属性
	 */
	public static DB_BjattrInfo getBjattinfoByMarkerID(String markerID)
			throws Exception_TrueMap
	{
		// When several rows share the marker ID, the loop keeps the last one.
		DB_BjattrInfo oneBJATTRINFO = null;
		try
		{
			if (BJATTRINFO_mSQLDB != null)
			{
				String sqlExe = "select * from " + tableName_bjattrinfo
						+ " where " + MarkerID_bjattrinfo + " = ?";
				Cursor cur = BJATTRINFO_mSQLDB.rawQuery(sqlExe,
						new String[] { String.valueOf(markerID) });
				if (cur != null && cur.getCount() > 0)
				{
					if (cur.moveToFirst())
					{
						do
						{
							oneBJATTRINFO = getBjattinfoByCuror(cur);

						} while (cur.moveToNext());
					}
				}
				if (cur != null)
					cur.close();
			}
		} catch (Exception e)
		{
			Exception_TrueMap.throwStringAnlayErr();
			oneBJATTRINFO = null;
		}
		return oneBJATTRINFO;
	}

	/**
	 * 更新背景属性数据库
	 */
	public static boolean updateBjattinfo(String markerID, String key,
			String value) throws Exception_TrueMap
	{
		boolean isDelete = false;
		try
		{
			if (BJATTRINFO_mSQLDB != null)
			{
				// As in updateWbattrinfo, the key is spliced in as a column name and only the
				// value and marker ID are bound. True means the statement ran.
				String sqlExe = "update " + tableName_bjattrinfo + " set "
						+ key + "=? where " + MarkerID_bjattrinfo
						+ " = ?";
				BJATTRINFO_mSQLDB.execSQL(sqlExe, new Object[] {
						String.valueOf(value), String.valueOf(markerID) });
				isDelete = true;
			}
		} catch (Exception e)
		{
			isDelete = false;
			Exception_TrueMap.throwStringAnlayErr();
		}
		return isDelete;
	}

	private static DB_BjattrInfo getBjattinfoByCuror(Cursor cur)
	{
		DB_BjattrInfo oneMarkerInDb = Util_Reflect.fromDBObject(
				DB_BjattrInfo.class, cur);
		return oneMarkerInDb;
	}

	/**
	 * 根据链接关系得到目标影像
	 */
	public static List<DB_ImageInfo> getImageInfoByLink(String imageStr)
			throws Exception_TrueMap
	{
		// Null when the database is unset, the image has no links, or an exception occurs.
		List<DB_ImageInfo> imageInfoes = null;
		try
		{
			if (CONFIG_mSQLDB != null)
			{
				String sqlExe = "select * from " + tableName_link
						+ " where " + SrcImageNameTag + " = ?"
						+ " or " + DstImageNameTag + " = ?";
				Cursor cur = CONFIG_mSQLDB.rawQuery(sqlExe, new String[] {
						String.valueOf(imageStr), String.valueOf(imageStr) });
				if (cur != null && cur.getCount() > 0)
				{
					imageInfoes = new ArrayList<DB_ImageInfo>();
					if (cur.moveToFirst())
					{
						do
						{
							DB_Link oneLink = getLinkByCuror(cur);
							String srcImageName = oneLink.getSrcImageName();
							String dstImageName = oneLink.getDstImageName();
							// Picks the far end of each link. A link from the image to itself
							// matches the first test and adds the image itself.
							if (srcImageName.equals(imageStr))
							{
								// getImageInfoByID returns null for a name missing from the image
								// table, so the list can contain null entries.
								DB_ImageInfo oneImageInfo = getImageInfoByID(dstImageName);
								imageInfoes.add(oneImageInfo);
							} else if (dstImageName.equals(imageStr))
							{
								DB_ImageInfo oneImageInfo = getImageInfoByID(srcImageName);
								imageInfoes.add(oneImageInfo);
							}

						} while (cur.moveToNext());

					}
				}
				if (cur != null)
					cur.close();
			}
		} catch (Exception e)
		{
			Exception_TrueMap.throwStringAnlayErr();
			imageInfoes = null;
		}
		return imageInfoes;
	}

	private static DB_Link getLinkByCuror(Cursor cur)
	{
		DB_Link oneHD_STREETVIEW_LINK = Util_Reflect.fromDBObject(
				DB_Link.class, cur);
		return oneHD_STREETVIEW_LINK;
	}

	/**
	 * 获取附近的立面
	 */
	public static List<DB_FacadeInfo> getNearFacadeInfo(float x, float y,
			float distance) throws Exception_TrueMap
	{
		// Square-window filter on facade centres with no distance ranking. Null rather than empty
		// when nothing is inside.
		List<DB_FacadeInfo> facadeInfos = null;
		try
		{
			if (CONFIG_mSQLDB != null)
			{
				String sqlExe = "select * from " + tableName_facadeinfo
						+ " where (" + CenterXTag_facadeinfo
						+ " between ? and ? ) and ( " + CenterYTag_facadeinfo
						+ " between ? and ? )";
				String[] selectionArgs = new String[4];
				selectionArgs[0] = String.valueOf(x - distance);
				selectionArgs[1] = String.valueOf(x + distance);
				selectionArgs[2] = String.valueOf(y - distance);
				selectionArgs[3] = String.valueOf(y + distance);
				Cursor cur = CONFIG_mSQLDB.rawQuery(sqlExe, selectionArgs);
				if (cur != null && cur.getCount() > 0)
				{
					facadeInfos = new ArrayList<DB_FacadeInfo>();
					if (cur.moveToFirst())
					{
						do
						{
							DB_FacadeInfo oneFacadeInfo = getFacadeInfoByCuror(cur);
							facadeInfos.add(oneFacadeInfo);
						} while (cur.moveToNext());
					}
				}
				if (cur != null)
					cur.close();

			}
		} catch (Exception e)
		{
			Exception_TrueMap.throwStringAnlayErr();
			facadeInfos = null;
		}
		return facadeInfos;
	}

	private static DB_FacadeInfo getFacadeInfoByCuror(Cursor cur)
	{
		DB_FacadeInfo oneFacadeInfo = Util_Reflect.fromDBObject(
				DB_FacadeInfo.class, cur);
		return oneFacadeInfo;
	}

	/**
	 * Reports only that the tile handle was set. closeSqlite does not clear it, so this stays true
	 * after closing.
	 */
	public static boolean hasDataBase()
	{
		// 判断是否有影像切片数据库
		return HD_mSQLDB != null;
	}

	public static String getStartPoint()
	{
		String startPoint = null;
		if (HD_mSQLDB != null)
		{
			// Reads an arbitrary single tile row; no ORDER BY is given, so which row comes back is
			// up to SQLite.
			String sql = "select TileID from HD_STREETVIEW_TILEINFO limit 1";
			Cursor cur = HD_mSQLDB.rawQuery(sql, null);
			if (cur != null && cur.getCount() == 1)
			{
				if (cur.moveToFirst())
				{
					String result = cur.getString(cur.getColumnIndex("TileID"));
					// 去掉切片ID末尾10位得到起始点
					result = result.substring(0, result.length() - 10);
					startPoint = result;
				}
			}
			if (cur != null)
				cur.close();
		}
		return startPoint;
	}

	/**
	 * 判断坐标附近是否有影像
	 */
	public static boolean hasInfoByXY(double x, double y, double distance)
	{
		// Uses the same window and SegmentIndex filter as getImageInfoByXY, so it returns true
		// exactly when that method would have a candidate. Any exception gives false.
		boolean result = false;
		try
		{
			if (CONFIG_mSQLDB != null)
			{
				String sqlExe = "select * from " + tableName_imageinfo
						+ " where " + XTag + " between ? and ? "
						+ " and " + YTag + " between ? and ? "
						+ " and SegmentIndex != -1";
				String[] selectionArgs = new String[4];
				selectionArgs[0] = String.valueOf(x - distance);
				selectionArgs[1] = String.valueOf(x + distance);
				selectionArgs[2] = String.valueOf(y - distance);
				selectionArgs[3] = String.valueOf(y + distance);
				Cursor cur = CONFIG_mSQLDB.rawQuery(sqlExe, selectionArgs);
				if (cur != null && cur.getCount() > 0)
				{
					result = true;
				}
				if (cur != null)
					cur.close();
			}
		} catch (Exception e)
		{
		}
		return result;
	}

}
