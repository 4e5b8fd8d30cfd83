/*
 * Holds one of the user's comments as returned by the comment list request, from which the list
 * screen reads the name, text and time to display and the type, target ID and GUID to act on.
 * Instances are plain data, read and written only through the getters and setters.
 */
package com.dorrotec.suzhou.usercenter.personal.comment;

public class CommentBean {
    /** 评论ID**/
    private String Guid;
    /**评论名称**/
    private String CommentName;
    /**登陆账号**/
    private String LoginName;
    /** 评论类型*/
    private int Type;
    /** 评论时间 */
    private String ReplayTime;
    /** 用户GUID */
    private String UserGuid;
    /**
     * 被评论对象ID
     **/
    private String CommentID;
    /**用户头像**/
    private String AvatarUrl;
    /**评论内容**/
    private String ReplayMsg;

    public String getReplayMsg() {
        return ReplayMsg;
    }

    public void setReplayMsg(String replayMsg) {
        ReplayMsg = replayMsg;
    }

    /**
     * The GUID identifies the comment itself; the list screen joins the selected comments' GUIDs
     * with commas to build a delete request.
     */
    public String getGuid() {
        return Guid;
    }

    public void setGuid(String guid) {
        Guid = guid;
    }

    public String getCommentName() {
        return CommentName;
    }

    public void setCommentName(String commentName) {
        CommentName = commentName;
    }

    public String getLoginName() {
        return LoginName;
    }

    public void setLoginName(String loginName) {
        LoginName = loginName;
    }

    /**
     * The list screen reads this to choose a lookup on tap: 0 fetches a collection item, 1, 2 or 3
     * fetch an activity, and 4 fetches a temporary exhibition.
     */
    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getReplayTime() {
        return ReplayTime;
    }

    public void setReplayTime(String replayTime) {
        ReplayTime = replayTime;
    }

    public String getUserGuid() {
        return UserGuid;
    }

    public void setUserGuid(String loginGuid) {
        UserGuid = loginGuid;
    }

    /**
     * Passed with the type to the detail lookup, so it names the commented object rather than the
     * comment.
     */
    public String getCommentID() {
        return CommentID;
    }

    public void setCommentID(String commentID) {
        CommentID = commentID;
    }

    public String getAvatarUrl() {
        return AvatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        AvatarUrl = avatarUrl;
    }
}
