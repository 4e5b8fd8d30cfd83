// Stand-in for the Sina Weibo SDK's share factory (com.sina.weibo.sdk.api.share.WeiboShareSDK),
// which no Maven registry serves. There is no Weibo client here: a request is not sent (false),
// and as no Weibo screen was started no intent carries a share result (false, not handled).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return true;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
                return false;
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request) {
                return false;
            }
        };
    }
}
