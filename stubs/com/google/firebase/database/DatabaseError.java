// Stand-in for Firebase Realtime Database's DatabaseError (not served by the registry).
package com.google.firebase.database;

/** The local database never fails a read, so none is ever made. */
public class DatabaseError {
}
