// Stand-in for the QQ open SDK's profile request (com.tencent.connect.UserInfo), which no Maven
// registry serves. There is no QQ service here, so the request reports an error to its listener.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(-1, "QQ unavailable", "QQ user info is not available on this device"));
    }
}
