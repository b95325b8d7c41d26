/*
 * Pali event as held in Firebase, with from and to as strings, unlike the long millisecond fields
 * of SaptahaPaliEvent; z starts as the server timestamp placeholder.
 */
package com.ixrifen.vikku.keerthanamanjari.data;

import com.google.firebase.database.ServerValue;

public class FirebaseSaptahaPaliEvent {

    public String paliId;
    public String title;
    public String content;
    public String to;
    public String from;
    public String sdId;
    public int status;
    public Object z;
    public long lastModified;

    public FirebaseSaptahaPaliEvent() {
        paliId = "";
        title = "";
        content = "";
        z = ServerValue.TIMESTAMP;
    }
}
