/*
 * Immutable day record written to Firebase. dayId is excluded from the serialized fields, and
 * timestamp starts as the ServerValue.TIMESTAMP placeholder that the server fills on write.
 * photoUrl and special are always empty strings.
 */
package com.ixrifen.vikku.keerthanamanjari.constants;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.ServerValue;

public class Day {

    @Exclude
    public final String dayId;
    public final String dayName;
    public final String photoUrl;
    public final String content;
    public final String special;
    public Object timestamp;
    public final double date;

    public Day(String dayName, String content, double date, String dayId) {
        this.timestamp = ServerValue.TIMESTAMP;
        this.dayName = dayName;
        this.content = content;
        this.dayId = dayId;
        photoUrl = "";
        special = "";
        this.date = date;
    }
}
