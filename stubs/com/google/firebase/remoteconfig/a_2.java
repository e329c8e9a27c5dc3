// Stand-in for Firebase Remote Config (FirebaseRemoteConfig, called as a_2), which no reachable registry serves.
// No network and no values: getString answers an empty string for every key, as the library does for a key without a
// value. The app asks only for "donate_email", the account its donate dialog copies, which so stays empty.
package com.google.firebase.remoteconfig;

public class a_2 {

    private static a_2 instance;

    /** getInstance() */
    public static synchronized a_2 a() {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    /** getString(String) */
    public String a(String key) {
        return "";
    }
}
