/*
 * Screen contract with two independent code-and-message callbacks for its two result requests.
 */
package com.norrino.android.view;

public interface MyResultView extends BaseView {
    void hideLoader();

    void showLoader();

    void getMyResultPreResponse(int code, String message);

    void getMyResultGovResponse(int code, String message);
}
