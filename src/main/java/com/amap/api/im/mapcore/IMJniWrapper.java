/*
 * Exposes a native indoor-map engine to Java through static methods, most of them declared native
 * and bound to the library loaded in the static block at the end. All state lives on the native
 * side; the class holds no fields, so every call goes straight through to the library. The few
 * Java-bodied helpers adapt types at the boundary. Lists of names are joined into one
 * semicolon-separated string before being sent to native code. Semicolon- or comma-delimited
 * strings coming back are split into lists, IMPoint, IMFloorInfo or IMBuildingInfo objects.
 */
package com.amap.api.im.mapcore;

import android.util.Log;

import com.amap.api.im.util.IMBuildingInfo;
import com.amap.api.im.util.IMFloorInfo;
import com.amap.api.im.util.IMLog;
import com.amap.api.im.util.IMPoint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Never instantiated by the shown code; every member is static, so callers use it as
 * IMJniWrapper.method(...).
 */
public class IMJniWrapper {

    public static native void jniSetAppDataPath(String dataPath);

    public static native void jniSurfaceChanged(int width, int height);

    public static native void jniOperateBeforDraw();

    public static native int jniDrawFrame(int[] height);

    public static native int jniLoadBuildingData(String buildingId,
                                                 int bufferLenght);

    public static native void jniParseBuildingData(byte[] buffer,
                                                   boolean forceUpdate);

    public static native void jniSetIconsImage(int[] iconNames, int[] iconHeights,
                                               int[] iconWidths, int count, String data);


    public static native void jniSetTextureParas(float maxTextureSize, int maxNameCount, int sideLenght);

    public static native String jniLoadFeatureNames();

    public static native void jniSetupBuildingSearch();

    public static native void jniLoadFeatureAttrib(float[] parms, int[] lval, int[] valcolor, int[] inval);

    public static native void jniSetFeatureCenter(String featureName);

    public static native void jniSetupSearchStop(boolean enable);

    public static native int jniSwitchFloor(int newFloorNumber);

    public static native int jniSetLocatingPosition(double worldX, double worldY, int floorNum, double angle, double radius);

    public static native void jniClearLocatingPosition();

    public static native int jniSetRouteData(String routeData);

    public static native String jniGetRouteData();

    public static native int jniClearRouteData();

    public static native void jniSetRouteStart(String pointId);

    public static native void jniClearRouteStart();

    public static native void jniSetRouteStop(String pointId);

    public static native void jniClearRouteStop();

    public static native int jniSelectFeature(String featureName);

    /**
     * Private and takes a single joined string; callers reach it through jniSelectFeatureList,
     * which builds that string from a List.
     */
    private static native int jniSelectFeatures(String featureNames);

    private static native void jniSetFeatureColor(String featureName,
                                                  String color);

    public static native void jniClearFeatureColor(String featureNames);

    private static native int jniSelectSearch(String searchNames);

    public static native void jniClearSearchResult();

    public static native void jniSetLogOpen(boolean open);

    public static native void jniSetDrawExtensionEnable(boolean enable);

    public static native List jniSearchByID(String strPara);

    public static native List jniSearchByName(String strPara, int iFormFirst);

    public static native List jniSearchByType(String strPara, int iFormFirst);

    public static native List jniSearchByCategories(String strPara, int Category);

    public static native void jniInitCIMManager();

    public static native void jniLoadStyle(String style, String path);

    public static native void jniUpdateTextTexture(int[] ucTexData, float[] pWorldCox,
                                                   int[] pWins);

    public static native int jniSetIconByInterface(int[] dataptr, int width,
                                                   int height, String iconName);

    public static native void jniMapScale(float scaleFactor, float x, float y);

    public static native void jniSetMapScale(float scaleFactor);

    public static native void jniMapTranslate(float tranX, float tranY);

    public static native void jniSetMapTranslate(float tranX, float tranY, float tranZ);

    public static native void jniMapRotate(float rotateX, float x, float y);

    public static native void jniSetMapRotate(float rotateX);

    public static native void jniMapIncline(float rotateY, float x, float y);

    public static native void jniSetMapIncline(float rotateY);

    public static native void jniClearSelected();

    public static native void jniClearAllCache();

    public static native void jniClearCache(String buildingID);

    public static native int jniGetBuildingDataVersion(String buildingID);

    public static native String jniSelectXY(float x, float y);

