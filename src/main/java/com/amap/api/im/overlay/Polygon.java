/*
 * Describes a filled area overlay: a raw List of positions, a border width, fill and border
 * colours held as strings, and a floor index. Each setter stores its value and returns the same
 * Polygon, so settings can be chained after construction.
 */
package com.amap.api.im.overlay;

import java.util.List;

public class Polygon {
    String mID = "";
    /**
     * Raw list with no element type; it is null until setPosition is called, and the getter hands
     * back that same list.
     */
    List mPosition;
    float mBorderWidth = 0.0f;
    String mFillColor = "0x00000000";
    String mBorderColor = "0x00000000";
    /**
     * Floor index starts at 1, border width at 0, and both colours at the same string value.
     */
    int mFloorindex = 1;
    
    public Polygon(String id) {
        mID = id;
    }

    public String getBorderColor() {
        return mBorderColor;
    }

    public float getBorderWidth() {
        return mBorderWidth;
    }

    public String getFillColor() {
        return mFillColor;
    }

    public int getFloorIndex() {
        return mFloorindex;
    }

    public String getID() {
        return mID;
    }

    public List getPosition() {
        return mPosition;
    }

    public Polygon setBorderColor(String borderColor) {
        mBorderColor = borderColor;
        return this;
    }

    public Polygon setBorderWidth(float borderWidth) {
        mBorderWidth = borderWidth;
        return this;
    }

    public Polygon setFillColor(String fillColor) {
        mFillColor = fillColor;
        return this;
    }

    public Polygon setFloorIndex(int index) {
        mFloorindex = index;
        return this;
    }

    public Polygon setPosition(List position) {
        mPosition = position;
        return this;
    }
}
