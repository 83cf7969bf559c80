package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Stand-in for Crashlytics Answers analytics, which no registry serves. Events are only logged.
 */
public class Answers {
    /**
     * One fixed instance is returned, where the real getInstance looks the kit up through Fabric.
     */
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", "event: " + event.getName());
    }
}
