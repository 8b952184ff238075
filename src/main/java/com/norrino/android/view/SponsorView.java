/*
 * Screen contract receiving the status code and message of a sponsors request.
 */
package com.norrino.android.view;

public interface SponsorView extends BaseView {
    void hideLoader();

    void showLoader();

    void getSponsorsResponse(int responseCode, String responseMessage);
}
