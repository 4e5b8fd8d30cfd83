/*
 * Holds the comment, share and favorite counters for one item, plus its favorite marker. All three
 * counts start at zero and the marker stays null until it is set. The getters and setters only
 * read and write the fields and do no checks.
 */
package com.dorrotec.suzhou.activity.utils;

public class CountBean {

	
	private int AllCommentCount = 0; //	评论总条数
	private int ShareCount = 0;
	private String FavoriteGuid; //	收藏标识

	private int FavoriteCount = 0; //	收藏总条数


	public int getAllCommentCount() {
		return AllCommentCount;
	}

	public void setAllCommentCount(int allCommentCount) {
		AllCommentCount = allCommentCount;
	}

	public int getShareCount() {
		return ShareCount;
	}

	public void setShareCount(int shareCount) {
		ShareCount = shareCount;
	}

	public String getFavoriteGuid() {
		return FavoriteGuid;
	}

	public void setFavoriteGuid(String favoriteGuid) {
		FavoriteGuid = favoriteGuid;
	}

	public int getFavoriteCount() {
		return FavoriteCount;
	}

	public void setFavoriteCount(int favoriteCount) {
		FavoriteCount = favoriteCount;
	}

}
