// Stand-in for Crashlytics (com.crashlytics.android), the crash-reporting kit handed to Fabric.with in
// SplashActivity; the real SDK is not served here. A plain object that reports nothing.
package com.crashlytics.android;

public class Crashlytics {

    public Crashlytics() {
    }
}
