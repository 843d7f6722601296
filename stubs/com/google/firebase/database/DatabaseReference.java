// Stand-in for Firebase's DatabaseReference: one path of FirebaseDatabase's tree.
package com.google.firebase.database;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {
    private final Map<String, Object> root;
    private final List<String> segments;

    DatabaseReference(Map<String, Object> root, String path) {
        this.root = root;
        this.segments = Arrays.asList(path.split("/"));
    }

    /** Null removes the value. */
    @SuppressWarnings("unchecked")
    public void setValue(Object value) {
        Map<String, Object> node = root;
        for (String segment : segments.subList(0, segments.size() - 1)) {
            if (!(node.get(segment) instanceof Map)) {
                if (value == null) {
                    return;
                }
                node.put(segment, new TreeMap<String, Object>());
            }
            node = (Map<String, Object>) node.get(segment);
        }
        String key = segments.get(segments.size() - 1);
        if (value == null) {
            // Emptied parents stay; Firebase drops nodes left without children.
            node.remove(key);
        } else {
            node.put(key, value);
        }
    }

    /**
     * Calls onDataChange before returning; Firebase calls it later on the main thread.
     */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Object value = root;
        for (String segment : segments) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(segment) : null;
        }
        value = value instanceof Map ? new TreeMap<>((Map<?, ?>) value) : value;
        listener.onDataChange(new DataSnapshot(segments.get(segments.size() - 1), value));
    }
}
