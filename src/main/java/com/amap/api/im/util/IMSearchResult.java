/*
 * Mutable holder for one search hit: its ids, name, address, floor number, a score and two
 * classification strings, all set through the constructor.
 */
package com.amap.api.im.util;

public class IMSearchResult {
    private String mId;
    private String mName;
    
    private String mAddress;
    private String mNaviId;
    private String mBrandId;
    private int mFloorNo;
    /**
     * The score is stored as given; nothing here ranks or compares results by it.
     */
    private double mScore;
    /**
     * mAmapType and mCatagory have getters but no setters, so only the constructor assigns them.
     */
    private String mAmapType;
    private String mCatagory;
    /**
     * Takes nine values in the order id, name, address, naviId, brandId, floorNo, score, amapType,
     * category. The category argument lands in mCatagory.
     */
    public IMSearchResult(String id, String name, String address, 
            String naviId, String brandId, int floorNo, double score, String amapType, String category) {
        mId = id;
        mName = name;
        mAddress = address;
        mNaviId = naviId;
        mBrandId = brandId;
        mFloorNo = floorNo;
        mScore = score;
        mAmapType = amapType;
        mCatagory = category;
    }
    
    public String getAddress() {
        return mAddress;
    }
    
    public String getAmapType() {
        return mAmapType;
    }
    

    public String getBrandId() {
        return mBrandId;
    }
    
    public String getCatagory() {
        return mCatagory;
    }
    
    public int getFloorNo() {
        return mFloorNo;
    }
    
    public String getId() {
        return mId;
    }
    
    public String getName() {
        return mName;
    }
    
    public String getNaviId() {
        return mNaviId;
    }
    
    public double getScore() {
        return mScore;
    }
    
    public void setAddress(String value) {
        mAddress = value;
    }
    
    public void setBrandId(String value) {
        mBrandId = value;
    }
    
    public void setFloorNo(int value) {
        mFloorNo = value;
    }
    
    public void setId(String id) {
        mId = id;
    }
    
    public void setName(String value) {
        mName = value;
    }
    
    public void setNaviId(String value) {
        mNaviId = value;
    }
    
    public void setScore(double value) {
        mScore = value;
    }
}
