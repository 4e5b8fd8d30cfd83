// Stand-in for the Sina Weibo SDK's sign-in handler (com.sina.weibo.sdk.auth.sso.SsoHandler),
// which no Maven registry serves. There is no Weibo client here: sign-in reports an error to its
// listener and starts no Weibo screen, so there is no result to hand on.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorizeClientSso(WeiboAuthListener listener) {
        listener.onWeiboException(new WeiboException("Weibo sign-in is not available on this device"));
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
