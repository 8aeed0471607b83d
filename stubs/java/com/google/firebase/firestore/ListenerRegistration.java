/*
 * Stand-in for Cloud Firestore, which no registry serves: only the members this app calls.
 */
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
