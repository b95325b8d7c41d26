// Stand-in for Firebase Realtime Database (not served by the registry): one JSON tree in this
// process, loaded on first use from the file that the system property "firebase.data" names.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;
    final Map<String, Object> root = new TreeMap<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            String file = System.getProperty("firebase.data");
            if (file != null) {
                try {
                    JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
                    instance.root.putAll((Map<String, Object>) fromJson(json));
                } catch (Exception e) {
                    throw new IllegalStateException("Cannot read " + file, e);
                }
            }
        }
        return instance;
    }

    private static Object fromJson(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new TreeMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = fromJson(((JSONObject) json).get(key));
                if (value != null) map.put(key, value);
            }
            return map;
        }
        if (json instanceof JSONArray) {
            Map<String, Object> map = new TreeMap<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++)
                map.put(String.valueOf(i), fromJson(((JSONArray) json).get(i)));
            return map;
        }
        return json == JSONObject.NULL ? null : DatabaseReference.toTreeValue(json);
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /**
     * The path is not checked, unlike Firebase, which throws a DatabaseException for paths holding
     * '.', '#', '$', '[' or ']'.
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }
}
