package com.ixrifen.vikku.keerthanamanjari.data;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.ServerValue;

/**
 * The no-argument constructor lets Firebase build instances on read. url, raaga and god stay null
 * until set.
 */
public class Bhajan {

    public String bhajanId;
    public String title;
    public String url;
    public String content;
    public String category;
    public String raaga;
    public String god;
    public int seq;
    public Object timestamp;
    /**
     * Not written to the database.
     */
    @Exclude
    public long lastModified;
    public boolean isLiked;

    public Bhajan() {
        bhajanId = "";
        title = "";
        content = "";
        category = "";
        seq = 0;
        timestamp = ServerValue.TIMESTAMP;
        isLiked = false;
    }
}
