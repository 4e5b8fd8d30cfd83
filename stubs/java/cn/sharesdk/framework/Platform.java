// Stand-in for ShareSDK's share platform (cn.sharesdk.framework.Platform), which no Maven registry
// serves. Only the members the app's share callbacks use; this stand-in offers no platform.
package cn.sharesdk.framework;

public abstract class Platform {

    public abstract int getId();

    /** What is to be posted on one platform. */
    public static class ShareParams {
        private String text;
        private String imageUrl;

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }
}
