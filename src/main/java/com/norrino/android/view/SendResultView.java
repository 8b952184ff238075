/*
 * Screen contract with status callbacks for fetching result detail and posting a result.
 */
package com.norrino.android.view;

public interface SendResultView extends BaseView {
    void showLoader();

    void hideLoader();

    void getResultDetailReponse(int code, String message);

    void postResultResponse(int code, String message);
}
