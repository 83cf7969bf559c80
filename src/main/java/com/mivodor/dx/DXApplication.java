/*
 * Starts the crash-reporting library once per app process, before the receiver or services handle
 * anything.
 */
package com.mivodor.dx;

import android.app.Application;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class DXApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Setup Crash library
        Fabric.with(this, new Crashlytics());
    }
}
