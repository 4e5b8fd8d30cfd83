/*
 * Wraps HTTP GET requests to a panorama tile server and to map geocoding web APIs, turning the
 * replies into bitmaps, image records, neighbor lists, road names and converted coordinates. Every
 * network call goes through getBytes, which returns the whole body or null. Each public fetch
 * method builds a URL, calls it, then parses the bytes with JSON objects or plain string searches.
 * Network and parse failures in those methods are swallowed and come back as null, so callers must
 * null-check. The class keeps no mutable state, the panorama server base URL is passed in on each
 * call, and every request blocks the calling thread.
 */
package com.cyvidor.street.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyvidor.street.offline_mapping.DB_ImageInfo;
import com.cyvidor.street.online_mapping.Online_NearInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util_WebConnection {

    public static final float TOLERATE = 0.0002f;

    private static final String BAIDU_MAP_KEY = "YOUR_BAIDU_MAP_KEY";
    private static final String BAIDU_AK_KEY = "YOUR_BAIDU_AK_KEY";

    /**
     * Sends the point longitude first to the geoconv endpoint and reads x into L and y into B. If
     * the result array holds several points the last one wins, and an empty array leaves both at
     * 0.0. A null body, malformed JSON or any other exception returns null.
     */
    public static BL getRealBL(double lat, double lon) {
        BL bl = new BL();
        byte[] bytes = getBytes("http://api.map.baidu.com/geoconv/v1/?coords="
                + lon + "," + lat + "&from=1&to=5&ak=" + BAIDU_AK_KEY);
        try {
            try {
                if (bytes != null) {
                    String info = new String(bytes);
                    JSONObject obj = new JSONObject(info);
                    JSONArray arr = obj.getJSONArray("result");
                    for (int i = 0; i < arr.length(); i++) {
                        // Each array element is read as a string and parsed again as an object
                        // holding x and y.
                        String result = arr.getString(i);
                        JSONObject pointObj = new JSONObject(result);
                        double x = pointObj.getDouble("x");
                        double y = pointObj.getDouble("y");
                        bl.setB(y);
                        bl.setL(x);
                    }
                } else {
                    return null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        return bl;
    }

    /**
     * Returns null for null input; BitmapFactory also yields null when the bytes cannot be decoded
     * as an image.
     */
    public static Bitmap getBitmap(byte[] data) {
        Bitmap bitmap = null;
        if (data != null) {

            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        return bitmap;
    }

    /**
     * Collects the whole body in 1024-byte chunks until read returns -1. Any exception yields
     * null, including an HTTP error status, which makes getInputStream throw. Both streams are
     * closed in finally whether or not the read succeeded.
     */
    private static byte[] getBytes(String site) {
        byte[] data = null;
        URL url = null;
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {

            url = new URL(site);
            byteArrayOutputStream = new ByteArrayOutputStream();
            HttpURLConnection httpUrlConnection = null;

            httpUrlConnection = (HttpURLConnection) url.openConnection();

            inputStream = httpUrlConnection.getInputStream();
            byte[] buffer = new byte[1024];
            int len = inputStream.read(buffer);
            while (len != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
                len = inputStream.read(buffer);
            }
            data = byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            data = null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {

                }
            }
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {

                }
            }
        }
        return data;
    }

    /**
     * The fetched data may be null, so the bitmap handed to Util_ImageDeal.cutImg with argument 1
     * may be null too.
     */
    public static Bitmap[] getZeroLevelImgByIDOnline(String imageID, String url) {
        byte[] data = getZeroBytesByIDOnline(imageID, url);
        Bitmap bitmap = getBitmap(data);
        Bitmap[] bitmaps = Util_ImageDeal.cutImg(bitmap, 1);
        return bitmaps;
    }

    /**
     * The zero tile ID is the image ID plus the fixed suffix -1-0-0-0-0, the same name
     * getAllTileName builds when isZeroTile is true.
     */
    public static byte[] getZeroBytesByIDOnline(String imageID, String url) {
        String zeroTileImageID = imageID + "-1-0-0-0-0";
        byte[] bytes = getBytes(url + "/GetPanoTile/?TileID="
                + zeroTileImageID);
        return bytes;
    }

    public static Bitmap getTileImageByIDOnline(String imageID, int tileType,
                                                int dir, int level, int row, int col, boolean isZeroTile, String url) {

        byte[] data = getTileBytesByID(imageID, tileType, dir, level, row, col, isZeroTile, url);
        Bitmap bitmap = getBitmap(data);
        return bitmap;
    }

    /**
     * The tile ID comes from getAllTileName, so row and col are reduced modulo level before the
     * request is sent.
     */
    public static byte[] getTileBytesByID(String imageID, int tileType,
                                          int dir, int level, int row, int col, boolean isZeroTile, String url) {
        String tileImageID = getAllTileName(imageID, tileType, dir, level, row,
                col, isZeroTile);
        byte[] bytes = getBytes(url + "/GetPanoTile/?TileID="
                + tileImageID);
        return bytes;
    }

    /**
     * Sends latitude first, unlike getRealBL, and pulls the street value out of the raw text with
     * getPart instead of a JSON parser; any failure leaves the result null.
     */
    public static String getRoadNameByLatLon(double lat, double lon) {
        String roadName = null;
        try {
            byte[] bytes = getBytes("http://api.map.baidu.com/geocoder?output=json&location="
                    + lat + "," + lon + "&key=" + BAIDU_MAP_KEY);
            if (bytes != null) {
                String allInfo = new String(bytes);
                // Searches for street from offset 10 and skips 2 characters past the key. For
                // "street":"Main Rd", the substring starts at the opening quote, end is the comma
                // at index 9, and substring(1, 8) gives Main Rd.
                roadName = getPart(allInfo, "street", 2, 10, ",");
            }
        } catch (Exception e) {
        }
        return roadName;
    }

    /**
     * Reads the adjacency reply as plain text and pairs each Angle, converted from radians to
     * degrees, with the DstImageID that follows it. An empty body gives an empty list. A
     * number-format or index error anywhere makes the whole result null.
     */
    public static List<Online_NearInfo> getNearImageByID(String imageID, String url) {
        List<Online_NearInfo> list = null;
        try {
            byte[] bytes = getBytes(url + "/GetAdjacentPano/?ImageID=" + imageID);
            if (bytes != null) {
                list = new ArrayList<>();
                String noinfo = new String(bytes);
                String allInfo = noinfo.replaceAll(" ", "");
                // allInfo is cut forward on every pass, so each search finds a later match and the
                // loop always ends: either no Angle is left, or an Angle has no following
                // DstImageID and is dropped.
                while (true) {
                    Online_NearInfo nearInfo = new Online_NearInfo();
                    int ang = allInfo.indexOf("Angle");
                    if (ang == -1) {
                        break;
                    }
                    // Skipping 6 characters from the A of Angle lands on the colon after its
                    // closing quote, which substring(1, end) then drops. For :1.5708, the value is
                    // 1.5708, giving a yaw of about 90 degrees.
                    allInfo = allInfo.substring(ang + 6);
                    int end = allInfo.indexOf(",");
                    // Angle is given in radians
                    double yaw = Double.parseDouble(allInfo.substring(1, end)) / Math.PI * 180;
                    nearInfo.setYaw(yaw);
                    int dstImageID = allInfo.indexOf("DstImageID");
                    if (dstImageID != -1) {
                        // DstImageID is 10 characters long, so +12 lands on the value's opening
                        // quote, and substring(1, comma - 1) strips both quotes, turning "abc",
                        // into abc.
                        allInfo = allInfo.substring(dstImageID + 12);
                        String nearID = allInfo.substring(1,
                                allInfo.indexOf(",") - 1);
                        nearInfo.setNearImageID(nearID);
                        list.add(nearInfo);
                    } else {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            list = null;
        }
        return list;
    }

    /**
     * Yaw, Pitch and Roll arrive as strings and are parsed to float, and GatherTime goes through
     * stringToDate, which can give a null date. A missing key or bad JSON returns null, and any
     * other exception, including a missing body, ends with the same null result.
     */
    public static DB_ImageInfo getImageInfoByID(String imageID, String url) {
        DB_ImageInfo returnImageInfo = null;
        try {
            byte[] bytes = getBytes(url + "/GetPanoByID/?ImageID=" + imageID);
            String info = new String(bytes);
            if (bytes != null) {
                try {
                    JSONObject obj = new JSONObject(info);
                    JSONObject panoInfoObj = (JSONObject) obj
                            .get(("GetPanoByIDResult"));
                    double lat = panoInfoObj.getDouble("B");
                    double lon = panoInfoObj.getDouble("L");
                    int cameraNo = panoInfoObj.getInt("CameraNo");
                    Date gatherTime = stringToDate(panoInfoObj
                            .getString("GatherTime"));
                    // A non-numeric angle throws NumberFormatException rather than JSONException,
                    // so the outer catch absorbs it and the method still returns null.
                    float yaw = Float.parseFloat(panoInfoObj.getString("Yaw"));
                    float pitch = Float.parseFloat(panoInfoObj
                            .getString("Pitch"));
                    float roll = Float.parseFloat(panoInfoObj.getString("Roll"));
                    double x = panoInfoObj.getDouble("X");
                    double y = panoInfoObj.getDouble("Y");
                    double z = panoInfoObj.getDouble("Z");
                    String segmentID = panoInfoObj.getString("SegmentID");
                    int segmentIndex = panoInfoObj.getInt("SegmentIndex");
                    returnImageInfo = new DB_ImageInfo(imageID, cameraNo,
                            segmentID, segmentIndex, gatherTime, x, y, z, lat,
                            lon, yaw, pitch, roll);
                } catch (JSONException e) {
                    e.printStackTrace();
                    returnImageInfo = null;
                }
            } else {
                returnImageInfo = null;
            }

        } catch (Exception e) {
        }
        return returnImageInfo;
    }

    /**
     * Looks up the panorama nearest a position with Tolerate=1. Unlike getImageInfoByID, the image
     * ID, B and L all come from the reply rather than from the arguments.
     */
    public static DB_ImageInfo getImageInfoByBL(double lat, double lon, String url) {
        DB_ImageInfo returnImageInfo = null;
        try {
            byte[] bytes = getBytes(url
                    + "/GetPanoByBL/?Tolerate=1&L=" + lon + "&B=" + lat);
            String info = new String(bytes);
            if (bytes != null) {
                try {
                    JSONObject obj = new JSONObject(info);
                    JSONObject panoInfoObj = (JSONObject) obj
                            .get(("GetPanoByBLResult"));
                    String imageID = panoInfoObj.getString("ImageID");
                    int cameraNo = panoInfoObj.getInt("CameraNo");
                    Date gatherTime = stringToDate(panoInfoObj
                            .getString("GatherTime"));
                    float yaw = Float.parseFloat(panoInfoObj.getString("Yaw"));
                    float pitch = Float.parseFloat(panoInfoObj
                            .getString("Pitch"));
                    float roll = Float.parseFloat(panoInfoObj.getString("Roll"));
                    double x = panoInfoObj.getDouble("X");
                    double y = panoInfoObj.getDouble("Y");
                    double z = panoInfoObj.getDouble("Z");
                    String segmentID = panoInfoObj.getString("SegmentID");
                    int segmentIndex = panoInfoObj.getInt("SegmentIndex");
                    returnImageInfo = new DB_ImageInfo(imageID, cameraNo,
                            segmentID, segmentIndex, gatherTime, x, y, z, panoInfoObj.getDouble("B"),
                            panoInfoObj.getDouble("L"), yaw, pitch, roll);
                } catch (JSONException e) {
                    e.printStackTrace();
                    returnImageInfo = null;
                }
            } else {
                returnImageInfo = null;
            }
        } catch (Exception e) {
        }
        return returnImageInfo;
    }

    // Returns the text after key up to endChar; type 2 also strips the surrounding quotes
    private static String getPart(String allInfo, String key, int bl,
                                  int valueIndex, String endChar) {
        String returnInfo = null;
        // The search starts at valueIndex, so an earlier occurrence of key is ignored. bl is the
        // number of characters skipped after the key: 1 lands on a colon, 2 on a value's opening
        // quote, and any other bl returns null.
        int index = allInfo.indexOf(key, valueIndex);
        if (index != -1) {
            allInfo = allInfo.substring(index + bl + key.length());
            int end = allInfo.indexOf(endChar);
            if (bl == 1) {
                returnInfo = allInfo.substring(1, end);
            } else if (bl == 2) {
                returnInfo = allInfo.substring(1, end - 1);
            }
        }
        return returnInfo;

    }

    /**
     * Uses the default locale and time zone; a string that does not match the slash-separated
     * pattern returns null.
     */
    private static Date stringToDate(String gatherTime) {
        // Uppercase HH is the 0-23 hour of day, so hours such as 12 and 13 parse as given.
        DateFormat df = new SimpleDateFormat("yyyy/MM/dd/HH/mm/ss");
        Date date = null;
        try {
            date = df.parse(gatherTime);
        } catch (ParseException e) {
        }
        return date;
    }

    /**
     * Names take the form imageID-tileType-dir-level-row-col, with row and col wrapped by level.
     * For P, 2, 3, level 4, row 5, col 6 the name is P-2-3-4-1-2. level must be nonzero because
     * the modulo runs even for the zero tile, and a null imageID returns null.
     */
    public static String getAllTileName(String imageID, int tileType, int dir,
                                        int level, int row, int col, boolean isZeroTile) {
        String tileName = null;
        if (imageID != null) {
            int newCol = col % level;
            int newRow = row % level;
            int newDir = dir;
            if (isZeroTile == false) {
                tileName = imageID + "-" + (tileType) + "-" + newDir + "-" + level + "-"
                        + newRow + "-" + newCol;
            } else {
                tileName = imageID + "-1-0-0-0-0";
            }
        }
        return tileName;
    }

    /**
     * Holds one coordinate pair, with B as latitude and L as longitude, matching how the pano
     * replies map B and L to lat and lon.
     */
    public static class BL {
        private double B;
        private double L;

        public double getB() {
            return B;
        }

        public void setB(double b) {
            B = b;
        }

        public double getL() {
            return L;
        }

        public void setL(double l) {
            L = l;
        }
    }
}
