/*
 * Plain mutable holder for one building's id, Chinese and English names, floor count and default
 * floor. The constructor sets all five values, and each one has its own getter and setter.
 */
package com.amap.api.im.util;

public class IMBuildingInfo {
    private String mBuildingId;
    private String mBuildingNameCN;
    private String mBuildingNameEN;
    private int mFloorCount;
    /**
     * Floor count and default floor are independent ints; any relation between them, such as the
     * default being one of the floors, is left to callers.
     */
    private int mDefaultFloor;
    /**
     * Takes the values in the order the fields are declared and stores them unchanged.
     */
    public IMBuildingInfo(String buildingId, String buildingNameCN, String buildingNameEN, 
            int floorCount, int defaultFloor) {
        mBuildingId = buildingId;
        mBuildingNameCN = buildingNameCN;
        mBuildingNameEN = buildingNameEN;
        mFloorCount = floorCount;
        mDefaultFloor = defaultFloor;
    }
    
    public String getBuildingId() {
        return mBuildingId;
    }
    
    public String getBuildingNameCN() {
        return mBuildingNameCN;
    }
    
    public String getBuildingNameEN() {
        return mBuildingNameEN;
    }
    
    public int getDefaultFloor() {
        return mDefaultFloor;
    }
    
    public int getFloorCount() {
        return mFloorCount;
    }
    
    public void setBuildingId(String buildingId) {
        mBuildingId = buildingId;
    }
    
    public void setBuildingNameCN(String value) {
        mBuildingNameCN = value;
    }
    
    public void setBuildingNameEN(String value) {
        mBuildingNameEN = value;
    }
    
    
    public void setDefaultFloor(int value) {
        mDefaultFloor = value;
    }
    
    public void setFloorCount(int value) {
        mFloorCount = value;
    }
}
