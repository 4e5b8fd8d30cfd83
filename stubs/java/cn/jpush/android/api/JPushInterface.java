// Stand-in for JPush's cn.jpush.android.api.JPushInterface (the push SDK is not served by any
// registry). A plain local stand-in: no push server is reached and no message ever arrives; it
// keeps what the app registers (alias, tags, notification builders) and answers the callbacks.
package cn.jpush.android.api;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class JPushInterface {
    static boolean debugMode;
    static boolean initialised;
    static String alias;
    static Set<String> tags = new HashSet<String>();
    static final Map<Integer, BasicPushNotificationBuilder> builders = new HashMap<Integer, BasicPushNotificationBuilder>();

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        initialised = true;
    }

    public static void setPushNotificationBuilder(Integer builderId, BasicPushNotificationBuilder builder) {
        builders.put(builderId, builder);
    }

    public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
        alias = newAlias;
        // The callback runs at once with code 0, unlike JPush, which answers later after reaching
        // its server.
        if (callback != null) callback.gotResult(0, alias, tags);
    }

    public static void setTags(Context context, Set<String> newTags, TagAliasCallback callback) {
        tags = new HashSet<String>(newTags);
        if (callback != null) callback.gotResult(0, alias, tags);
    }

    /** Usage statistics of the real SDK; nothing is counted here. */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
