// Stand-in for Firebase Realtime Database's Query (not served by the registry): reads the local
// tree, optionally kept and ordered by one child from a start value; callbacks run on the main
// looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    private static final List<Object[]> LISTENERS = new ArrayList<>();

    final FirebaseDatabase database;
    final String path;
    private final String orderBy;
    private final Double start;

    Query(FirebaseDatabase database, String path, String orderBy, Double start) {
        this.database = database;
        this.path = String.join("/", path.split("/+")).replaceAll("^/|/$", "");
        this.orderBy = orderBy;
        this.start = start;
    }

    public Query orderByChild(String key) {
        return new Query(database, path, key, start);
    }

    public Query startAt(double value) {
        return new Query(database, path, orderBy, value);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        deliver(listener);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        synchronized (LISTENERS) {
            LISTENERS.add(new Object[]{this, listener});
        }
        deliver(listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        synchronized (LISTENERS) {
            // This removes every registration of the listener at the same path, whatever its
            // ordering or start value, whereas Firebase removes it only from the query it is
            // called on.
            LISTENERS.removeIf(r -> r[1] == listener && ((Query) r[0]).path.equals(path));
        }
    }

    /** Delivers the current value again to every listener at, above or below the changed path. */
    static void changed(String path) {
        List<Object[]> affected = new ArrayList<>();
        synchronized (LISTENERS) {
            for (Object[] r : LISTENERS) {
                String other = ((Query) r[0]).path;
                if (related(other, path) || related(path, other)) affected.add(r);
            }
        }
        // Listeners are called again even when the written value equals the old one, unlike
        // Firebase, which raises a value event only when the data under the query changes.
        for (Object[] r : affected) ((Query) r[0]).deliver((ValueEventListener) r[1]);
    }

    private static boolean related(String ancestor, String path) {
        return ancestor.isEmpty() || path.equals(ancestor) || path.startsWith(ancestor + "/");
    }

    private void deliver(ValueEventListener listener) {
        // onCancelled is never called in this stub, whereas Firebase calls it when a read is
        // denied.
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot()));
    }

    private DataSnapshot snapshot() {
        Object value;
        synchronized (database.root) {
            value = copy(DatabaseReference.node(database.root, path));
        }
        if (orderBy != null && value instanceof Map) {
            List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) value).entrySet());
            children.sort((a, b) -> compare(child(a.getValue()), child(b.getValue())));
            Map<String, Object> kept = new LinkedHashMap<>();
            for (Map.Entry<String, Object> c : children) {
                if (start == null || compare(child(c.getValue()), start) >= 0) kept.put(c.getKey(), c.getValue());
            }
            value = kept.isEmpty() ? null : kept;
        }
        String[] segments = path.split("/");
        return new DataSnapshot(path.isEmpty() ? null : segments[segments.length - 1], value);
    }

    private Object child(Object value) {
        return value instanceof Map ? ((Map<?, ?>) value).get(orderBy) : null;
    }

    /** The server's order of values: null, false, true, numbers, strings, objects. */
    private static int compare(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0) return rank;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Boolean || a instanceof String) return ((Comparable<Object>) a).compareTo(b);
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return (Boolean) value ? 2 : 1;
        if (value instanceof Number) return 3;
        return value instanceof String ? 4 : 5;
    }

    private static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Iterator<Map.Entry<String, Object>> it = ((Map<String, Object>) value).entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Object> e = it.next();
            copy.put(e.getKey(), copy(e.getValue()));
        }
        return copy;
    }
}
