/*
 * Screen contract whose report callback also carries the pending entry's id and list position.
 */
package com.norrino.android.view;

public interface PendingReportView extends BaseView {
    void hideLoader();

    void showLoader();

    void reportIncidentResponse(int responseCode, String responseMessage, long pendingId, int position);
}
