// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfigInfo, written for this
// project: what FirebaseRemoteConfig.getInfo() returns, the settings in use.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigInfo {
    private final FirebaseRemoteConfigSettings configSettings;

    FirebaseRemoteConfigInfo(FirebaseRemoteConfigSettings configSettings) {
        this.configSettings = configSettings;
    }

    public FirebaseRemoteConfigSettings getConfigSettings() {
        return configSettings;
    }
}
