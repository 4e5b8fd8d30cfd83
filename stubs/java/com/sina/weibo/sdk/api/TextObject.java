// Stand-in for the Sina Weibo SDK's text content (com.sina.weibo.sdk.api.TextObject), which no
// Maven registry serves.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
