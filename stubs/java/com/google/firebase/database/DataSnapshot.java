// Stand-in for the Firebase Realtime Database SDK: an unchanging copy of the data a listener saw.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** String, Long, Double, Boolean or Map of those; null where nothing is stored. */
    public Object getValue() {
        return Mapper.copy(value);
    }

    /** The value converted to the class, a bean being filled through its setters. */
    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(Mapper.fromTree(Mapper.copy(value), valueType));
    }

    /** The child snapshots, in key order or in the order of the query. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Object child : ((Map<?, ?>) value).values()) {
                children.add(new DataSnapshot(child));
            }
        }
        return children;
    }
}
