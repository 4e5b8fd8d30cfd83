// Stand-in for JPush's cn.jpush.android.api.TagAliasCallback (the push SDK is not served by any
// registry). Written from the app's callers: the result of setAlias/setTags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    /** responseCode 0 means accepted; alias and tags are what the push service now holds. */
    void gotResult(int responseCode, String alias, Set<String> tags);
}
