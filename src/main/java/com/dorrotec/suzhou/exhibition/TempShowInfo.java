/*
 * Serializable record of one temporary exhibition, sent to the detail screen as the "info" extra;
 * an empty FavoriteGuid means not favorited.
 */
package com.dorrotec.suzhou.exhibition;

import java.io.Serializable;
import java.util.List;

public class TempShowInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String Guid, FavoriteGuid, LinkUrl, TempName, TempPlace, strStartDate, strEndDate, AppCoverImg;
    public int FavoriteCount, ShareCount, AllCommentCount;
    public List<TextOrImage> listAbstract;
}
