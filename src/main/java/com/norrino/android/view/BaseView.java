/*
 * Common contract for screens that can show and hide a loading indicator.
 */
package com.norrino.android.view;

public interface BaseView {

    void showLoader();

    void hideLoader();
}
