/*
 * Pali record for Firebase whose from and to are kept as strings; every field but timestamp is
 * final, and timestamp starts as the server timestamp placeholder.
 */
package com.ixrifen.vikku.keerthanamanjari.constants;

import com.google.firebase.database.ServerValue;

public class Pali {

    public final String title;
    public final String content;
    public final String to;
    public final String from;
    public final String sdId;
    public Object timestamp;

    public Pali(String title, String content, String from, String to, String sdId) {

        this.timestamp = ServerValue.TIMESTAMP;
        this.title = title;
        this.content = content;
        this.to = to;
        this.from = from;
        this.sdId = sdId;
    }
}
