// Stand-in for the Firebase realtime database client: a small in-memory tree shared by the process.
package com.firebase.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A sorted, filtered view of the children of one path. Children are ordered by key, or by the
 * value of one of their own children after orderByChild; startAt and limitToLast narrow the view.
 */
public class Query {

    private final Firebase ref;
    private final String path;
    private String orderChild;
    private Double start;
    private int limit;

    Query(Firebase ref, String path) {
        this.ref = ref;
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(ref(), path);
        query.orderChild = orderChild;
        query.start = start;
        query.limit = limit;
        return query;
    }

    Firebase ref() {
        return ref;
    }

    String getPath() {
        return path;
    }

    public Query orderByChild(String child) {
        Query query = copy();
        query.orderChild = child;
        return query;
    }

    /** Keeps the children whose ordering value is at least the given one. */
    public Query startAt(double value) {
        Query query = copy();
        query.start = value;
        return query;
    }

    /** Keeps the last children in order, at most the given number. */
    public Query limitToLast(int count) {
        Query query = copy();
        query.limit = count;
        return query;
    }

    /** Reports each child in the view as added, then every later add, change and removal. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Firebase.listen(this, listener, true);
        return listener;
    }

    /** Reports the view now and after every change under this path. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Firebase.listen(this, listener, true);
        return listener;
    }

    /** Reports the view once. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Firebase.listen(this, listener, false);
    }

    /** Removes the listener from every query on this path. */
    public void removeEventListener(ChildEventListener listener) {
        Firebase.unlisten(path, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        Firebase.unlisten(path, listener);
    }

    /** Returns a copy of the node as this query sees it, children in order. */
    Object view(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        List<Map.Entry<String, Object>> entries = new ArrayList<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            if (start == null || compareValues(orderValue(entry.getValue()), start) >= 0) {
                entries.add(new java.util.AbstractMap.SimpleEntry<>((String) entry.getKey(), entry.getValue()));
            }
        }
        Collections.sort(entries, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                int result = compareValues(orderValue(a.getValue()), orderValue(b.getValue()));
                return result != 0 ? result : compareKeys(a.getKey(), b.getKey());
            }
        });
        if (limit > 0 && entries.size() > limit) {
            entries = entries.subList(entries.size() - limit, entries.size());
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : entries) {
            result.put(entry.getKey(), DataSnapshot.copy(entry.getValue()));
        }
        return result.isEmpty() ? null : result;
    }

    private Object orderValue(Object child) {
        if (orderChild == null) {
            return null;
        }
        return child instanceof Map ? ((Map<?, ?>) child).get(orderChild) : null;
    }

    /** Orders null first, then false, true, numbers, strings and nodes. */
    private static int compareValues(Object a, Object b) {
        int result = Integer.compare(rank(a), rank(b));
        if (result != 0) {
            return result;
        }
        if (a instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        return value instanceof Number ? 3 : value instanceof String ? 4 : 5;
    }

    /** Orders keys that are whole numbers first, by number, then the others by text. */
    static int compareKeys(String a, String b) {
        boolean numberA = a.matches("\\d{1,18}");
        boolean numberB = b.matches("\\d{1,18}");
        if (numberA && numberB) {
            return Long.compare(Long.parseLong(a), Long.parseLong(b));
        }
        return numberA ? -1 : numberB ? 1 : a.compareTo(b);
    }
}
