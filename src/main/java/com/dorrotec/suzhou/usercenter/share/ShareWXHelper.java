/*
 * One shared helper is created on first use from the application context. It registers the WeChat
 * app id once, then sends web-page messages. The timeline flag sends to Moments when true and to a
 * chat when false.
 */
package com.dorrotec.suzhou.usercenter.share;

import android.content.Context;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares a web page to a WeChat chat or to Moments; WeChat answers through wxapi.WXEntryActivity.
 */
public class ShareWXHelper {
    private static ShareWXHelper instance;
    private final Context context;
    private final IWXAPI api;

    private ShareWXHelper(Context context) {
        // Keeping only the application context stops the shared instance from holding an activity.
        this.context = context.getApplicationContext();
        api = WXAPIFactory.createWXAPI(this.context, KeyUtils.WX_KEY, true);
        api.registerApp(KeyUtils.WX_KEY);
    }

    public static synchronized ShareWXHelper getInstance(Context context) {
        if (instance == null)
            instance = new ShareWXHelper(context);
        return instance;
    }

    public void toShareWebPageByUrl(String title, String url, String description, boolean timeline) {
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = title;
        message.description = description;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A "webpage" prefix plus the current milliseconds gives each request its own transaction
        // tag.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // sendReq returns false when the request could not be handed to WeChat, and a toast
        // reports it.
        if (!api.sendReq(req))
            Toast.makeText(context, "未能打开微信", Toast.LENGTH_SHORT).show();
    }
}
