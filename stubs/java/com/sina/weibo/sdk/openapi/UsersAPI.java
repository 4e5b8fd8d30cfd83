// Stand-in for the Sina Weibo SDK's users API (com.sina.weibo.sdk.openapi.UsersAPI), which no
// Maven registry serves. There is no Weibo service here, so a profile request reports an error.
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {

    /**
     * Ignores all three arguments, while the SDK's UsersAPI keeps them for its requests.
     */
    public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
    }

    public void show(long uid, RequestListener listener) {
        listener.onWeiboException(new WeiboException("Weibo user " + uid + " is not available on this device"));
    }
}
