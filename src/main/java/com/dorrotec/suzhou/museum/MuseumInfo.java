package com.dorrotec.suzhou.museum;

import com.dorrotec.suzhou.exhibition.TextOrImage;

import java.util.List;

/**
 * JSON model for the museum introduction and pano link.
 */
public class MuseumInfo {
    public List<TextOrImage> Contents;
    public String Href;

    /** The older reply's shape (MuseumDetailFragment): the text as HTML, a picture, pictures and videos. */
    public static class Older {
        public String Contents;
        public String ThumImg;
        public String[] imagesURL;
        public String[] vedioURL;
    }
}
