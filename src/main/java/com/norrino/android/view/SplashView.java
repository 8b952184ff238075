/*
 * Splash status callback; it lacks BaseView's loader methods.
 */
package com.norrino.android.view;

public interface SplashView {
    void getSplashResponse(int code, String message);
}
