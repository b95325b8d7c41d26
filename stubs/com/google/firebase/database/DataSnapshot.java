// Stand-in for Firebase Realtime Database's DataSnapshot (not served by the registry): a copy of
// one node of the local tree.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet())
                children.add(new DataSnapshot(e.getKey(), e.getValue()));
        }
        return children;
    }

    /** Fills the public fields of a new instance by name; whole numbers come as Long. */
    public <T> T getValue(Class<T> type) {
        return (T) convert(value, type);
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null) return null;
        // A long outside int range is cut down by intValue here, where Firebase throws
        // DatabaseException instead.
        if (type == int.class || type == Integer.class) return ((Number) value).intValue();
        if (type == long.class || type == Long.class) return ((Number) value).longValue();
        if (type == double.class || type == Double.class) return ((Number) value).doubleValue();
        if (type == float.class || type == Float.class) return ((Number) value).floatValue();
        if (type == boolean.class) return (Boolean) value;
        if (type.isInstance(value)) return value;
        if (!(value instanceof Map)) throw new IllegalArgumentException("Cannot convert " + value + " to " + type.getName());
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object object = constructor.newInstance();
            Map<?, ?> map = (Map<?, ?>) value;
            // Setter methods are never called here, unlike Firebase, which also maps values
            // through setters.
            for (Field f : type.getFields()) {
                int modifiers = f.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || f.isAnnotationPresent(Exclude.class)
                        || !map.containsKey(f.getName())) continue;
                f.setAccessible(true);
                f.set(object, convert(map.get(f.getName()), f.getType()));
            }
            return object;
        } catch (ReflectiveOperationException e) {
            // Failures throw IllegalArgumentException, where Firebase throws DatabaseException.
            throw new IllegalArgumentException("Cannot convert to " + type.getName(), e);
        }
    }
}
