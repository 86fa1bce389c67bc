// Stand-in for the Cloud Firestore SDK (not served here): an in-memory database for the process.
// Documents are kept as maps of plain values (String, Long, Double, Boolean, Date, Map, List).
package com.google.firebase.firestore;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    // collection path -> document id -> document data
    final Map<String, Map<String, Map<String, Object>>> collections = new LinkedHashMap<>();

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    /** Test hook: drops every document. */
    public static synchronized void reset() {
        if (instance != null) {
            synchronized (instance) {
                instance.collections.clear();
            }
        }
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    synchronized Map<String, Map<String, Object>> documents(String collectionPath) {
        Map<String, Map<String, Object>> documents = collections.get(collectionPath);
        if (documents == null) {
            documents = new LinkedHashMap<>();
            collections.put(collectionPath, documents);
        }
        return documents;
    }
}
