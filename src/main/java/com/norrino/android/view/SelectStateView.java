/*
 * Screen contract for a state, LGA, ward and polling-unit hierarchy: list callbacks deliver each
 * level as State objects, while code-and-message callbacks report each level's request and an
 * incident-type request.
 */
package com.norrino.android.view;

import com.norrino.android.model.State;

import java.util.List;

public interface SelectStateView extends BaseView {
    void showLoader();

    void hideLoader();

    void allStates(List<State> stateList);

    void stateResponse(int code, String message);

    void lgaResponse(int code, String message);

    void wardResponse(int code, String message);

    void pollingUnitResponse(int code, String message);

    void allLGAs(List<State> lgaList);

    void allWards(List<State> wardList);

    void allPolls(List<State> pollList);

    void incidentTypeResponse(int code, String message);
}
