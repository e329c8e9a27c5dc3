// Stand-in for Firebase Remote Config, which no reachable registry serves.
// No network and no values: getString answers an empty string for every key, as the library does for a key without a
// value. The app asks only for "donate_email", the account its donate dialog copies, which so stays empty.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public String getString(String key) {
        return "";
    }
}
