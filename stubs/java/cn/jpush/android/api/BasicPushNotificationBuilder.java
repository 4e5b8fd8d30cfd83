// Stand-in for JPush's cn.jpush.android.api.BasicPushNotificationBuilder (the push SDK is not
// served by any registry). Holds the notification style the app sets.
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
    public int notificationFlags;
    public int notificationDefaults;

    public BasicPushNotificationBuilder(Context context) {
    }
}
