// Stand-in for the Firebase Realtime Database SDK: one live in-memory tree per process, value listeners called on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    private Map<String, Object> root = Mapper.newNode();
    private final List<Registration> registrations = new ArrayList<>();

    private static class Registration {
        final Query query;
        final ValueEventListener listener;
        Object last;
        volatile boolean active = true;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    /**
     * Any path string is accepted here, unlike the SDK, which throws a DatabaseException for a
     * path holding '.', '#', '$', '[' or ']'.
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(normalize(path));
    }

    /** Empties the tree and drops every listener, so that each test starts from nothing. */
    public static void resetForTests() {
        synchronized (instance) {
            for (Registration r : instance.registrations) {
                r.active = false;
            }
            instance.registrations.clear();
            instance.root = Mapper.newNode();
        }
    }

    static String normalize(String path) {
        StringBuilder sb = new StringBuilder();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                sb.append(sb.length() > 0 ? "/" : "").append(s);
            }
        }
        return sb.toString();
    }

    static boolean atOrBelow(String path, String base) {
        return base.isEmpty() || path.equals(base) || path.startsWith(base + "/");
    }

    synchronized Object read(String path) {
        Object node = root;
        for (String s : path.isEmpty() ? new String[0] : path.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(s) : null;
        }
        return node;
    }

    void write(String path, Object value) {
        synchronized (this) {
            Object r = put(root, path.isEmpty() ? new String[0] : path.split("/"), 0, value);
            root = Mapper.asNode(r);
            for (Registration reg : registrations) {
                if (atOrBelow(path, reg.query.path) || atOrBelow(reg.query.path, path)) {
                    deliverIfChanged(reg);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] segs, int i, Object value) {
        if (i == segs.length) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : Mapper.newNode();
        Object child = put(map.get(segs[i]), segs, i + 1, value);
        if (child == null) {
            map.remove(segs[i]);
        } else {
            map.put(segs[i], child);
        }
        return map.isEmpty() ? null : map;
    }

    synchronized void addListener(Query query, ValueEventListener listener) {
        Registration reg = new Registration(query, listener);
        registrations.add(reg);
        reg.last = query.evaluate();
        post(reg, reg.last);
    }

    synchronized void removeListener(String path, ValueEventListener listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration reg = it.next();
            if (reg.listener == listener && reg.query.path.equals(path)) {
                reg.active = false;
                it.remove();
            }
        }
    }

    /**
     * Only value listeners exist and onCancelled is never called, unlike the SDK, which cancels a
     * listener when its read is denied by the security rules.
     */
    private void deliverIfChanged(Registration reg) {
        Object now = reg.query.evaluate();
        if (!Objects.equals(now, reg.last)) {
            reg.last = now;
            post(reg, now);
        }
    }

    private static void post(Registration reg, Object value) {
        DataSnapshot snapshot = new DataSnapshot(value);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (reg.active) {
                    reg.listener.onDataChange(snapshot);
                }
            }
        });
    }
}
