// Stand-in for the Sina Weibo SDK's request base (com.sina.weibo.sdk.api.share.BaseRequest),
// which no Maven registry serves.
package com.sina.weibo.sdk.api.share;

public class BaseRequest {
    public String transaction;
}
