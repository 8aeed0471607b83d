/*
 * Stand-in for Cloud Firestore, which no registry serves: only the members this app calls.
 */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CollectionReference {
    private final Map<String, QueryDocumentSnapshot> mDocuments = new LinkedHashMap<>();
    private final List<EventListener<QuerySnapshot>> mListeners = new ArrayList<>();

    CollectionReference() {
    }

    public synchronized Task<QuerySnapshot> get() {
        // Firestore reports each document of a first get() as ADDED; this stub gives no changes.
        return Tasks.forResult(new QuerySnapshot(new ArrayList<>(mDocuments.values()), Collections.<DocumentChange>emptyList()));
    }

    /** Like Firestore, the listener first gets every document already there as ADDED. */
    public synchronized ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        mListeners.add(listener);
        dispatch(listener, DocumentChange.Type.ADDED, new ArrayList<>(mDocuments.values()));
        return () -> {
            synchronized (this) {
                mListeners.remove(listener);
            }
        };
    }

    synchronized void add(QueryDocumentSnapshot document) {
        DocumentChange.Type type = mDocuments.containsKey(document.getId()) ? DocumentChange.Type.MODIFIED : DocumentChange.Type.ADDED;
        mDocuments.put(document.getId(), document);
        for (EventListener<QuerySnapshot> listener : mListeners) {
            dispatch(listener, type, Collections.singletonList(document));
        }
    }

    private void dispatch(final EventListener<QuerySnapshot> listener, DocumentChange.Type type, List<QueryDocumentSnapshot> documents) {
        List<DocumentChange> changes = new ArrayList<>();
        for (QueryDocumentSnapshot document : documents) {
            changes.add(new DocumentChange(type, document));
        }
        final QuerySnapshot snapshot = new QuerySnapshot(new ArrayList<>(mDocuments.values()), changes);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onEvent(snapshot, null);
            }
        });
    }
}
