/*
 * When the process starts, initializes Firebase and then configures Service with its ad, ad-check
 * and insights defaults before initializing it. On termination it notifies Service before the
 * superclass runs.
 */
package com.lanrimex.photo.video.maker.app;

import androidx.multidex.MultiDexApplication;

import com.appsdk.core.Service;
import com.google.firebase.FirebaseApp;

public class VideoMakerApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(getApplicationContext());
        new Service(this, false)
                .withAdsDefaults()
                .withAdPrimeChecksDefaults()
                .withInsightsDefaults()
                .initialize(true);
    }

    @Override
    public void onTerminate() {
        Service.onAppTerminate();
        super.onTerminate();
    }

}
