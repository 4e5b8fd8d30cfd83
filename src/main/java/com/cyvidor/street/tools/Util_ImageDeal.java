/*
 * Loads panorama tile bitmaps from the local SQLite store through Util_SQLite_CURD.getBitmapByID,
 * using IDs of the form "<id>-1-<dir>-<level>-<row>-<col>". It also cuts a 3-by-2 level-zero image
 * into six 128x128 faces. getZeroLevelImgByIDOffLine fetches that image and passes it to cutImg
 * with type -1. With that type, a null bitmap becomes six placeholder images.
 */
package com.cyvidor.street.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.cyvidor.street.exception.Exception_TrueMap;

/**
 * 对图片进行相关处理
 * 
 * 
 */
public class Util_ImageDeal
{
    /**
     * 获取传入id的第零层6张图片,即相机附近对应的6张图片
     * 
     * @param id
     *            照片视点路径
     * @return 6张Bitmap类型图片
     */
    public static Bitmap[] getZeroLevelImgByIDOffLine(String id)
    {
        Bitmap bm = null;

        // The fixed suffix asks for direction 0, level 0, row 0 and column 0.
        String imageID = id + "-1-0-0-0-0";
        Bitmap[] oneBms = null;
        try
        {
            // If the lookup throws, cutImg is skipped and null is returned; a null bitmap instead
            // goes on to cutImg and becomes six placeholders.
            bm = Util_SQLite_CURD.getBitmapByID(imageID);
            // 裁切
            oneBms = cutImg(bm, -1);
        }
        catch (Exception_TrueMap e)
        {
        }
        return oneBms;
    }

    /**
     * 获取传入id的瓦片图片
     * 
     * @param id
     *            相机当前的id
     * @param y
     *            y坐标
     * @param x
     *            x坐标
     * @param z
     *            瓦片级别,同时也是坐标取模的分母，一般为2^n(n=1,2,3...)
     * @param dir
     *            方向 0-5
     */
    public static Bitmap getTileImgOffLine(String id, int y, int x, int z, int dir)
    {

        // 整板图片的大小
        Bitmap bm = null;

        if (id != null)
        {

            // 根据参数，计算出瓦片所处行列
            int mx = x % z;
            // The coordinates wrap modulo z: with z = 4, x = 6 gives column 2; a negative
            // coordinate stays negative, and z = 0 throws an ArithmeticException that is not
            // caught.
            int my = y % z;
            int mdir = dir;
            // Row comes before column: id "P", dir 2, z 4, y 5, x 6 gives "P-1-2-4-1-2".
            String imageID = id + "-" + 1 + "-" + mdir + "-" + z + "-" + my + "-" + mx;

            try
            {
                bm = Util_SQLite_CURD.getBitmapByID(imageID);
            }
            catch (Exception_TrueMap e)
            {
                return null;
            }
        }
        else
        {
            return null;
        }
        return bm;
    }

    /**
     * 图片旋转180度
     * 
     * @param oriBitmap
     *            需要旋转的图片
     * @return 旋转后的图片
     */
    public static Bitmap rotateImg(Bitmap oriBitmap)
    {
        Matrix matrix = new Matrix();
        matrix.preRotate(180);
        // This returns a new filtered bitmap; the original is left unrecycled and still owned by
        // the caller.
        Bitmap rImg = Bitmap.createBitmap(oriBitmap, 0, 0, oriBitmap.getWidth(),
                oriBitmap.getHeight(), matrix, true);
        return rImg;
    }

    /**
     * 把一张384*256的图片(3列2行)转换成6份128*128 的图片
     * 
     * @param srcBmp
     *            原图片
     * @return 裁切后6份图片的Bitmap
     */
    public static Bitmap[] cutImg(Bitmap srcBmp, int type)
    {
        Bitmap[] returnData = new Bitmap[6];

        // 无图补图用
        if (srcBmp == null && type == -1)
        {
            for (int i = 0; i < 6; i++)
            {
                // Each slot decodes the classpath placeholder separately, so the six entries are
                // distinct bitmaps.
                returnData[i] = BitmapFactory.decodeStream(Util_ImageDeal.class.getResourceAsStream("/image/noimage.png"));
            }

            return returnData;
        }

        if (srcBmp != null)
        {
            int width = 128;
            int height = 128;

            // 分成6块
            for (int i = 0; i < 6; i++)
            {
                // 计算行列
                int m = i % 3;
                // Indices 0 to 2 take the top row and 3 to 5 the bottom row; for example, i = 4
                // gives m = 1 and n = 1, so the source rectangle is (128,128)-(256,256) of an
                // image assumed to be 384x256.
                int n = i / 3;

                int canvasHeight = height;
                int canvasWidth = width;
                int startX = 128 * m;
                int startY = 128 * n;

                Bitmap bmpRet = Bitmap.createBitmap(canvasWidth, canvasHeight,
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmpRet);
                Rect srcRect = new Rect(startX, startY, startX + width, startY
                        + height);
                Rect desRect = new Rect(0, 0, canvasWidth, canvasHeight);
                canvas.drawBitmap(srcBmp, srcRect, desRect, null);
                canvas.save(Canvas.ALL_SAVE_FLAG);
                // 存储新合成的图片
                canvas.restore();

                returnData[i] = bmpRet;
            }

            // The source bitmap is recycled, so callers must not use the bitmap they passed in
            // after this returns.
            srcBmp.recycle();
            return returnData;
        }
        // A null source with any type other than -1 returns null rather than an array.
        return null;
    }
}
