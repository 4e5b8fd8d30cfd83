/*
 * Stores tile image bytes in a SQLite cache table keyed by TileID and decodes them back into
 * bitmaps, all through static state that every instance shares. The constructor replaces the
 * shared helper, and openDataBase must run after it before any insert, query or delete. Until then
 * those calls return false, null or -1 instead of touching the database. closeDataBase closes and
 * nulls both the handle and the helper, so a new instance must be constructed before the database
 * can be opened again.
 */
package com.cyvidor.street.tools;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Util_BitmapCache_DataBase
{
    private static Util_SQLHelper sqlHelper              = null;

    private static SQLiteDatabase mReadDatabase          = null;
    
    private static Context        mContext               = null;

    public Util_BitmapCache_DataBase(Context context, String databasePath)
    {
        mContext = context;
        
        sqlHelper = new Util_SQLHelper(mContext, Util_DataBaseInfo.DATABASE_NAME,
                null, Util_DataBaseInfo.VERSION, databasePath);
    }

    /**
     * 设置访问数据库方式, 且只可执行一次就够
     */
    public static void openDataBase()
    {
        try
        {
            if (sqlHelper != null)
            {
                // One writable handle serves both reads and writes; if opening throws, the handle
                // stays null and every later call falls into its not-open branch.
                mReadDatabase = sqlHelper.getWritableDatabase();
            }
        }
        catch (Exception e)
        {
            mReadDatabase = null;
        }
    }

    /**
     * 关闭数据库
     */
    public static void closeDataBase()
    {
        if (mReadDatabase != null && mReadDatabase.isOpen())
        {
            mReadDatabase.close();
            mReadDatabase = null;
        }

        if (sqlHelper != null)
        {
            sqlHelper.close();
            sqlHelper = null;
        }
    }
    
    /**
     * 删除数据
     * 
     * @return 删除的行数, 数据库未打开时为-1
     */
    public static int deleteData()
    {
        int deleted = -1;

        if (mReadDatabase != null)
        {
            // A null where clause removes every row of the cache table, and the return value is
            // that row count.
            deleted = mReadDatabase.delete(Util_DataBaseInfo.Cache_Table.CACHE_TABLE_NAME, null, null);
        }

        return deleted;
    }
    
    /**
     * 插入数据, 已存在相同TileID时替换
     * 
     * @param tileName
     *            图片ID
     * @param datas
     *            图片数据
     */
    public static boolean insertData(String tileName, byte[] datas) throws Exception
    {
        boolean inserted = true;

        // With replace into, SQLite removes any row that conflicts on a unique or primary key
        // before inserting the new one.
        String insert = "replace into " + Util_DataBaseInfo.Cache_Table.CACHE_TABLE_NAME
                + " (TileID, TileData) values (?, ?)";

        if (mReadDatabase != null)
        {
            // The statement is compiled on every call, and any SQLite error from execute
            // propagates to the caller through the throws clause.
            SQLiteStatement statement = mReadDatabase.compileStatement(insert);

            statement.bindString(1, tileName);
            statement.bindBlob(2, datas);
            statement.execute();
        }
        else
        {
            inserted = false;
        }

        return inserted;
    }
    
    /**
     * 查询数据
     * 
     * @param tileName
     *            图片ID
     */
    public static Bitmap getDataByTileName(String tileName)
    {
        Bitmap bmp = null;

        String query = "select * from " + Util_DataBaseInfo.Cache_Table.CACHE_TABLE_NAME
                + " where TileID = ?";

        byte[] bytes;
        if (mReadDatabase != null)
        {
            Cursor result = mReadDatabase.rawQuery(query, new String[] { String.valueOf(tileName) });

            // Only exactly one matching row is decoded; zero or several matches leave the result
            // null.
            if (result != null && result.getCount() == 1
                    && result.moveToFirst())
            {
                bytes = result.getBlob(result
                        .getColumnIndex(Util_DataBaseInfo.Cache_Table.TILE_DATA));
                // decodeByteArray returns null when the stored bytes are not a decodable image, so
                // a null result can also mean corrupt data.
                bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }

            if (result != null)
            {
                // The cursor is closed whether or not a row matched.
                result.close();
            }
        }

        return bmp;
    }

}
