package com.dorrotec.suzhou;

import static com.dorrotec.suzhou.MuseumTestRunner.SERVER;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Rows of the web-service stand-in's live state, read and added under the server's lock. */
public final class ServerState {
    /**
     * Holds static helpers only.
     */
    private ServerState() {
    }

    /** Copies of the rows of a table whose key has this value. */
    public static List<JsonObject> rows(String table, String key, String value) {
        // Returns an empty list, not an error, when the table does not exist yet.
        List<JsonObject> l = new ArrayList<>();
        synchronized (SERVER) {
            if (!SERVER.state().has(table)) return l;
            for (JsonElement e : SERVER.state().getAsJsonArray(table)) {
                JsonElement v = e.getAsJsonObject().get(key);
                // Rows that lack the key, or have it as null, are skipped. Each match is
                // deep-copied, so the caller can keep and change it after the lock is released.
                if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) l.add(e.getAsJsonObject().deepCopy());
            }
        }
        return l;
    }

    /** The last such row, or null. */
    public static JsonObject row(String table, String key, String value) {
        // rows keeps array order, so the last element is the row added most recently.
        List<JsonObject> l = rows(table, key, value);
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    public static void add(String table, JsonObject row) {
        // The first add to a table creates its array. The row is stored as passed, not copied, so
        // later changes by the caller reach the live state.
        synchronized (SERVER) {
            if (!SERVER.state().has(table)) SERVER.state().add(table, new JsonArray());
            SERVER.state().getAsJsonArray(table).add(row);
        }
    }
}
