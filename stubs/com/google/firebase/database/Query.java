// Stand-in for the Firebase Realtime Database's Query (not served for this code): ordering and
// limits over the in-memory tree; single-value listeners are answered on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    private final String orderBy;
    private final int first;
    private final int last;

    Query(FirebaseDatabase database, List<String> path, String orderBy, int first, int last) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.first = first;
        this.last = last;
    }

    public Query orderByChild(String key) {
        return new Query(database, path, key, first, last);
    }

    public Query limitToFirst(int limit) {
        return new Query(database, path, orderBy, limit, 0);
    }

    public Query limitToLast(int limit) {
        return new Query(database, path, orderBy, 0, limit);
    }

    /** Posts the answer to the main thread; the snapshot is taken when the answer runs. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot());
            }
        });
    }

    DataSnapshot snapshot() {
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        Object value = database.read(path);
        if (!(value instanceof Map) || (orderBy == null && first == 0 && last == 0)) {
            return new DataSnapshot(key, value);
        }
        // The copy is in key order, and the sort is stable, so ties stay in key order.
        List<Map.Entry<String, Object>> children = new ArrayList<>(FirebaseDatabase.asMap(value).entrySet());
        if (orderBy != null) Collections.sort(children, byChild());
        if (first > 0) children = children.subList(0, Math.min(first, children.size()));
        if (last > 0) children = children.subList(Math.max(0, children.size() - last), children.size());
        Map<String, Object> ordered = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) ordered.put(child.getKey(), child.getValue());
        return new DataSnapshot(key, ordered);
    }

    /** Missing first, then false, true, numbers ascending, strings ascending, and objects last. */
    private Comparator<Map.Entry<String, Object>> byChild() {
        final List<String> childPath = FirebaseDatabase.split(orderBy);
        return new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                Object x = FirebaseDatabase.getIn(a.getValue(), childPath);
                Object y = FirebaseDatabase.getIn(b.getValue(), childPath);
                int byRank = Integer.compare(rank(x), rank(y));
                if (byRank != 0) return byRank;
                if (x instanceof Number) return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
                if (x instanceof String) return ((String) x).compareTo((String) y);
                return 0;
            }
        };
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (Boolean.FALSE.equals(value)) return 1;
        if (Boolean.TRUE.equals(value)) return 2;
        if (value instanceof Number) return 3;
        if (value instanceof String) return 4;
        return 5;
    }
}
