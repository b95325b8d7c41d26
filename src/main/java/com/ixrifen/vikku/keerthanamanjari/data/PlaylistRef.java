/*
 * Links a playlist id to a bhajan id; slNo starts at zero.
 */
package com.ixrifen.vikku.keerthanamanjari.data;

public class PlaylistRef {
    public String playlistId;
    public String bhajanId;
    public int slNo;

    public PlaylistRef() {
        playlistId = "";
        bhajanId = "";
    }
}
