// Stand-in for ShareSDK's one-key share dialog (cn.sharesdk.onekeyshare.OnekeyShare), which no
// Maven registry serves. It keeps what the caller sets; show() finds no share platform here, so no
// account is signed in and nothing is posted.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.framework.Platform;

public class OnekeyShare {

    private final Platform.ShareParams params = new Platform.ShareParams();
    private String title, comment, site, siteUrl, url, titleUrl;
    private boolean ssoDisabled;
    private ShareContentCustomizeCallback callback;

    public void disableSSOWhenAuthorize() {
        ssoDisabled = true;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        params.setText(text);
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setImageUrl(String imageUrl) {
        params.setImageUrl(imageUrl);
    }

    /**
     * The callback is kept but never called, unlike ShareSDK, which calls onShare for each chosen
     * platform.
     */
    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.callback = callback;
    }

    /** Would list the platforms to share "title" on; there are none here, so nothing is posted. */
    public void show(Context context) {
        Log.i("OnekeyShare", "no share platform available; not shared: " + title);
    }
}
