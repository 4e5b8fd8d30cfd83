// Stand-in for the Sina Weibo SDK's share result (com.sina.weibo.sdk.api.share.BaseResponse),
// which no Maven registry serves. errCode: 0 shared, 1 cancelled, 2 failed.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

    public int errCode;
}
