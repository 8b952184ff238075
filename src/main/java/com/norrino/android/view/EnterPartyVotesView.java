/*
 * Screen contract delivering a result-detail status, a locally loaded party list with an update
 * flag, and a total voter count.
 */
package com.norrino.android.view;

import com.norrino.android.model.Party;

import java.util.List;

public interface EnterPartyVotesView extends BaseView {
    void showLoader();

    void hideLoader();

    void getResultDetailReponse(int code, String message);

    void getPartiesResponseLocally(List<Party> partyList, boolean updateDb);

    void getTotalVotersLocally(long total);
}
