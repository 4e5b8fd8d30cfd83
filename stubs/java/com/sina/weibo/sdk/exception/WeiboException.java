// Stand-in for the Sina Weibo SDK's exception (com.sina.weibo.sdk.exception), which no Maven
// registry serves.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
