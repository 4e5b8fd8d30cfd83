/*
 * Serializable exhibit data, parsed from JSON and passed as the "info" extra.
 */
package com.dorrotec.suzhou.exhibition;

import java.io.Serializable;

public class Exhibit implements Serializable {
    public String App3D;
    public String PictureUrlThumb300;
    public String TemExhibName;
    public String Guid;
    public String Description;
}
