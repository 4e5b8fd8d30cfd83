/*
 * Provides file-system helpers for an on-disk tile cache and for text files whose lines have the
 * form "<website> <startPoint>". Tiles are written and read as "<dir><tileID>.txt", and
 * getBytesByCache builds that ID through Util_WebConnection.getAllTileName. getContentByFile reads
 * such a text file and substitutes a line built from the two defaults when the file is missing or
 * empty. The split helpers then take the first and second space-separated parts of each line. The
 * remaining methods create folders, list names by prefix and suffix, sum and format sizes, and
 * delete the cache tree.
 */
package com.cyvidor.street.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 网络缓存文件夹内图片读取类
 * 
 * 
 */
public class Util_FileOperation
{

    public static final String DEFAULT_START_POINT = "00000001-01-20140103042459377";
    /**
     * Read once when the class loads, from the system property with a fixed fallback; setting the
     * property later has no effect.
     */
    public static final String DEFAULT_WEB_SITE = System.getProperty("suzhou.pano.url", "http://pano.example:8093/PanoViewServices");



    /**
     * 存数据
     */
    public static void saveCache(byte[] bytes, String tileIamgeID, String cacheDirectionSD)
    {
        // The directory string is concatenated directly, so it must already end with a path
        // separator.
        File friendCache_SD = new File(cacheDirectionSD + tileIamgeID + ".txt");

        // An existing file is never overwritten, so saving again under the same ID keeps the first
        // bytes.
        if (!friendCache_SD.exists())
        {
            try
            {
                friendCache_SD.createNewFile();
            }
            catch (IOException e1)
            {
                // Failures end the method silently; the caller gets no signal that nothing was
                // written.
                return;
            }
            
            FileOutputStream fos = null;
            try
            {
                fos = new FileOutputStream(friendCache_SD);
                fos.write(bytes, 0, bytes.length);
                fos.flush();
            }
            catch (Exception e)
            {
                return;
            }
            finally
            {
                if (fos != null)
                {
                    try
                    {
                        fos.close();
                    }
                    catch (IOException e)
                    {
                        return;
                    }
                }
            }
        }
    }
    
