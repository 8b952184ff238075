/*
 * Screen contract receiving the status code and message of an incidents request.
 */
package com.norrino.android.view;

public interface ViewIncidentsView extends BaseView {
    void showLoader();

    void hideLoader();

    void getIncidentsResponse(int code, String message);
}
