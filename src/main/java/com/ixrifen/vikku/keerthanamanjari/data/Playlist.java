/*
 * Playlist record with id and name defaulting to empty strings.
 */
package com.ixrifen.vikku.keerthanamanjari.data;

public class Playlist {
    public String playlistId;
    public String name;

    public Playlist() {
        playlistId = "";
        name = "";
    }
}
