// Stand-in for com.appsdk.core.Service (the ads SDK's set-up), written for this project: the ad,
// ad-check and analytics services are not rebuilt, so set-up does nothing and no ads show.
package com.appsdk.core;

import android.content.Context;

public class Service {

    public Service(Context context, boolean debug) {
    }

    public Service withAdsDefaults() {
        return this;
    }

    public Service withAdPrimeChecksDefaults() {
        return this;
    }

    public Service withInsightsDefaults() {
        return this;
    }

    public void initialize(boolean start) {
    }

    public static void onAppTerminate() {
    }
}
