// Stand-in for the Firebase Realtime Database (not served for this code): one in-memory JSON tree
// per process, seeded from database.json on the class path. Writes apply at once.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    /** Firebase's key order: keys that look like 32-bit integers first, numerically, then the rest as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInt(a);
            Integer y = asInt(b);
            if (x != null && y != null) return Integer.compare(x, y);
            if (x != null) return -1;
            if (y != null) return 1;
            return a.compareTo(b);
        }
    };

    /** The six fields the game server keeps on every users/<uid> node. */
    private static final List<String> USER_FIELDS =
            Arrays.asList("coins", "score", "matches", "velocity", "avgDegrees", "avgTime");

    /** The tree: nested TreeMaps (in key order) with String, Long, Double and Boolean leaves; null when empty. */
    private Object root;

    private FirebaseDatabase() {
        root = normalize(fromJson(loadSeed()));
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, split(path));
    }

    // ---- tree access, used by references and queries ----

    /** A deep copy of the value at the path, or null when nothing is there. */
    synchronized Object read(List<String> path) {
        return copy(getIn(root, path));
    }

    /** Sets (or with null removes) the value at each path, then applies the server's rule. */
    synchronized void write(Map<List<String>, Object> values) {
        for (Map.Entry<List<String>, Object> e : values.entrySet()) {
            root = setIn(root, e.getKey(), 0, normalize(e.getValue()));
        }
        for (List<String> path : values.keySet()) {
            fillUserFields(path);
        }
    }

    /** The game server fills in missing score fields of the users/<uid> nodes a write touched. */
    private void fillUserFields(List<String> path) {
        if (!path.isEmpty() && !path.get(0).equals("users")) return;
        Object users = getIn(root, Arrays.asList("users"));
        if (!(users instanceof Map)) return;
        for (Map.Entry<String, Object> user : asMap(users).entrySet()) {
            if (path.size() > 1 && !path.get(1).equals(user.getKey())) continue;
            if (!(user.getValue() instanceof Map)) continue;
            Map<String, Object> fields = asMap(user.getValue());
            for (String field : USER_FIELDS) {
                if (!fields.containsKey(field)) fields.put(field, 0L);
            }
        }
    }

    // ---- helpers on plain values ----

    /** Splits a path on '/', ignoring empty segments (so leading and trailing '/' are allowed). */
    static List<String> split(String path) {
        List<String> segments = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) segments.add(s);
        }
        return segments;
    }

    /** The value at the path below node, or null. */
    static Object getIn(Object node, List<String> path) {
        for (String segment : path) {
            node = node instanceof Map ? asMap(node).get(segment) : null;
        }
        return node;
    }

    /** Returns node with the value set at path[i..]; empty maps are dropped on the way back up. */
    private static Object setIn(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        if (!(node instanceof Map) && value == null) return node;
        Map<String, Object> map = node instanceof Map ? asMap(node) : new TreeMap<String, Object>(KEY_ORDER);
        String key = path.get(i);
        Object child = setIn(map.get(key), path, i + 1, value);
        if (child == null) map.remove(key);
        else map.put(key, child);
        return map.isEmpty() ? null : map;
    }

    /** Converts a written value to the tree's form: whole numbers as Long, others as Double, TIMESTAMP resolved. */
    private static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 9.2e18) return (long) d;
            return d;
        }
        if (ServerValue.TIMESTAMP.equals(value)) return System.currentTimeMillis();
        if (value instanceof Map) {
            Map<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(e.getValue());
                if (child != null) map.put(String.valueOf(e.getKey()), child);
            }
            return map.isEmpty() ? null : map;
        }
        throw new IllegalArgumentException("Cannot store a value of type " + value.getClass().getName());
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, Object> e : asMap(node).entrySet()) {
            map.put(e.getKey(), copy(e.getValue()));
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object node) {
        return (Map<String, Object>) node;
    }

    private static Integer asInt(String key) {
        if (!key.matches("0|-?[1-9][0-9]{0,9}")) return null;
        long n = Long.parseLong(key);
        if (n < Integer.MIN_VALUE || n > Integer.MAX_VALUE) return null;
        return (int) n;
    }

    // ---- the seed ----

    private static String loadSeed() {
        InputStream in = FirebaseDatabase.class.getResourceAsStream("/database.json");
        if (in == null) throw new IllegalStateException("database.json is missing from the class path");
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read database.json", e);
        }
    }

    /** Parses the JSON text into plain maps; arrays become maps keyed "0", "1", ... */
    private static Object fromJson(String text) {
        try {
            return fromJsonValue(new JSONObject(text));
        } catch (JSONException e) {
            throw new IllegalStateException("database.json is not valid JSON", e);
        }
    }

    private static Object fromJsonValue(Object value) throws JSONException {
        if (value == JSONObject.NULL) return null;
        Map<String, Object> map = new HashMap<>();
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, fromJsonValue(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                map.put(String.valueOf(i), fromJsonValue(array.get(i)));
            }
            return map;
        }
        return value;
    }
}
