/*
 * Static helpers for hex and MD5 string encoding, and for degree-radian conversion wrapped into
 * -180 to 180 degrees. Others find the screen centre from display metrics, hide the soft keyboard,
 * decode a bitmap from assets and write bytes to a file.
 */
package com.amap.api.im.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class IMUtils {
    /**
     * Emits two lowercase hex digits per byte and pads single digits with 0, e.g. {10, -1} gives
     * 0aff. The Log.e line reports the byte count and output length on each call.
     */
    public static String bytesToHexStr(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        Log.e("Tag", "####### bytes:" + bytes.length + ", sb:" + stringBuilder.toString().length());
        return stringBuilder.toString();
    }

    public static float degreeToRadian(float degree) {
        // Wraps by whole turns first, e.g. 270 becomes -90, about -1.5708 radians; exactly 180 and
        // -180 are left as they are.
        while (degree > 180) {
            degree -= 360;
        }
        while (degree < -180) {
            degree += 360;
        }
        return (float) (degree * Math.PI / 180);
    }

    public static String getMd5StandardString(String text) {

        // Hashes the UTF-8 bytes of text; the 16-byte digest comes back as 32 lowercase hex
        // characters via bytesToHexStr.
        MessageDigest msgDigest = null;

        try {
            msgDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        try {
            msgDigest.update(text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[] mDigestByte = msgDigest.digest();

        return bytesToHexStr(mDigestByte);
    }

    /**
     * 获取屏幕中心点坐标
     * 
     * @param context
     * @return
     */
    public static PointF getScreenCenterPoint(Context context) {
        PointF screenPoint = new PointF();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; // 屏幕宽度（像素）
        int height = metric.heightPixels; // 屏幕高度（像素）

        // Integer division halves the pixel size, so an odd width such as 1081 gives x = 540.
        screenPoint.x = width / 2;
        screenPoint.y = height / 2;
        return screenPoint;
    }

    public static void hideInputMethod(Context context, View view) {
        // Does nothing for a null context or view, and asks to hide only when the input method
        // manager reports itself active.
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context
            .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static Bitmap makeImageStream(String imgPath, Context context) {
        // imgPath is relative to the assets root; an open failure is logged through IMLog.logd,
        // which shows only in debug mode.
        InputStream is = null;
        try {
            is = context.getAssets().open(imgPath);
        } catch (IOException e) {
            IMLog.logd("file operate" + e);
        }
        return BitmapFactory.decodeStream(is);
    }

    public static float radianToDegree(float radian) {
        // Converts first and then wraps, e.g. 4 radians is about 229.18 degrees and becomes about
        // -130.82.
        float degree = (float) (radian * 180 / Math.PI);
        while (degree > 180) {
            degree -= 360;
        }
        while (degree < -180) {
            degree += 360;
        }
        return degree;
    }
    
    public static void saveFile(byte[] data, String file) {
        // The parent path is everything before the last separator, so file must contain one. Any
        // existing file is deleted and replaced by data, and write errors are printed rather than
        // thrown.
        String path = file.substring(0, file.lastIndexOf(File.separatorChar));
        File dirs = new File(path);
        dirs.mkdirs();

        File f = new File(file);
        if (f.exists()) {
            f.delete();
        }

        try {
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(data);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
