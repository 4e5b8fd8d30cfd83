/*
 * Orders markers by ascending vertex distance using Float.compare, so NaN distances sort last;
 * both arguments are cast to PL_MarkerInfo, so any other element type throws ClassCastException.
 */
package com.cyvidor.street.tools;

import com.cyvidor.street.model.PL_MarkerInfo;

import java.util.Comparator;

/**
 * 重写热点按距离大小排列函数,由小到大排列
 * 
 * 此类不可混淆
 */
@SuppressWarnings("hiding")
public class Util_ComparatorMarker<T> implements Comparator<T>
{
    
    @Override
    public int compare(T arg, T arg1)
    {
        PL_MarkerInfo currentMarker1 = (PL_MarkerInfo) arg;
        PL_MarkerInfo currentMarker2 = (PL_MarkerInfo) arg1;
        
        int flag = Float.compare( currentMarker1.getMarkerVertex().getDistance(), currentMarker2.getMarkerVertex().getDistance());     
        
        return flag;
    }

}
