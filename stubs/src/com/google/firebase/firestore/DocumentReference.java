// Stand-in for the Cloud Firestore SDK (not served here): one document of the in-memory database.
// Writes happen at once; the returned Task's listeners run on the main looper.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String collectionPath;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collectionPath, String id) {
        // Any slash is rejected here, unlike Firestore, which takes a slash-separated path and
        // reaches a nested document.
        if (id == null || id.isEmpty() || id.contains("/")) {
            throw new IllegalArgumentException("Invalid document id: " + id);
        }
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** A subcollection of this document. */
    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, this.collectionPath + "/" + id + "/" + collectionPath);
    }

    public Task<Void> set(Object data) {
        return write(data, false);
    }

    public Task<Void> set(Object data, SetOptions options) {
        return write(data, options.merge);
    }

    public Task<DocumentSnapshot> get() {
        synchronized (firestore) {
            Map<String, Object> data = firestore.documents(collectionPath).get(id);
            return Tasks.forResult(new DocumentSnapshot(id, data == null ? null : Mapper.copyMap(data)));
        }
    }

    private Task<Void> write(Object data, boolean merge) {
        Object encoded = Mapper.encode(data);
        if (!(encoded instanceof Map)) {
            throw new IllegalArgumentException("A document must be a map or a bean, not " + data);
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> fields = (Map<String, Object>) encoded;
        synchronized (firestore) {
            Map<String, Map<String, Object>> documents = firestore.documents(collectionPath);
            Map<String, Object> old = documents.get(id);
            if (merge && old != null) {
                Mapper.mergeInto(old, fields);
            } else {
                documents.put(id, fields);
            }
        }
        // The task is already complete, unlike Firestore, whose write task completes only when the
        // server confirms it.
        return Tasks.forResult(null);
    }
}
