// Stand-in for the Cloud Firestore SDK (not served here): a copy of one document at read time.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {

    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    /** The fields as plain values, or null when the document doesn't exist. */
    public Map<String, Object> getData() {
        return data == null ? null : Mapper.copyMap(data);
    }

    /** One field; a dotted path reaches into nested maps. */
    public Object get(String field) {
        return data == null ? null : Mapper.copy(Mapper.valueAt(data, field));
    }

    /** The document mapped onto a bean (see Mapper), or null when it doesn't exist. */
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : Mapper.decodeBean(data, valueType);
    }
}
