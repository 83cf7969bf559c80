package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Fabric crash-reporting SDK, which no registry serves. It only logs the kits it
 * is started with.
 */
public class Fabric {
    /**
     * The real with takes Kit arguments, starts them and returns the Fabric instance; this stub
     * accepts any objects and returns nothing.
     */
    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("Fabric", "with " + kit.getClass().getSimpleName());
        }
    }
}
