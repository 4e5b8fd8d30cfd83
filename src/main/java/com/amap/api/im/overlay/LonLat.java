/*
 * Mutable pair holding a longitude and latitude as public doubles.
 */
package com.amap.api.im.overlay;

public class LonLat {
    public  double  mLongitude;
    public  double  mLatitude;
    
    public LonLat(double dLon, double dLat) {
        mLongitude = dLon;
        mLatitude = dLat;
    }
}
