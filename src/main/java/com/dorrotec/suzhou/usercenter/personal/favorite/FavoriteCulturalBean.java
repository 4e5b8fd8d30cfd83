/*
 * Holds one favourite entry of the cultural list as private fields, each with a getter and setter
 * pair, plus a list of type/value pairs in the inner ListContentsBean. Nothing is checked or
 * derived: each setter stores its argument as given and each getter returns it unchanged. Until
 * set, the String and List fields are null and the three int counts are 0.
 */
package com.dorrotec.suzhou.usercenter.personal.favorite;

import java.io.Serializable;
import java.util.List;

/**
 * 我的收藏 文博收藏列表 实体
 */
public class FavoriteCulturalBean {

    private String Guid;
    private String CollectionGuid;
    private String Title;
    private String age;
    private String Matter;
    private String ThumImg;
    private String App3D;
    private String SpecificSize;
    private int FavoriteCount;
    private int AllCommentCount;
    private int ShareCount;
    private String FavoriteGuid;
    private String LinkUrl;
    /**
     * The setter keeps the caller's list itself, not a copy, and the getter returns that same
     * list, so edits made through either side are seen by both.
     */
    private List<ListContentsBean> listContents;

    public String getGuid() {
        return Guid;
    }

    public void setGuid(String Guid) {
        this.Guid = Guid;
    }

    public String getCollectionGuid() {
        return CollectionGuid;
    }

    /**
     * Unlike most setters here, this one and setLinkUrl assign without this., which works because
     * the parameter name differs from the field only in case.
     */
    public void setCollectionGuid(String collectionGuid) {
        CollectionGuid = collectionGuid;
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

    public int getShareCount() {
        return ShareCount;
    }

    public void setShareCount(int ShareCount) {
        this.ShareCount = ShareCount;
    }

    public String getFavoriteGuid() {
        return FavoriteGuid;
    }

    public void setFavoriteGuid(String FavoriteGuid) {
        this.FavoriteGuid = FavoriteGuid;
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
     * As a non-static inner class, each ListContentsBean belongs to an enclosing
     * FavoriteCulturalBean and is created through one, for example outer.new ListContentsBean().
     * It carries one Type string and one Value string, both null until set.
     */
    public class ListContentsBean implements Serializable {
        private String Type;
        private String Value;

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
