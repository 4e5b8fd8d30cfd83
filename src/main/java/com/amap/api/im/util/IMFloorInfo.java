/*
 * Holds one floor's number together with a name and a second string, mFloorNona, each readable and
 * replaceable.
 */
package com.amap.api.im.util;

public class IMFloorInfo {
    private int mFloorNo;
    private String mFloorName;
    private String mFloorNona;
    /**
     * With this constructor mFloorNona stays null until setFloorNona is called.
     */
    public IMFloorInfo(int floorNo, String floorName) {
        mFloorNo = floorNo;
        mFloorName = floorName;
    }
    
    /**
     * Watch the argument order: floorNona comes before floorName.
     */
    public IMFloorInfo(int floorNo, String floorNona, String floorName) {
        mFloorNo = floorNo;
        mFloorNona = floorNona;
        mFloorName = floorName;
    }
    
    public String getFloorName() {
        return mFloorName;
    }
    
    public int getFloorNo() {
        return mFloorNo;
    }
    
    public String getFloorNona() {
        return mFloorNona;
    }
    
    public void setFloorName(String value) {
        mFloorName = value;
    }
    
    public void setFloorNo(int floorNo) {
        mFloorNo = floorNo;
    }
    
    public void setFloorNona(String value) {
        mFloorNona = value;
    }
}
