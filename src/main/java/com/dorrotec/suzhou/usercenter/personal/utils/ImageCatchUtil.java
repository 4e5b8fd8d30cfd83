/*
 * Reports the size of Glide's photo cache directory and clears it, through one lazily made
 * instance. getCacheSize sums file lengths recursively with folderSize, then scales the total down
 * by 1024 per unit.
 */
package com.dorrotec.suzhou.usercenter.personal.utils;

import android.content.Context;

import com.bumptech.glide.Glide;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Size and clearing of Glide's image disk cache.
 */
public class ImageCatchUtil {

    private static ImageCatchUtil instance;
    private final Context context;

    private ImageCatchUtil(Context context) {
        // Only the application context is kept, so the shared instance holds no activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized ImageCatchUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCatchUtil(context);
        }
        return instance;
    }

    /** The disk cache size as text, e.g. "0B", "12.5KB", "3.20MB". */
    public String getCacheSize() {
        double size = folderSize(Glide.getPhotoCacheDir(context));
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        // Divides by 1024 until the size is below 1024 or the unit is GB. E.g. 3,355,443 bytes
        // becomes 3276.8 KB, then 3.20MB. Bytes print without decimals.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return (unit == 0 ? String.valueOf((long) size) : new DecimalFormat("0.00").format(size)) + units[unit];
    }

    /** Deletes the disk cache; Glide requires this off the main thread. */
    public void clearImageDiskCache() {
        Glide.get(context).clearDiskCache();
    }

    private long folderSize(File file) {
        // A missing file counts as 0. A directory whose listFiles returns null also adds nothing.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }
}
