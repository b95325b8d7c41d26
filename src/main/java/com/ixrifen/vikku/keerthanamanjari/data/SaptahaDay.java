package com.ixrifen.vikku.keerthanamanjari.data;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.ServerValue;

public class SaptahaDay {

    public String dayId;
    public String dayName;
    public String photoUrl;
    /**
     * Stored as a long, unlike the double date in the constants Day class.
     */
    public long date;
    public String content;
    public int status;
    public Object timestamp;
    @Exclude
    public long lastModified;

    public SaptahaDay() {
        dayId = "";
        dayName = "";
        photoUrl = "";
        content = "";
        status = 0;
        timestamp = ServerValue.TIMESTAMP;
    }
}
