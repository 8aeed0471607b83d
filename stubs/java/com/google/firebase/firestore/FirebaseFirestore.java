/*
 * Stand-in for Cloud Firestore, which no registry serves: only the members this app calls.
 * Documents live in memory, per collection. A test or the backend stand-in adds some with addTestDocument(); each
 * snapshot listener of that collection then gets an ADDED change (MODIFIED for a known id), on the main thread.
 */
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {
    private static FirebaseFirestore sInstance;

    private final Map<String, CollectionReference> mCollections = new HashMap<>();

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseFirestore();
        }
        return sInstance;
    }

    public synchronized CollectionReference collection(String collectionPath) {
        CollectionReference collection = mCollections.get(collectionPath);
        if (collection == null) {
            collection = new CollectionReference();
            mCollections.put(collectionPath, collection);
        }
        return collection;
    }

    /** Test or backend stand-in only: adds (or replaces) a document and tells the collection's listeners. */
    public static void addTestDocument(String collectionPath, String id, Map<String, Object> data) {
        getInstance().collection(collectionPath).add(new QueryDocumentSnapshot(id, data));
    }

    /** Test only: forgets every document and listener. */
    public static synchronized void resetForTest() {
        sInstance = null;
    }
}
