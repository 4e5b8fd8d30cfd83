/*
 * Each getInstance builds a new helper. It registers the app key and passes the given intent
 * straight to the Weibo SDK, so a share result carried by that intent reaches the response
 * handler. toShare then joins title, summary and link into one text message and sends it from the
 * caller's activity.
 */
package com.dorrotec.suzhou.usercenter.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

/**
 * Shares a text with a link to Sina Weibo; a share result carried by the given intent is handed
 * to the given response handler.
 */
public class ShareSinaWBHelper {
    private final Activity activity;
    private final IWeiboShareAPI api;

    private ShareSinaWBHelper(Context context, Intent intent, IWeiboHandler.Response response) {
        // The context must be an Activity, because the request is launched from it.
        activity = (Activity) context;
        api = WeiboShareSDK.createWeiboAPI(context, KeyUtils.SINA_WB_KEY);
        api.registerApp();
        api.handleWeiboResponse(intent, response);
    }

    public static ShareSinaWBHelper getInstance(Context context, Intent intent, IWeiboHandler.Response response) {
        return new ShareSinaWBHelper(context, intent, response);
    }

    public void toShare(String title, String url, String summary) {
        TextObject text = new TextObject();
        // E.g. title T, summary S and link U give T, a line break, then "S U".
        text.text = title + "\n" + summary + " " + url;
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.textObject = text;
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds labels each request with a distinct transaction.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = message;
        // A false return means the request could not be started, which is reported with a toast.
        if (!api.sendRequest(activity, request))
            Toast.makeText(activity, "未能打开微博", Toast.LENGTH_SHORT).show();
    }
}
