/*
 * Stand-in for Cloud Firestore, which no registry serves: only the members this app calls.
 */
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
