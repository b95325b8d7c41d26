/*
 * Pali event stored in Room under a non-null paliId and read by Constants.convertToViewEvents.
 * That method treats from and to as epoch milliseconds to work out status, progress and the time
 * text.
 */
package com.ixrifen.vikku.keerthanamanjari.data;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.ServerValue;

@Entity
public class SaptahaPaliEvent {

    @PrimaryKey
    @NonNull
    public String paliId;
    public String title;
    public String content;
    public long to;
    public long from;
    public String sdId;
    @Ignore
    public Object z;
    public int status;
    /**
     * Copied unchanged to the view event by convertToViewEvents.
     */
    public boolean reminderEnabled;
    /**
     * Not written to Firebase.
     */
    @Exclude
    public long lastModified;

    public SaptahaPaliEvent() {
        paliId = "";
        title = "";
        content = "";
        reminderEnabled = false;
        z = ServerValue.TIMESTAMP;
    }
}
