// Stand-in for Firebase Realtime Database's DatabaseReference (not served by the registry):
// writes into the local tree and tells the listeners.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class DatabaseReference extends Query {

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long lastPushTime;
    private static long pushCounter;

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, null, null);
    }

    public DatabaseReference child(String childPath) {
        // The child path is not checked here, unlike Firebase, which throws a DatabaseException
        // for keys holding '.', '#', '$', '[' or ']'.
        return new DatabaseReference(database, path + "/" + childPath);
    }

    /** A child with a new key: eight characters of the time, then twelve of a rising counter. */
    public DatabaseReference push() {
        char[] key = new char[20];
        synchronized (DatabaseReference.class) {
            long now = System.currentTimeMillis();
            if (now == lastPushTime) {
                pushCounter++;
            } else {
                lastPushTime = now;
                pushCounter = new Random().nextLong() >>> 8;
            }
            for (int i = 7; i >= 0; i--, now /= 64) key[i] = PUSH_CHARS.charAt((int) (now % 64));
            long counter = pushCounter;
            for (int i = 19; i >= 8; i--, counter /= 64) key[i] = PUSH_CHARS.charAt((int) (counter % 64));
        }
        return child(new String(key));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** Stores the value, an object's public fields but excluded ones; null removes the node. */
    public void setValue(Object value) {
        // The write reaches the in-process tree before this method returns, and nothing is handed
        // back, unlike Firebase, whose setValue is asynchronous and returns a Task.
        Object stored = toTreeValue(value);
        synchronized (database.root) {
            if (path.isEmpty()) {
                database.root.clear();
                if (stored instanceof Map) database.root.putAll((Map<String, Object>) stored);
            } else {
                Map<String, Object> parent = database.root;
                String[] segments = path.split("/");
                for (int i = 0; i < segments.length - 1; i++) {
                    Object next = parent.get(segments[i]);
                    if (!(next instanceof Map)) {
                        if (stored == null) break;
                        next = new TreeMap<String, Object>();
                        parent.put(segments[i], next);
                    }
                    parent = (Map<String, Object>) next;
                }
                if (stored == null) parent.remove(segments[segments.length - 1]);
                else parent.put(segments[segments.length - 1], stored);
            }
        }
        changed(path);
    }

    static Object node(Map<String, Object> root, String path) {
        Object node = root;
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) continue;
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    static Object toTreeValue(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) ((Number) value).longValue() : (Object) d;
        }
        Map<String, Object> map = new TreeMap<>();
        try {
            if (value instanceof Map) {
                if (value.equals(ServerValue.TIMESTAMP)) return System.currentTimeMillis();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    Object child = toTreeValue(e.getValue());
                    if (child != null) map.put(String.valueOf(e.getKey()), child);
                }
            } else {
                // Only public fields are read, so a value reachable only through a public getter
                // is dropped, unlike Firebase, which also maps getters.
                for (Field f : value.getClass().getFields()) {
                    if (Modifier.isStatic(f.getModifiers()) || f.isAnnotationPresent(Exclude.class)) continue;
                    f.setAccessible(true);
                    Object child = toTreeValue(f.get(value));
                    if (child != null) map.put(f.getName(), child);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
        return map.isEmpty() ? null : map;
    }
}
