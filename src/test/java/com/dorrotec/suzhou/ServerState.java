package com.dorrotec.suzhou;

import com.dorrotec.suzhou.server.MuseumServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The web-service stand-in's live state as a test in the sandbox sees it. The server's Gson classes
 * are not the sandbox's, so rows pass between them as JSON text.
 */
public final class ServerState {
    private ServerState() {
    }

    private static Object db() throws Exception {
        return MuseumServer.class.getMethod("state").invoke(MuseumTestRunner.SERVER);
    }

    /** The rows of a table whose key has this value (a copy). */
    public static List<JsonObject> rows(String table, String key, String value) throws Exception {
        List<JsonObject> l = new ArrayList<>();
        synchronized (MuseumTestRunner.SERVER) {
            JsonObject db = JsonParser.parseString(db().toString()).getAsJsonObject();
            if (!db.has(table)) return l;
            for (JsonElement e : db.getAsJsonArray(table)) {
                JsonElement v = e.getAsJsonObject().get(key);
                if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) l.add(e.getAsJsonObject());
            }
        }
        return l;
    }

    public static JsonObject row(String table, String key, String value) throws Exception {
        List<JsonObject> l = rows(table, key, value);
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    /** Adds a row to a table of the live state. */
    public static void add(String table, JsonObject row) throws Exception {
        synchronized (MuseumTestRunner.SERVER) {
            Object db = db();
            ClassLoader server = db.getClass().getClassLoader();
            Class<?> element = Class.forName("com.google.gson.JsonElement", true, server);
            if (!(Boolean) db.getClass().getMethod("has", String.class).invoke(db, table))
                db.getClass().getMethod("add", String.class, element).invoke(db, table, Class.forName("com.google.gson.JsonArray", true, server).getConstructor().newInstance());
            Object array = db.getClass().getMethod("getAsJsonArray", String.class).invoke(db, table);
            array.getClass().getMethod("add", element).invoke(array,
                    Class.forName("com.google.gson.JsonParser", true, server).getMethod("parseString", String.class).invoke(null, row.toString()));
        }
    }
}
