// Stand-in for Firebase Realtime Database's ServerValue (not served by the registry).
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    /** Written as a value, it becomes the time of the write in milliseconds. */
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
