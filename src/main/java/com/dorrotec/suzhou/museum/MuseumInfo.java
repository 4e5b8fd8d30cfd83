package com.dorrotec.suzhou.museum;

import com.dorrotec.suzhou.exhibition.TextOrImage;

import java.util.List;

/**
 * JSON model for the museum introduction and pano link.
 */
public class MuseumInfo {
    public List<TextOrImage> Contents;
    public String Href;
}
