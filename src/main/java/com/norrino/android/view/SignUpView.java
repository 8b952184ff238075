/*
 * Screen contract for toggling a loading indicator and receiving a sign-up result code with a
 * message.
 */
package com.norrino.android.view;

public interface SignUpView extends BaseView {
    void showLoader();

    void hideLoader();

    void signUpResponse(int code, String message);
}
