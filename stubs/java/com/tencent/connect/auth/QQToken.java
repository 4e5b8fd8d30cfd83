// Stand-in for the QQ open SDK's token holder (com.tencent.connect.auth.QQToken), which no Maven
// registry serves. It only names the app it belongs to.
package com.tencent.connect.auth;

public class QQToken {

    private final String appId;

    public QQToken(String appId) {
        this.appId = appId;
    }
}
