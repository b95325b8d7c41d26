/*
 * Festival record for Firebase. The constructor sets an empty id and name, the server timestamp
 * placeholder, and dateTime to the moment of construction.
 */
package com.ixrifen.vikku.keerthanamanjari.data;

import com.google.firebase.database.ServerValue;

import java.util.Date;

public class Festival {
    public String festivalId;
    public String name;
    public String photoUrl;
    public String description;
    public Object timestamp;
    public Date dateTime;

    public Festival() {
        festivalId = "";
        name = "";
        timestamp = ServerValue.TIMESTAMP;
        dateTime = new Date();
    }
}
