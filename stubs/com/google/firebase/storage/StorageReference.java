// Stand-in for Firebase Storage's StorageReference (not served by the registry): a path only.
package com.google.firebase.storage;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String childPath) {
        return new StorageReference(path.isEmpty() ? childPath : path + "/" + childPath);
    }

    @Override
    public String toString() {
        return "gs:///" + path;
    }
}
