// Stand-in for ShareSDK's entry point (cn.sharesdk.framework.ShareSDK), which no Maven registry
// serves. No share platform is registered here, so there is nothing to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
