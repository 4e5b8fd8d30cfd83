/*
 * Describes a line overlay through a raw List of positions, with a width, a colour held as a
 * string and a floor index. Each setter stores its value and returns the same PolyLine for
 * chaining.
 */
package com.amap.api.im.overlay;

import java.util.List;

public class PolyLine {
    String mID = "";
    List mPosition;
    /**
     * Defaults are zero width, the colour string shown and floor 1.
     */
    float mLineWidth = 0.0f;
    String mLineColor = "0x00000000";
    int mFloorindex = 1;
    /**
     * getFloorIndex and setFloorIndex read and write mFloorindex, not this field.
     */
    int floorindex = 1;
    
    public PolyLine(String id){
        mID = id;
    }

    public int getFloorIndex() {
        return mFloorindex;
    }

    public String getID() {
        return mID;
    }

    public String getLineColor() {
        return mLineColor;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    /**
     * Returns the very list passed to setPosition, or null before it is called.
     */
    public List getPosition() {
        return mPosition;
    }

    public PolyLine setFloorIndex(int index) {
        mFloorindex = index;
        return this;
    }

    public PolyLine setLineColor(String lineColor) {
        mLineColor = lineColor;
        return this;
    }

    public PolyLine setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
        return this;
    }

    public PolyLine setPosition(List position) {
        mPosition = position;
        return this;
    }
}
