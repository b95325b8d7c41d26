/*
 * Saptaha bhajan record linking a pali id and a bhajan id with a singer. timestamp starts as the
 * server placeholder, and playingTime starts as the construction time.
 */
package com.ixrifen.vikku.keerthanamanjari.data;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.ServerValue;

import java.util.Date;

public class SaptahaBhajan {
    public String pushId;
    public String paliId;
    public String bhajanId;
    public String singer;
    public Object timestamp;
    public Date playingTime;
    /**
     * Left out of Firebase serialization.
     */
    @Exclude
    public long lastModified;

    public SaptahaBhajan() {
        pushId = "";
        paliId = "";
        bhajanId = "";
        singer = "";
        timestamp = ServerValue.TIMESTAMP;
        playingTime= new Date();
    }
}
