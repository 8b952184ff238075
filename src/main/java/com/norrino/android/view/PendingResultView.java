/*
 * Screen contract whose post-result callback also carries the pending entry's id and list
 * position.
 */
package com.norrino.android.view;

public interface PendingResultView extends BaseView {
    void hideLoader();

    void showLoader();

    void postResultResponse(int responseCode, String responseMessage, long pendingId, int position);
}
