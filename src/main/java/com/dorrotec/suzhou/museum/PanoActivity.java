/*
 * Opens panorama pages in the WebViewActivity screen and widens its WebView settings for
 * full-page, script-drawn scenes.
 */
package com.dorrotec.suzhou.museum;

import android.webkit.WebSettings;

/**
 * 全景导览：带 "url"（getMuseumInfo 的 Href，或 MuseumFragment 给出的默认导览地址）和 "Name" 打开。
 * 全景页面是脚本绘制的整页画面，需要存储、整页缩放和横竖屏自适应。
 */
public class PanoActivity extends WebViewActivity {

    @Override
    protected void initSettings(WebSettings webSettings) {
        // Keeps the base UTF-8 and JavaScript settings, which the panorama scripts need.
        super.initSettings(webSettings);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
    }
}