    /**
     * Returns -1 for a null or empty list and does not call native code. Otherwise it returns 0
     * whatever jniSelectFeatures returns, because that int result is discarded. Each element is
     * cast to String, so a non-String element throws ClassCastException, while a null element is
     * concatenated as the text "null".
     */
    public static int jniSelectFeatureList(List lFeatureNames) {
        int result = -1;
        if (lFeatureNames == null || lFeatureNames.size() == 0) {
            result = -1;
        } else {
            Iterator it = lFeatureNames.iterator();
            String featureStrings = "";
            while (it.hasNext()) {
                String s = (String) it.next();
                // Appends a separator after every name, so ["A","B"] builds "A;B;".
                featureStrings = featureStrings + s + ";";
            }
            // Drops the final separator, turning "A;B;" into "A;B". This cannot fail here, because
            // the non-empty list guarantees at least one trailing ';'.
            String store = featureStrings.substring(0,featureStrings.length()-1);
            jniSelectFeatures(store);
            IMLog.logd("###### ---- ======= :" + store);
            result = 0;
        }
        return result;
    }

    /**
     * Uses the same join-and-trim as jniSelectFeatureList. The color string passes through
     * unchanged and applies to every listed feature in one native call. Returns -1 without a
     * native call for a null or empty list, otherwise 0.
     */
    public static int jniSetFeatureColor(List lFeatureNames, String color) {
        int result = -1;
        if (lFeatureNames == null || lFeatureNames.size() == 0) {
            result = -1;
        } else {
            Iterator it = lFeatureNames.iterator();
            String featureStrings = "";
            while (it.hasNext()) {
                String s = (String) it.next();
                featureStrings = featureStrings + s + ";";
            }

            jniSetFeatureColor(
                    featureStrings.substring(0, featureStrings.length() - 1),
                    color);
            result = 0;
        }
        return result;
    }

    /**
     * Uses the same pattern for search results: -1 and no native call for a null or empty list,
     * otherwise 0 after handing "A;B"-style text to jniSelectSearch, whose result is ignored.
     */
    public static int jniSelectSearchResultList(List lFeatureNames) {
        int result = -1;
        if (lFeatureNames == null || lFeatureNames.size() == 0) {
            result = -1;
        } else {
            Iterator it = lFeatureNames.iterator();
            String featureStrings = "";
            while (it.hasNext()) {
                String s = (String) it.next();
                featureStrings = featureStrings + s + ";";
            }
            jniSelectSearch(featureStrings.substring(0, featureStrings.length() - 1));
            result = 0;
        }
        return result;
    }

    public static native int jniSetScreenCenter(double x, double y);

    public static native int jniSetLocationCenter(double x, double y);

    public static native void jniSetExtensionData(byte[] dataptr);

    public static native String jniGetExtensionDetail(String id);

    public static native float jniGetMapIncline();

    public static native float jniGetMapRotate();

    public static native int jniDrawExtension();

    // 获取当前楼宇ID
    public static native String jniGetCurrentBuildingId();

    // 获取当前楼层层号
    public static native int jniGetCurrentFloorNo();

    public static native void jniResetMap();

    public static native List jniSearchByDistance(double centerX, double centerY, int bIndoor, double metersRadius,
                                                  int iLevelNo);

    public static native int jniCreateCustomPointImage(String imgID, int[] pData,
                                                       int nPicWidth, int nPicHeight,
                                                       int nHorAnchorPos, int nVerAnchorPos, double destX, double destY,
                                                       int nLevelNO, String sBuildingID);

    public static native int jniDeleteCustomShape(String sID);

    public static native int jniModifyCustomShape(String sID, int nLevelNO, String sBuildingID);

    public static native int jniCreateCustomPolyline(double[] pWorldX, double[] pWorldY, int nPointNum,
                                                     String sBuildingID);

    public static native int jniCreateCustomPolygon(double[] pWorldX, double[] pWorldY, int nPointNum,
                                                    String sBuildingID);

    public static native void jniSetOutDoorText(int[] pTextType, float[] fareaRect, float gapValue, int outWidth,
                                                int outHeight);

    public static native double jniGetScaleUnit();

    public static native int jniGetAnimationDistance();

    public static native String jniGetOutDoorText(int[] pTextType);

    /**
     * A null or empty native string yields an empty, non-null list. Otherwise the string is split
     * on ';'. String.split drops trailing empty pieces, so "a;b;" gives [a, b], while an interior
     * gap such as "a;;b" keeps an empty entry.
     */
    public static List getAllSearchTypeList(){
        List lType = new ArrayList();
        String lTypeString = jniGetAllSearchType();
        if (null == lTypeString || lTypeString.equals("")){
            return lType;
        }
        String[] lTypeArray = lTypeString.split(";");
        for (String s:lTypeArray){
            lType.add(s);
        }
        return lType;
    }

    private native static String jniGetAllSearchType();

