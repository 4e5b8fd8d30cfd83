package com.dorrotec.suzhou.homepage;

import java.util.List;

/**
 * Answer of getDisplayExhibitByVoiceCode: one exhibit with its name, text, images and audio.
 */
public class VoiceResultBean {
    /**
     * Nothing here sets the fields, so each one stays null unless it is filled from outside and
     * each getter may return null.
     */
    private String ruleName;
    private String coverImage;
    private List<ContentBean> content;
    private List<String> imageList;
    private List<String> voiceList;

    public String getRuleName() {
        return ruleName;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public List<ContentBean> getContent() {
        return content;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public List<String> getVoiceList() {
        return voiceList;
    }

    /** One paragraph: type "txt" (value is text) or "img" (value is an image URL). */
    public static class ContentBean {
        /**
         * The type decides how value is read; the values spelled out are "txt" and "img".
         */
        private String type;
        private String value;

        public String getType() {
            return type;
        }

        public String getValue() {
            return value;
        }
    }
}
