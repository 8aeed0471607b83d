/*
 * Stand-in for Cloud Firestore, which no registry serves: only the members this app calls.
 */
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class QueryDocumentSnapshot {
    private final String mId;
    private final Map<String, Object> mData;

    QueryDocumentSnapshot(String id, Map<String, Object> data) {
        mId = id;
        mData = (data != null) ? new HashMap<>(data) : new HashMap<String, Object>();
    }

    public String getId() {
        return mId;
    }

    public Map<String, Object> getData() {
        return mData;
    }
}
