// Stand-in for the Firebase Realtime Database's DataSnapshot (not served for this code): a copy of
// the data at one place in the tree, as it was when the snapshot was taken.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    /** A Map (in key order, or a query's order), a String, Long, Double, Boolean, or null. */
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    public DataSnapshot child(String path) {
        List<String> segments = FirebaseDatabase.split(path);
        String childKey = segments.isEmpty() ? key : segments.get(segments.size() - 1);
        return new DataSnapshot(childKey, FirebaseDatabase.getIn(value, segments));
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> e : FirebaseDatabase.asMap(value).entrySet()) {
                children.add(new DataSnapshot(e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    /**
     * The value as String, Integer, Long, Boolean, or the primitive classes float, long and boolean
     * (given boxed); a stored number converts to the asked number type. Null when nothing is here.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        if (value == null) return null;
        Object result = value;
        if (valueType == Integer.class) result = ((Number) value).intValue();
        else if (valueType == Long.class || valueType == long.class) result = ((Number) value).longValue();
        else if (valueType == float.class) result = ((Number) value).floatValue();
        return (T) result;
    }
}
