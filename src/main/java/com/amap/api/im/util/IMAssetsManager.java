/*
 * Copies the icon and style asset directories into a resource folder on external storage, and
 * reads text files from assets or from that folder. copyAssetsResource creates the folder, then
 * moveFiles walks each asset tree recursively and writes only the files not already present. The
 * directory names are static and shared by every caller, so setIconDirectory or setStyleDirectory
 * must run before copying or reading for a new name to apply. Readers return a whole file as a
 * UTF-8 string, or null when reading fails.
 */
package com.amap.api.im.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IMAssetsManager {
    
    /**
     * Relative to the external storage root; copied files keep their asset paths beneath it, e.g.
     * im_icon/a.png lands at autonavi/indoor/resource/im_icon/a.png.
     */
    private static String gResourcePath = "autonavi/indoor/resource/";

    private static String gStyleDirectory = "im_style";
    private static String gIconDirectory = "im_icon";
    
    /**
     * Both CSV paths begin with a slash so they append directly to the style directory name,
     * giving im_style/categoryType.csv.
     */
    private static String gColorCategoryTypePath = "/categoryType.csv";
    private static String gColorTypeStylePath = "/typeStyle.csv";

    /**
     * 将 assets 下的 icon， style 目录拷贝到 SDCard 指定目录下
     * 
     * @param context
     * @return
     */
    public static boolean copyAssetsResource(Context context) {
        // Creates the whole missing folder chain in one mkdirs call.
        File dirs = new File(Environment.getExternalStorageDirectory(), gResourcePath);
        if (!dirs.exists()) {
            dirs.mkdirs();
        }

        // Both copies run, because &= does not short-circuit; the result stays true only if each
        // moveFiles call returns true.
        boolean result = true;
        final AssetManager assets = context.getAssets();
        result &= moveFiles(assets, gIconDirectory);
        result &= moveFiles(assets, gStyleDirectory);
        
        return result;
    }

    /**
     * The filename is relative to the assets root. The whole file is read in one call into a
     * buffer sized by available(), then decoded as UTF-8; an IOException is printed and null
     * returned.
     */
    public static String getAssetsFileContent(Context context, String filename) {
        String content = null;
        final AssetManager assets = context.getAssets();
        try {
            InputStream in;
            in = assets.open(filename);
            int len = in.available();
            byte[] buffer = new byte[len];
            in.read(buffer);
            in.close();
            content = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return content;
    }

    /**
     * Reads only the asset copy in the current style directory, never the external storage copy.
     */
    public static String getColorCategoryType(Context context) {
        return getAssetsFileContent(context, gStyleDirectory + gColorCategoryTypePath);
    }

    public static String getColorTypeStyle(Context context) {
        return getAssetsFileContent(context, gStyleDirectory + gColorTypeStylePath);
    }

    /**
     * The external storage copy wins; the asset version is read only when that copy is missing,
     * unreadable or empty.
     */
    private static String getFileContent(Context context, String filename) {
        String result = getSDCardFileContent(filename);
        if (result == null || result.equals("")) {
            result = getAssetsFileContent(context, filename);
        }
        return result;
    }

    public static String getIconDirectory() {
        return gIconDirectory;
    }

    private static String getSDCardFileContent(String filename) {
        String content = null;

        // The filename is appended as given, e.g. im_style/typeStyle.csv, after the resource
        // path's own trailing slash. The result is null if the file does not exist or if reading
        // throws.
        String filepath = Environment.getExternalStorageDirectory() + "/" + 
                gResourcePath + filename;
        File file = new File(filepath);

        if (file.exists()) {
            try {
                FileInputStream in = new FileInputStream(file);
                int len = in.available();
                byte[] buffer = new byte[len];
                in.read(buffer);
                content = new String(buffer, "utf-8");

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return content;
    }

    public static String getStyleDirectory() {
        return gStyleDirectory;
    }

    private static boolean moveFiles(AssetManager assets, String resource) {
        // Becomes true only when the loop over this level ends without any Throwable; results of
        // the nested calls are not folded in.
        boolean result = false;

        try {
            // An asset that lists entries of its own is treated as a directory below.
            String[] children = assets.list(resource);

            int len = children.length;
            for(int i = 0; i < len; i++) {
                String resource2Copy = resource + "/" + children[i];
                File f = new File(Environment.getExternalStorageDirectory(), gResourcePath + resource2Copy);
                // Recurses when the asset entry has children or a directory already exists at the target path.
                String[] grandChildren = assets.list(resource2Copy);
                if(f.isDirectory() || (grandChildren != null && grandChildren.length > 0)) {
                    // A regular file sitting where a directory is needed is deleted, so the
                    // recursive copy can create the directory there.
                    if (f.isFile()) {
                        f.delete();
                    }
                    moveFiles(assets, resource2Copy);
                }  else {
                    // Existing files are never overwritten, so a changed asset is recopied only
                    // after its target file is removed.
                    if (!f.exists()) {
                        // Creates the parent chain first, because the asset may sit several levels
                        // deep.
                        f.getParentFile().mkdirs();
                        f.createNewFile();
                        InputStream in = assets.open(resource2Copy);
                        // The whole asset is read into one buffer sized by available(), then
                        // written out in a single write.
                        int size = in.available();
                        byte[] buffer = new byte[size];
                        in.read(buffer);
                        in.close();

                        FileOutputStream fos = new FileOutputStream(f);
                        fos.write(buffer);
                        fos.close();
                    }
                }
            }
            result = true;
        } catch(Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 如果想自定义 icon 的目录，可以调用改方法
     * 
     * @param dir
     */
    public static void setIconDirectory(String dir) {
        // Affects later copies and getIconDirectory calls, which read this name at call time.
        gIconDirectory = dir;
    }

    /**
     * 如果想自定义 style 的目录，可以调用改方法
     * 
     * @param dir
     */
    public static void setStyleDirectory(String dir) {
        // Changes where the CSV readers and the style copy look, since they build their paths from
        // this name on each call.
        gStyleDirectory = dir;
    }
}
