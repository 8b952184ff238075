/*
 * Screen contract receiving the status code and message of a terms-of-service request.
 */
package com.norrino.android.view;

public interface TermsOfServiceView extends BaseView {
    void hideLoader();

    void showLoader();

    void getTermsOfServiceResp(int code, String message);
}
