// Stand-in for the Firebase realtime database client: a small in-memory tree shared by the process.
package com.firebase.client;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A reference to one slash path of the tree. Writes change the tree at once; listeners hear of
 * the change on the main looper.
 */
public class Firebase extends Query {

    /** Called when a write has been applied. */
    public interface CompletionListener {
        void onComplete(FirebaseError firebaseError, Firebase firebase);
    }

    /** Called with the outcome of a sign-in. */
    public interface AuthResultHandler {
        void onAuthenticated(AuthData authData);

        void onAuthenticationError(FirebaseError firebaseError);
    }

    /** Root of the tree; child nodes are maps, leaves are strings, longs, doubles and booleans. */
    private static final Map<String, Object> TREE = new HashMap<>();
    /** Active listeners of all references and queries. */
    private static final List<Listen> LISTENS = new ArrayList<>();
    private static long lastPushTime;
    private static int pushCount;

    private final String base;

    /**
     * @param url address of a node, e.g. "https://host/live/123"; its path names the node
     */
    public Firebase(String url) {
        this(url.matches("\\w+://.*") ? url.replaceFirst("^(\\w+://[^/]*).*$", "$1") : "",
                url.replaceFirst("^\\w+://[^/]*", ""));
    }

    private Firebase(String base, String path) {
        super(null, normalizePath(path));
        this.base = base;
    }

    @Override
    Firebase ref() {
        return this;
    }

    public Firebase child(String path) {
        return new Firebase(base, getPath() + "/" + path);
    }

    /** Returns a child with a new unique key; keys of later pushes sort after earlier ones. */
    public Firebase push() {
        String key;
        synchronized (TREE) {
            long now = System.currentTimeMillis();
            pushCount = now == lastPushTime ? pushCount + 1 : 0;
            lastPushTime = now;
            key = String.format("-%013d%04d", now, pushCount);
        }
        return child(key);
    }

