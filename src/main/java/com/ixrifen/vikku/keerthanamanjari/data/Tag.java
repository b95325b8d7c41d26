/*
 * Tag record with an empty name and the server timestamp placeholder.
 */
package com.ixrifen.vikku.keerthanamanjari.data;

import com.google.firebase.database.ServerValue;

public class Tag {
    public String tagName;
    public Object timestamp;

    public Tag() {
        tagName = "";
        timestamp = ServerValue.TIMESTAMP;
    }
}
