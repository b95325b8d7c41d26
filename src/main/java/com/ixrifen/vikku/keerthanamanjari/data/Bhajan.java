/*
 * Bhajan model shared by Room and Firebase, with a no-argument constructor that sets empty-string,
 * zero and false defaults; url, raaga and god stay null.
 */
package com.ixrifen.vikku.keerthanamanjari.data;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.ServerValue;

@Entity
public class Bhajan {

    @PrimaryKey
    @NonNull
    public String bhajanId;
    public String title;
    public String url;
    public String content;
    public String category;
    public String raaga;
    public String god;
    public int seq;
    /**
     * Room skips z; it holds the server timestamp placeholder for Firebase writes.
     */
    @Ignore
    public Object z;
    /**
     * Stored by Room but left out of Firebase serialization.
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
        z = ServerValue.TIMESTAMP;
        isLiked = false;
    }
}
