/*
 * Describes a point overlay: an id, a LonLat position, an icon bitmap with its image key, an x/y
 * anchor offset and a floor index. Every setter returns the same Marker, so calls chain, e.g. new
 * Marker(id).setPosition(p).setIcon(b, key).
 */
package com.amap.api.im.overlay;

import android.graphics.Bitmap;

public final class Marker {
    String mID ;
    LonLat mPosition;
    Bitmap mBitmap;
    String mImageKey;
    int mXoffset = 0;
    int mYoffset = 0;
    /**
     * Floor index is 1 until setFloorIndex changes it; the anchor starts at 0, 0.
     */
    int mFloorindex = 1;
    
    public Marker(String id) {
        mID = id;
        // The image key starts as an empty string, while the bitmap and position stay null until
        // set.
        mImageKey = "";
    }

    /**
     * Builds a new {x, y} array on each call, so changing the array does not move the marker.
     */
    public int[] getAnchor() {
        return new int[] {mXoffset, mYoffset};
    }

    public int getFloorIndex() {
        return mFloorindex;
    }

    public String getID() {
        return mID;
    }

    public Bitmap getIcon() {
        return mBitmap;
    }

    public String getImageKey() {
        return mImageKey;
    }

    public LonLat getPosition() {
        return mPosition;
    }

    public Marker setAnchor(int x, int y) {
        mXoffset = x;
        mYoffset = y;
        return this;
    }

    public Marker setFloorIndex(int index) {
        mFloorindex = index;
        return this;
    }

    public Marker setIcon(Bitmap bitmap, String key) {
        mBitmap = bitmap;
        mImageKey = key;
        return this;
    }

    public Marker setPosition(LonLat position) {
        mPosition = position;
        return this;
    }
}
