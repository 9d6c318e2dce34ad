// Stand-in for the Firebase realtime database client: a small in-memory tree shared by the process.
package com.firebase.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An unchanging copy of one node: nodes read as HashMaps (children in order), leaves as String,
 * Long, Double or Boolean.
 */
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

    /** Returns the value, or null when the node does not exist. */
    public Object getValue() {
        return copy(value, false);
    }

    public boolean exists() {
        return value != null;
    }

    /** Returns the snapshot of a child path; it does not exist when the path holds nothing. */
    public DataSnapshot child(String path) {
        Object node = value;
        String name = key;
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
                name = part;
            }
        }
        return new DataSnapshot(name, node);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    /** Returns the children in order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }

    static Object copy(Object value) {
        return copy(value, true);
    }

    /** Deep copy; nodes become LinkedHashMaps, sorted by key when asked, else in their order. */
    private static Object copy(Object value, boolean sorted) {
        if (!(value instanceof Map)) {
            return value;
        }
        List<String> keys = new ArrayList<>();
        for (Object childKey : ((Map<?, ?>) value).keySet()) {
            keys.add((String) childKey);
        }
        if (sorted) {
            Collections.sort(keys, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    return Query.compareKeys(a, b);
                }
            });
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (String childKey : keys) {
            result.put(childKey, copy(((Map<?, ?>) value).get(childKey), sorted));
        }
        return result;
    }
}