    /**
     * Parses the cached building id string exactly as getAllSearchTypeList parses types, returning
     * an empty list when nothing is cached.
     */
    public static List jniGetAllCachedBuildingIdList(){
        List ret = new ArrayList();
        String temp = jniGetCachedBuildingIds();
        if (null == temp || temp.equals("")){
            return ret;
        }
        String[] tempIds = temp.split(";");
        for (String s:tempIds){
            ret.add(s);
        }
        return ret;
    }

    /**
     * Expects the native result as "x,y". With at least two comma-separated parts, the first two
     * are parsed as doubles, so "120.5,300" gives IMPoint(120.5, 300.0). Any extra parts are
     * ignored. A single part returns null, and a non-numeric part throws NumberFormatException.
     */
    public static IMPoint jniConvertCoordinateToScreen(double x,double y){
        String ret = jniConvertWorldToScreen(x,y);
        String[] temp = ret.split(",");
        if (temp.length >= 2){
            return new IMPoint(Double.valueOf(temp[0]),Double.valueOf(temp[1]));
        }else{
            return null;
        }

    }

    /**
     * Mirrors jniConvertCoordinateToScreen in the other direction, from screen pixels to world
     * coordinates, with the same "x,y" parsing and null result.
     */
    public static IMPoint jniConvertScreenToCoordinate(double screenX,double screenY){
        String ret = jniConvertScreenToWorld(screenX,screenY);
        String[] temp = ret.split(",");
        if (temp.length >= 2){
            return new IMPoint(Double.valueOf(temp[0]),Double.valueOf(temp[1]));
        }else{
            return null;
        }
    }

    /**
     * 获取指定建筑物的所有楼层信息
     * @return IMFloorInfo的List
     */
    public static List getCurrentFloorInfoList(String currentBuildingId){
        // Returns an empty list rather than null when the native string is null or empty.
        List ret = new ArrayList();
        String temp = jniGetBuildingFloorInfosString(currentBuildingId);
        if (null == temp || temp.equals("")){
            return ret;
        }else{
            // Floor records are separated by ';' and their fields by ','.
            String[] floors = temp.split(";");
            for (String floor:floors){
                // The -1 limit keeps trailing empty fields, so "3,F3," still yields three fields
                // with an empty third one. A record with fewer than three fields throws
                // ArrayIndexOutOfBoundsException.
                String[] ts = floor.split(",",-1);
                // Inserting at index 0 reverses the native order: "1,F1,a;2,F2,b" produces [floor
                // 2, floor 1]. The first field must parse as an int or NumberFormatException is
                // thrown.
                ret.add(0,new IMFloorInfo(Integer.parseInt(ts[0]),ts[1],ts[2]));
            }
            return ret;
        }


    }

    /**
     * 获取指定建筑物的信息
     * @return 该建筑物的IMBuildingInfo，
     * 获取不到建筑物信息时返回null
     */
    public static IMBuildingInfo getCurrentBuildingInfo(String curBuilding){
        // Returns null, not an empty object, when the native string is null or empty.
        IMBuildingInfo ret = null;
        String info = jniGetBuildingInfosString(curBuilding);
        if (null == info || info.equals("")){
            return null;
        }
        // Needs at least five comma fields. The first three are passed as strings, and the fourth
        // and fifth must parse as integers. The -1 limit keeps empty trailing fields instead of
        // dropping them.
        String[] eles = info.split(",",-1);
        ret = new IMBuildingInfo(eles[0],eles[1],eles[2],Integer.valueOf(eles[3]),Integer.valueOf(eles[4]));
        return ret;
    }

    // 获得当前缓存的建筑物id列表
    private native static String jniGetCachedBuildingIds();

    private native static String jniGetBuildingFloorInfosString(String buildingID);

    private native static String jniGetBuildingInfosString(String buildingID);

    /**
     * Unlike the neighbouring floor and building getters, this one is public and returns the raw
     * native string without Java-side parsing.
     */
    public native static String jniGetBuildingFloorIndexesString(String buildingID);

    private native static String jniConvertWorldToScreen(double dx, double dy);

    private native static String jniConvertScreenToWorld(double nx, double ny);

    static {
		// Runs once when the class is initialized, before any native method here can be resolved.
		// Catching Throwable means a load failure is only logged and class initialization still
		// completes. Later native calls would then throw UnsatisfiedLinkError at the call site.
		try{
            System.loadLibrary("IndoorMapSDK2.0.0");
            Log.d("JavaLog","xxxxxxxxxxxxxxxxx");
        }catch (Throwable e){
            Log.d("JavaLog",e.getMessage());
        }
	}

}
