package com.dorrotec.suzhou.usercenter.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * Shares a web page (title, summary, image) to QQ; the result goes to the given listener, through
 * the caller's onActivityResult and Tencent.onActivityResultData.
 */
public class ShareQQHelper {
    private final Activity activity;
    private final IUiListener listener;
    private final Tencent tencent;

    private ShareQQHelper(Context context, IUiListener listener) {
        // The context must be an Activity, or this cast throws.
        this.activity = (Activity) context;
        this.listener = listener;
        // The SDK instance gets the application context.
        tencent = Tencent.createInstance(KeyUtils.QQ_KEY, context.getApplicationContext());
    }

    /** A new helper for each share, so the result reaches the listener given here. */
    public static ShareQQHelper getInstance(Context context, IUiListener listener) {
        return new ShareQQHelper(context, listener);
    }

    public void toShare(String title, String url, String summary, String imageUrl) {
        Bundle params = new Bundle();
        // The default type is a text-and-image share that opens the target URL.
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
        // The listener hears back only if the caller forwards its onActivityResult to
        // Tencent.onActivityResultData.
        tencent.shareToQQ(activity, params, listener);
    }
}
