// Stand-in for Firebase Storage (not served by the registry). No file server stands behind it:
// images asked for through it are not found, and Glide shows their placeholder.
package com.google.firebase.storage;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
