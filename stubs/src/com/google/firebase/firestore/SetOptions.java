// Stand-in for the Cloud Firestore SDK (not served here): how set() treats an existing document.
package com.google.firebase.firestore;

public final class SetOptions {

    private static final SetOptions MERGE = new SetOptions(true);

    final boolean merge;

    private SetOptions(boolean merge) {
        this.merge = merge;
    }

    /** Keeps the stored fields the new data doesn't name; nested maps are merged the same way. */
    public static SetOptions merge() {
        return MERGE;
    }
}
