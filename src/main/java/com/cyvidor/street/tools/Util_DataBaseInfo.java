/*
 * Constants naming the SQLite database, its schema version, and the tile cache table with its id
 * and data columns, as used by the bitmap cache.
 */
package com.cyvidor.street.tools;

public interface Util_DataBaseInfo
{
    int VERSION = 1;
    
    String DATABASE_NAME = "HD_Street";
    
    /**
     * 缓存表的字段,包含缓存图片的ID以及图片数据
     * 
     * 此类不可混淆
     *
     */
    interface Cache_Table
    {
        /*
         * table name
         */
        String CACHE_TABLE_NAME = "tile_cache";
        
        String TILE_ID = "TileID";// 图片ID,以便唯一区分图片
        String TILE_DATA = "TileData";// 图片的byte[]格式
    }
}
