// Stand-in for the Firebase Realtime Database's ServerValue (not served for this code): writing
// TIMESTAMP stores the current time in milliseconds as a long.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {

    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");

    private ServerValue() {
    }
}
