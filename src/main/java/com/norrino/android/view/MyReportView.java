/*
 * Screen contract receiving the status code and message of a report request.
 */
package com.norrino.android.view;

public interface MyReportView extends BaseView {
    void hideLoader();

    void showLoader();

    void getMyReportResponse(int code, String message);
}
