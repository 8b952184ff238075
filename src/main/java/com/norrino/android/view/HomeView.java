/*
 * Screen contract receiving a status code and message for the results request and for the
 * incidents request.
 */
package com.norrino.android.view;

public interface HomeView extends BaseView {
    void showLoader();

    void hideLoader();

    void getResultsResponse(int responseCode, String responseMessage);

    void getIncidentsResponse(int responseCode, String responseMessage);
}
