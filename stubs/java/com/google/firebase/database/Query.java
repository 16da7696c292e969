// Stand-in for the Firebase Realtime Database SDK: a read of a location, optionally ordered by a child, filtered and limited.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    final String path;
    private final String orderBy;
    private final String equal;
    private final int limitLast;

    Query(String path, String orderBy, String equal, int limitLast) {
        this.path = path;
        this.orderBy = orderBy;
        this.equal = equal;
        this.limitLast = limitLast;
    }

    /**
     * A second orderByChild call replaces the first, unlike the SDK, which throws an
     * IllegalArgumentException when order-by calls are combined.
     */
    public Query orderByChild(String key) {
        return new Query(path, FirebaseDatabase.normalize(key), equal, limitLast);
    }

    public Query equalTo(String value) {
        return new Query(path, orderBy, value, limitLast);
    }

    /**
     * Zero or a negative limit means no limit here, unlike the SDK, which throws an
     * IllegalArgumentException for a limit that is not positive.
     */
    public Query limitToLast(int limit) {
        return new Query(path, orderBy, equal, limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().addListener(this, listener);
        return listener;
    }

    /** Removes the listener from this location only, as the SDK does: one added below it stays. */
    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().removeListener(path, listener);
    }

    /** A copy of what this query sees in the tree now: children in query order, null when empty. */
    @SuppressWarnings("unchecked")
    Object evaluate() {
        Object node = FirebaseDatabase.getInstance().read(path);
        if (orderBy == null && equal == null && limitLast == 0) {
            return Mapper.copy(node);
        }
        if (!(node instanceof Map)) {
            return null;
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            if (equal == null || equal.equals(childValue(e.getValue()))) {
                children.add(e);
            }
        }
        if (orderBy != null) {
            children.sort(Comparator.comparing(e -> childValue(e.getValue()), Query::compareValues));
        }
        if (limitLast > 0 && children.size() > limitLast) {
            children = children.subList(children.size() - limitLast, children.size());
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children) {
            result.put(e.getKey(), Mapper.copy(e.getValue()));
        }
        return result.isEmpty() ? null : result;
    }

    private Object childValue(Object child) {
        Object v = child;
        for (String s : orderBy == null ? new String[0] : orderBy.split("/")) {
            v = v instanceof Map ? ((Map<?, ?>) v).get(s) : null;
        }
        return v;
    }

    /** Children order: missing, then booleans, numbers, strings, and objects last. */
    private static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) {
            return Integer.compare(ra, rb);
        }
        if (a instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof String ? 3 : 4;
    }
}
