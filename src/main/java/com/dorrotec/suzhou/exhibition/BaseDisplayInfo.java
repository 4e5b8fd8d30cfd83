/*
 * Serializable data for one base display, sent as the "info" extra. Its name, cover image, text
 * entries and DispPlaceNo drive the detail screen.
 */
package com.dorrotec.suzhou.exhibition;

import java.io.Serializable;
import java.util.List;

public class BaseDisplayInfo implements Serializable{
    public String DispPlace;
    public List<TextOrImage> listAbstract;
    public String LinkUrl;
    public String AppCoverImg;
    public String DispName;
    public String Guid;
    public Object zPoint;
    public Object yPoint;
    public Object xPoint;
    public String DispPlaceNo;
    public String PictureUrl;
}
