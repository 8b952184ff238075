/*
 * Screen contract with distinct code-and-message callbacks for the parties request and the party
 * result request.
 */
package com.norrino.android.view;

public interface PartyResultView extends BaseView {
    void hideLoader();

    void showLoader();

    void getPartiesResponse(int responseCode, String responseMessage);

    void getPartyResultResponse(int responseCode, String responseMessage);
}
