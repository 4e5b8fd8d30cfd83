// Stand-in for the old WeChat SDK's API (com.tencent.mm.sdk.openapi.IWXAPI), which no Maven
// registry serves; WXAPIFactory hands each call on to the served opensdk.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
