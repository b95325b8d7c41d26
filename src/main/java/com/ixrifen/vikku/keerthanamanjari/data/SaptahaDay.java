/*
 * Saptaha day kept both in Room, keyed by a non-null dayId, and in Firebase; the constructor gives
 * empty strings and a zero status.
 */
package com.ixrifen.vikku.keerthanamanjari.data;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.ServerValue;

@Entity
public class SaptahaDay {

    @PrimaryKey
    @NonNull
    public String dayId;
    public String dayName;
    public String photoUrl;
    public long date;
    public String content;
    public int status;
    /**
     * Room skips z, which holds the server timestamp placeholder.
     */
    @Ignore
    public Object z;
    /**
     * Stored in Room but not written to Firebase.
     */
    @Exclude
    public long lastModified;

    public SaptahaDay() {
        dayId = "";
        dayName = "";
        photoUrl = "";
        content = "";
        status = 0;
        z = ServerValue.TIMESTAMP;
    }
}
