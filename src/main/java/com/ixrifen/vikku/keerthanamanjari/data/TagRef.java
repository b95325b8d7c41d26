/*
 * Links a tag id to a bhajan id; timestamp starts as the server placeholder.
 */
package com.ixrifen.vikku.keerthanamanjari.data;

import com.google.firebase.database.ServerValue;

public class TagRef {
    public String tagId;
    public String bhajanId;
    public int slNo;
    public Object timestamp;

    public TagRef() {
        tagId = "";
        bhajanId = "";
        timestamp = ServerValue.TIMESTAMP;
    }
}
