// Stand-in for the QQ open SDK's sign-in and share entry (com.tencent.tauth.Tencent), which no
// Maven registry serves. There is no QQ client or QQ service here: login and share report an
// error to their listener, no session is ever valid, and no QQ screen is started, so no QQ result
// comes back.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

public class Tencent {

    private final QQToken qqToken;
    private String openId;
    private String accessToken;
    private String expiresIn;

    private Tencent(String appId) {
        qqToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError(-1, "QQ unavailable", "QQ sign-in is not available on this device"));
    }

    /** No QQ client is here to share to: reports an error to the listener. */
    public void shareToQQ(Activity activity, android.os.Bundle params, IUiListener listener) {
        listener.onError(new UiError(-1, "QQ unavailable", "QQ sharing is not available on this device"));
    }

    public void logout(Context context) {
        openId = null;
        accessToken = null;
        expiresIn = null;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }

    /** No token can be checked with QQ here, so no session is valid. */
    public boolean isSessionValid() {
        return false;
    }

    /**
     * Holds only the app id; the QQ SDK's token also carries the open id and access token set
     * here.
     */
    public QQToken getQQToken() {
        return qqToken;
    }

    /** No QQ screen was started, so there is no QQ result to hand on; returns false (not handled). */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
