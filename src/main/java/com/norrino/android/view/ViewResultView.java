/*
 * Screen contract receiving the status code and message of a result request.
 */
package com.norrino.android.view;

public interface ViewResultView extends BaseView {
    void showLoader();

    void hideLoader();

    void getResultResponse(int code, String message);
}
