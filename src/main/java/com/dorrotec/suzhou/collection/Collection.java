/*
 * Describes one collection item, with its text, image, count and coordinate fields and a list of
 * typed content entries, and can be serialized together with those entries. The fields are public
 * and also have getters and setters, so both ways reach the same state.
 */
package com.dorrotec.suzhou.collection;

import java.io.Serializable;
import java.util.List;

public class Collection implements Serializable {

    public String Guid;
    public String Title;
    public String age;
    public String Matter;
    public String ThumImg;
    public String App3D;
    public String SpecificSize;
    public int FavoriteCount;
    public int AllCommentCount;
    /**
     * Unlike the two counters above, the share count is held as text.
     */
    public String ShareCount;
    public String CollectionGuid;
    public String FavoriteGuid;
    /**
     * The three coordinates are kept as strings, and nothing here parses them.
     */
    public String xPoint;
    public String yPoint;
    public String zPoint;
    /**
     * This is the only field with a default. It starts as an empty string, while the other
     * reference fields start as null.
     */
    public String WaterImg="";

    public String LinkUrl;

    /**
     * Serialized together with the item. It stays null unless it is set.
     */
    public List<ListContentsBean> listContents;


    public String getGuid() {
        return Guid;
    }

    public void setGuid(String Guid) {
        this.Guid = Guid;
    }

    public String getCollectionGuid() {
        return CollectionGuid;
    }

    public void setCollectionGuid(String CollectionGuid) {
        this.CollectionGuid = CollectionGuid;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getMatter() {
        return Matter;
    }

    public void setMatter(String Matter) {
        this.Matter = Matter;
    }

    public String getThumImg() {
        return ThumImg;
    }

    public void setThumImg(String ThumImg) {
        this.ThumImg = ThumImg;
    }

    public String getApp3D() {
        return App3D;
    }

    public void setApp3D(String App3D) {
        this.App3D = App3D;
    }

    public String getSpecificSize() {
        return SpecificSize;
    }

    public void setSpecificSize(String SpecificSize) {
        this.SpecificSize = SpecificSize;
    }

    public int getFavoriteCount() {
        return FavoriteCount;
    }

    public void setFavoriteCount(int FavoriteCount) {
        this.FavoriteCount = FavoriteCount;
    }

    public int getAllCommentCount() {
        return AllCommentCount;
    }

    public void setAllCommentCount(int AllCommentCount) {
        this.AllCommentCount = AllCommentCount;
    }

    public String getShareCount() {
        return ShareCount;
    }

    public void setShareCount(String ShareCount) {
        this.ShareCount = ShareCount;
    }


    public String getFavoriteGuid() {
        return FavoriteGuid;
    }

    public void setFavoriteGuid(String FavoriteGuid) {
        this.FavoriteGuid = FavoriteGuid;
    }

    public Object getXPoint() {
        return xPoint;
    }

    public void setXPoint(String xPoint) {
        this.xPoint = xPoint;
    }

    public String getYPoint() {
        return yPoint;
    }

    public void setYPoint(String yPoint) {
        this.yPoint = yPoint;
    }

    public String getZPoint() {
        return zPoint;
    }

    public void setZPoint(String zPoint) {
        this.zPoint = zPoint;
    }

    public String getLinkUrl() {
        return LinkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        LinkUrl = linkUrl;
    }

    public List<ListContentsBean> getListContents() {
        return listContents;
    }

    public void setListContents(List<ListContentsBean> listContents) {
        this.listContents = listContents;
    }

    /**
     * This is an inner, non-static class. Each entry is created through a Collection instance and
     * keeps a reference to it, so serializing an entry also serializes that Collection.
     */
    public class ListContentsBean implements Serializable
    {
        /**
         * A value paired with a type string. The class does not check either one.
         */
        public String Value;
        public String Type;

        public String getType() {
            return Type;
        }

        public void setType(String Type) {
            this.Type = Type;
        }

        public String getValue() {
            return Value;
        }

        public void setValue(String Value) {
            this.Value = Value;
        }
    }
}
