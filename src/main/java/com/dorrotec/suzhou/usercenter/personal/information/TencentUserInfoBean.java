package com.dorrotec.suzhou.usercenter.personal.information;

/**
 * The QQ user-info reply, read by Gson: the nickname and the large avatar URL.
 */
public class TencentUserInfoBean {

    /**
     * Field names must match the reply's JSON keys, because Gson maps by field name.
     */
    private String nickname;
    private String figureurl_qq_2;

    public String getNickname() {
        return nickname;
    }

    public String getFigureurl_qq_2() {
        return figureurl_qq_2;
    }
}
