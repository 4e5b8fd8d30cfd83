package com.dorrotec.suzhou.usercenter.share;

/**
 * App ids and keys registered with the share and pay platforms (placeholders in this tree).
 */
public class KeyUtils {
    /** WeChat app id, for sharing and paying. */
    public static final String WX_KEY = "YOUR_WX_APP_ID";
    /** WeChat Pay merchant key, for signing pay requests. */
    public static final String WX_PAY_KEY = "YOUR_WX_PAY_KEY";
    /**
     * QQ app id, passed to Tencent.createInstance.
     */
    public static final String QQ_KEY = "YOUR_QQ_APP_ID";
    /**
     * Weibo app key, passed to WeiboShareSDK.createWeiboAPI.
     */
    public static final String SINA_WB_KEY = "YOUR_WEIBO_APP_KEY";
}
