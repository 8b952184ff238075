// Stand-in for Fabric (io.fabric.sdk.android), the crash-reporting service's setup; the real SDK is not served
// here and needs Fabric's servers. It only lets SplashActivity's Fabric.with(...) call run; it does nothing.
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Real Fabric.with initializes each kit and returns a Fabric; here it returns void.
 */
public class Fabric {

    private Fabric() {
    }

    /** Would start the given kits; here it does nothing. */
    public static void with(Context context, Object... kits) {
    }
}
