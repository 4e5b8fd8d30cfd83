// Stand-in for the Sina Weibo SDK's share interface (com.sina.weibo.sdk.api.share.IWeiboShareAPI),
// which no Maven registry serves.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {
    boolean registerApp();

    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response);

    boolean sendRequest(Activity activity, BaseRequest request);
}
