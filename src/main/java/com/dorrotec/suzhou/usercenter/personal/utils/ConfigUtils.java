package com.dorrotec.suzhou.usercenter.personal.utils;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * Keeps an object as a JSON file (the logged-in user in config/config.json) and reads it back.
 */
public class ConfigUtils {

    /** Writes obj as JSON to path, creating the parent directories; failures are only logged. */
    public static void savaConfigToFile(Object obj, String path) {
        File file = new File(path);
        // Creates config/ so the first save succeeds.
        file.getParentFile().mkdirs();
        // UTF-8 is named on both sides so reading matches writing whatever the platform default
        // is.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            writer.write(new Gson().toJson(obj));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Reads the JSON file at path as a clazz; null when it is missing or unreadable. */
    public static <T> T loadConfigObject(String path, Class<T> clazz) {
        // A missing file, malformed JSON and an empty file all give null.
        try (Reader reader = new InputStreamReader(new FileInputStream(path), "UTF-8")) {
            return new Gson().fromJson(reader, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
