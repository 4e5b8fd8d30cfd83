// Stand-in for the QQ open SDK's result listener (com.tencent.tauth.IUiListener), which no Maven
// registry serves.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
