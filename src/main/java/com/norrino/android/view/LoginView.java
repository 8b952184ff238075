/*
 * Screen contract receiving a login attempt's status code and message.
 */
package com.norrino.android.view;

public interface LoginView extends BaseView {
    void showLoader();

    void hideLoader();

    void loginResponse(int code, String message);
}
