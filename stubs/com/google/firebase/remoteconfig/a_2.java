// Stand-in for Firebase Remote Config (FirebaseRemoteConfig, called as a_2), which no reachable registry serves.
// No network: it answers the defaults it holds, and an empty string for a key it has none for.
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

public class a_2 {

    private static a_2 instance;

    private final Map<String, String> defaults = new HashMap<>();

    /** getInstance() */
    public static synchronized a_2 a() {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    /** getString(String) */
    public String a(String key) {
        String value = defaults.get(key);
        return value == null ? "" : value;
    }
}
