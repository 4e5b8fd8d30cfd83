/*
 * Serializable data for one exhibition hall, read from JSON and passed to DisplayHallActivity as
 * the "info" extra.
 */
package com.dorrotec.suzhou.exhibition;

import java.io.Serializable;

public class DisplayHallInfo implements Serializable {
    public String yPoint;
    public String PictureUrlThumb300;
    public String ExhibitRoomName;
    public String zPoint;
    public String xPoint;
    public String Abstract;
    public String RoomMapPictureUrl;
    public String Guid;
}
