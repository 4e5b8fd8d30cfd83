// Stand-in for the Sina Weibo SDK's user model (com.sina.weibo.sdk.openapi.models.User), which no
// Maven registry serves. Reads the fields the app uses from a JSON user object.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

    public String id;
    public String name;
    public String avatar_hd;

    /** Returns null when the text is not a JSON object. */
    public static User parse(String json) {
        try {
            JSONObject o = new JSONObject(json);
            User user = new User();
            user.id = o.optString("id", "");
            user.name = o.optString("name", "");
            user.avatar_hd = o.optString("avatar_hd", "");
            return user;
        } catch (JSONException e) {
            return null;
        }
    }
}