    /** Returns the last part of the path, or null at the root. */
    public String getKey() {
        String path = getPath();
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** Returns the parent reference, or null at the root. */
    public Firebase getParent() {
        String path = getPath();
        return path.isEmpty() ? null : new Firebase(base, path.substring(0, Math.max(0, path.lastIndexOf('/'))));
    }

    public Firebase getRoot() {
        return new Firebase(base, "");
    }

    public void setValue(Object value) {
        setValue(value, null);
    }

    /** Replaces the value at this path; null removes it. */
    public void setValue(Object value, CompletionListener listener) {
        synchronized (TREE) {
            write(getPath(), value);
            dispatch();
        }
        complete(listener);
    }

    public void removeValue() {
        setValue(null, null);
    }

    /** Writes each entry at this path plus its key (which may hold slashes), as one change. */
    public void updateChildren(Map<String, Object> children) {
        synchronized (TREE) {
            for (Map.Entry<String, Object> entry : children.entrySet()) {
                write(getPath() + "/" + entry.getKey(), entry.getValue());
            }
            dispatch();
        }
    }

    /** Returns the writes to make when this client disconnects. */
    public OnDisconnect onDisconnect() {
        return new OnDisconnect();
    }

    /**
     * Signs in with a token issued by the backend. Any non-empty token is accepted; its text is
     * the identity of the signed-in client.
     */
    public void authWithCustomToken(final String token, final AuthResultHandler handler) {
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(token)) {
                    handler.onAuthenticationError(new FirebaseError(FirebaseError.INVALID_TOKEN, "Empty token"));
                } else {
                    handler.onAuthenticated(new AuthData(token, token));
                }
            }
        });
    }

    @Override
    public String toString() {
        return base + "/" + getPath();
    }

    // ---- the shared tree ----

    static void listen(final Query query, final Object listener, boolean keep) {
        synchronized (TREE) {
            final Listen l = new Listen(query, listener);
            if (keep) {
                LISTENS.add(l);
            }
            l.update(read(query.getPath()), keep);
        }
    }

    static void unlisten(String path, Object listener) {
        synchronized (TREE) {
            for (int i = LISTENS.size() - 1; i >= 0; i--) {
                Listen l = LISTENS.get(i);
                if (l.listener == listener && l.query.getPath().equals(path)) {
                    LISTENS.remove(i);
                }
            }
        }
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private void complete(final CompletionListener listener) {
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(null, Firebase.this);
                }
            });
        }
    }

    private static String normalizePath(String path) {
        StringBuilder sb = new StringBuilder();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                sb.append(sb.length() == 0 ? "" : "/").append(part);
            }
        }
        return sb.toString();
    }

    private static Object read(String path) {
        Object node = TREE;
        for (String part : path.isEmpty() ? new String[0] : path.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
        }
        return node == TREE && TREE.isEmpty() ? null : node;
    }

    @SuppressWarnings("unchecked")
    private static void write(String path, Object value) {
        path = normalizePath(path);
        value = store(value);
        if (path.isEmpty()) {
            TREE.clear();
            if (value instanceof Map) {
                TREE.putAll((Map<String, Object>) value);
            }
            return;
        }
        String[] parts = path.split("/");
        List<Map<String, Object>> nodes = new ArrayList<>();
        Map<String, Object> node = TREE;
        for (int i = 0; i < parts.length - 1; i++) {
            nodes.add(node);
            Object next = node.get(parts[i]);
            if (!(next instanceof Map)) {
                if (value == null) {
                    return;
                }
                next = new HashMap<String, Object>();
                node.put(parts[i], next);
            }
            node = (Map<String, Object>) next;
        }
        if (value == null) {
            node.remove(parts[parts.length - 1]);
        } else {
            node.put(parts[parts.length - 1], value);
        }
        // A node without children does not exist, so emptied parents go too.
        for (int i = parts.length - 2; i >= 0 && node.isEmpty(); i--) {
            node = nodes.get(i);
            node.remove(parts[i]);
        }
    }

    /** Copies a written value into tree form: maps and lists become nodes, whole numbers longs. */
    private static Object store(Object value) {
        if (value instanceof Map) {
            if (value.equals(ServerValue.TIMESTAMP)) {
                return System.currentTimeMillis();
            }
            Map<String, Object> node = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = store(entry.getValue());
                if (child != null) {
                    node.put(String.valueOf(entry.getKey()), child);
                }
            }
            return node.isEmpty() ? null : node;
        }
        if (value instanceof List) {
            Map<String, Object> node = new HashMap<>();
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                node.put(String.valueOf(i), list.get(i));
            }
            return store(node);
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        return value;
    }

    /** Tells every listener whose view of the tree changed. */
    private static void dispatch() {
        for (Listen l : new ArrayList<>(LISTENS)) {
            l.update(read(l.query.getPath()), true);
        }
    }

    /** One listener on one query, with the view it last reported. */
    private static class Listen {
        final Query query;
        final Object listener;
        Object last;
        boolean fresh = true;

        Listen(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }

        void update(Object node, boolean keep) {
            Object now = query.view(node);
            if (listener instanceof ValueEventListener) {
                if (fresh || !Objects.equals(now, last)) {
                    final DataSnapshot snapshot = new DataSnapshot(query.ref().getKey(), now);
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            ((ValueEventListener) listener).onDataChange(snapshot);
                        }
                    }, keep);
                }
            } else {
                Map<?, ?> before = last instanceof Map && !fresh ? (Map<?, ?>) last : new HashMap<>();
                Map<?, ?> after = now instanceof Map ? (Map<?, ?>) now : new HashMap<>();
                final ChildEventListener children = (ChildEventListener) listener;
                for (Map.Entry<?, ?> entry : before.entrySet()) {
                    if (!after.containsKey(entry.getKey())) {
                        final DataSnapshot snapshot = new DataSnapshot((String) entry.getKey(), entry.getValue());
                        deliver(new Runnable() {
                            @Override
                            public void run() {
                                children.onChildRemoved(snapshot);
                            }
                        }, keep);
                    }
                }
                String previous = null;
                for (Map.Entry<?, ?> entry : after.entrySet()) {
                    final boolean added = !before.containsKey(entry.getKey());
                    if (added || !entry.getValue().equals(before.get(entry.getKey()))) {
                        final DataSnapshot snapshot = new DataSnapshot((String) entry.getKey(), entry.getValue());
                        final String prev = previous;
                        deliver(new Runnable() {
                            @Override
                            public void run() {
                                if (added) {
                                    children.onChildAdded(snapshot, prev);
                                } else {
                                    children.onChildChanged(snapshot, prev);
                                }
                            }
                        }, keep);
                    }
                    previous = (String) entry.getKey();
                }
            }
            last = now;
            fresh = false;
        }

        /** Posts a callback; a kept listener hears it only while it is still registered. */
        private void deliver(final Runnable callback, final boolean keep) {
            post(new Runnable() {
                @Override
                public void run() {
                    boolean active;
                    synchronized (TREE) {
                        active = !keep || LISTENS.contains(Listen.this);
                    }
                    if (active) {
                        callback.run();
                    }
                }
            });
        }
    }
}
