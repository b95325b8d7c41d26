package com.ixrifen.vikku.keerthanamanjari.data;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.ServerValue;

public class SaptahaPaliEvent {

    public String paliId;
    public String title;
    public String content;
    /**
     * Epoch milliseconds. convertToViewEvents turns them into Dates and compares them with the
     * current time.
     */
    public long to;
    public long from;
    public String sdId;
    public Object timestamp;
    public int status;
    public boolean reminderEnabled;
    @Exclude
    public long lastModified;

    public SaptahaPaliEvent() {
        paliId = "";
        title = "";
        content = "";
        reminderEnabled = false;
        timestamp = ServerValue.TIMESTAMP;
    }
}
