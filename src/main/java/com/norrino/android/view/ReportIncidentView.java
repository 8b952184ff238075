/*
 * Screen contract receiving the status code and message of an incident report.
 */
package com.norrino.android.view;

public interface ReportIncidentView extends BaseView {
    void hideLoader();

    void showLoader();

    void reportIncidentResponse(int responseCode, String responseMessage);
}