    /**
     * 取得缓存地图切片
     */
    public static byte[] getBytesByCache(String imageID, int tileType, int dir, int level,
            int row, int col, boolean isLocal, String cacheDirectionSD)
    {
        String tileImageID = Util_WebConnection.getAllTileName(imageID, tileType, dir, level, row, col, isLocal);
        
        byte[] bytes;
        File sd_cache_Friend = new File(cacheDirectionSD + tileImageID + ".txt");
        if (!sd_cache_Friend.exists())
        {
            return null;
        }
        else
        {
            // The buffer is one byte longer than the file, so the returned array carries one extra
            // trailing byte left at 0.
            bytes = new byte[(int) sd_cache_Friend.length() + 1];
        }
        
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(sd_cache_Friend);
            fis.read(bytes, 0, bytes.length);
        }
        catch (Exception e)
        {
            return null;
        }
        finally
        {
            if (fis != null)
            {
                try
                {
                    fis.close();
                }
                catch (IOException e)
                {
                }
            }
        }
        return bytes;
    }

    /**
     * 删除所有缓存文件
     */
    public static boolean deleteAllCache(String rootDirection)
    {
        boolean result = false;

        File cacheDirection_SD = new File(rootDirection);

        if (cacheDirection_SD.exists() && cacheDirection_SD.isDirectory())
        {
            // File.delete removes a directory only when it is empty; otherwise the recursive
            // delete clears the children first and then removes the directory.
            boolean delete_succeed = cacheDirection_SD.delete();
            result = delete_succeed ? true : deleteChildFile(cacheDirection_SD);
        }

        return result;
    }

    /**
     * 删除指定的子文件
     */
    private static boolean deleteChildFile(File file)
    {
        // Deletion is depth-first and stops at the first child that cannot be deleted, leaving the
        // remaining entries in place.
        if (file.isDirectory())
        {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++)
            {
                boolean success = deleteChildFile(new File(file, children[i]));
                if (!success)
                {
                    return false;
                }
            }
        }
        return file.delete();
    }

    /**
     * 获得所有缓存文件大小
     */
    public static long getFileSize(File f) throws Exception
    {
        long size = 0;
        // listFiles returns null when f is not a directory, so f must be a readable directory;
        // nested directories are summed recursively.
        File flist[] = f.listFiles();
        for (int i = 0; i < flist.length; i++)
        {
            if (flist[i].isDirectory())
            {
                size = size + getFileSize(flist[i]);
            }
            else
            {
                size = size + flist[i].length();
            }
        }
        return size;
    }
    
    /**
     * 转换文件大小
     * 
     * @param fileS
     *            文件大小值
     */
    public static String FormetFileSize(long fileS)
    {
        DecimalFormat df = new DecimalFormat("#.0");
        String fileSizeString = null;
        // Zero is written out by hand because the "#.0" pattern drops the leading digit and would
        // format 0 as ".0".
        if (fileS == 0)
        {
            fileSizeString = "0.0" + "B";
        }
        else if (fileS < 1024 && fileS > 0)
        {
            fileSizeString = df.format((double) fileS) + "B";
        }
        else if (fileS < 1048576)
        {
            // Each step divides by a power of 1024: for example, 1536 gives 1536 / 1024 = 1.5 and
            // so "1.5KB"; a negative size also lands here, so -2048 gives "-2.0KB".
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        }
        else if (fileS < 1073741824)
        {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        }
        else
        {
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    /**
     * 获取全部文件的名称
     */
    public static List<String> getLocalData(File[] fileList, String start, String end)
    {
        // A null array yields null rather than an empty list; otherwise the list holds only names
        // matching both the prefix and the suffix.
        List<String> result = null;

        if (fileList != null)
        {
            result = new ArrayList<String>();
        }
        else
        {
            return result;
        }

        for (int i = 0; i < fileList.length; i++)
        {
            String fileName = fileList[i].getName();
            if (fileName.startsWith(start) && fileName.endsWith(end))
            {
                result.add(fileName);
            }
        }

        return result;
    }

    /**
     * 从文件名中取得地名
     */
    public static String getPlaceName(String dataName)
    {
        String placeName = null;

        if (dataName != null)
        {
            try
            {
                String[] splitResult = dataName.split("_");
                // Returns the second underscore-separated part: "a_b_c" gives "b", while a name
                // without an underscore throws on the index and yields null.
                placeName = splitResult[1].trim();
            }
            catch (Exception e)
            {
                return placeName;
            }
        }

        return placeName;
    }

    /**
     * 读取所需的txt内容
     */
    public static List<String> getContentByFile(String baseDirection, String placeName,
            String fileName, String encode)
    {
        File file;
        if (placeName == null)
        {
            file = new File(baseDirection + fileName);
        }
        else
        {
            file = new File(baseDirection + placeName + fileName);
        }

        List<String> result = null;

        // A path that exists but is a directory also takes the else branch, where createNewFile
        // fails silently and the default line is still returned.
        if (file.exists() && file.isFile())
        {
            result = new ArrayList<String>();
        }
        else
        {
            try
            {
                file.createNewFile();
            }
            catch (IOException e)
            {
            }

            result = new ArrayList<String>();
            // A missing file is created empty and answered with the default line without being
            // read, so callers always get one entry here.
            result.add(DEFAULT_WEB_SITE + " " + DEFAULT_START_POINT);
            return result;
        }

        InputStreamReader is = null;
        BufferedReader br = null;
        try
        {
            is = new InputStreamReader(new FileInputStream(file), encode);
            br = new BufferedReader(is);

            String string;
            while ((string = br.readLine()) != null)
            {
                result.add(string);
            }

            // An existing but empty file yields the same single default line as a missing one.
            if (result.size() == 0)
            {
                result.add(DEFAULT_WEB_SITE + " " + DEFAULT_START_POINT);
            }
        }
        catch (Exception e)
        {
            return null;
        }
        finally
        {
            try
            {
                if (br != null)
                {
                    br.close();
                }
            }
            catch (IOException e)
            {
            }

            try
            {
                if (is != null)
                {
                    // Closing the BufferedReader already closes this reader, so the second close
                    // does nothing.
                    is.close();
                }
            }
            catch (IOException e)
            {

            }
        }

        return result;
    }

    /**
     * 创建各级文件夹
     */
    public static void createFolder(boolean isSDcardExist, String rootDirection,
            String cacheDirection, String websites, String startPoints)
    {
        if (isSDcardExist)
        {
            File data = new File(rootDirection);
            if (!data.exists())
            {
                // mkdir creates only the last path element, so the parents of rootDirection and of
                // cacheDirection must already exist.
                data.mkdir();
            }
            
            File cache = new File(cacheDirection);
            if(!cache.exists())
            {
                cache.mkdir();
            }

            // websites names a file and startPoints a directory, both under rootDirection; nothing
            // is created when isSDcardExist is false.
            File web = new File(rootDirection + websites);
            if (!web.exists())
            {
                try
                {
                    web.createNewFile();
                }
                catch (IOException e)
                {
                }
            }

            File introduces = new File(rootDirection + startPoints);
            if (!introduces.exists())
            {
                introduces.mkdir();
            }
        }
    }

    public static String getWebSiteByTxt(String txtContent)
    {
        String webSite = null;

        if (txtContent != null)
        {
            try
            {
                // Splitting on a single space means doubled spaces give empty parts: "a  b" gives
                // website "a" and start point "".
                String[] splitResult = txtContent.split(" ");
                webSite = splitResult[0].trim();
            }
            catch (Exception e)
            {
                return webSite;
            }
        }
        return webSite;
    }

    public static String getStartPointByTxt(String txtContent)
    {
        String startPoint = null;

        if (txtContent != null)
        {
            try
            {
                String[] splitResult = txtContent.split(" ");
                // A line with no space has no second part, so the index fails and null is
                // returned.
                startPoint = splitResult[1].trim();
            }
            catch (Exception e)
            {
                return startPoint;
            }
        }

        return startPoint;
    }

    public static List<String> getWebSitesByTxt(List<String> txtContent)
    {
        List<String> webSites = null;
        if (txtContent != null)
        {
            webSites = new ArrayList<String>();
        }
        else
        {
            return webSites;
        }

        for (int i = 0; i < txtContent.size(); i++)
        {
            // Lines whose parse returns null are skipped, so the output can be shorter than the
            // input and no longer lines up with it by index.
            String webSite = getWebSiteByTxt(txtContent.get(i));
            if (webSite != null)
            {
                webSites.add(webSite);
            }
        }

        return webSites;
    }

    public static List<String> getStartPointsByTxt(List<String> txtContent)
    {
        List<String> startPoints = null;

        if (txtContent != null)
        {
            startPoints = new ArrayList<String>();
        }
        else
        {
            return startPoints;
        }

        for (int i = 0; i < txtContent.size(); i++)
        {
            String startPoint = getStartPointByTxt(txtContent.get(i));
            if (startPoint != null)
            {
                startPoints.add(startPoint);
            }
        }

        return startPoints;
    }

    public static List<String> getFileNamesByArea(String CacheDirectionSD,
            String startPoint)
    {
        List<String> filesList = null;

        File cacheDirectionSD = new File(CacheDirectionSD);
        if (cacheDirectionSD.exists())
        {
            filesList = new ArrayList<String>();
        }
        else
        {
            return filesList;
        }
        
        // The path must be a directory, because listFiles returns null for an existing plain file.
        File[] files = cacheDirectionSD.listFiles();
        
        for(int i = 0; i < files.length; i++)
        {
            // Only subdirectories whose names start with startPoint are listed; plain files are
            // ignored.
            if(files[i].isDirectory() && files[i].getName().startsWith(startPoint))
            {
                filesList.add(files[i].getName());
            }
        }
        
        return filesList;
    }
}
