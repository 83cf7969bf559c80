package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics kit, which no registry serves. Fabric.with only logs it.
 */
public class Crashlytics {
}
