/*
 * Screen contract receiving the status code and message of a password reset.
 */
package com.norrino.android.view;

public interface ResetPasswordView  extends BaseView {
    void hideLoader();

    void showLoader();

    void resetPassResponse(int code, String message);
}
