/*
 * Loads result details from the server and supplies vote totals and a party list from local
 * storage to an EnterPartyVotesView. getResultDetail picks an endpoint by election type, runs it
 * asynchronously and hands the HTTP status and raw reply text to the view, with the loader shown
 * around the call. The four vote-total methods each query PUDataBaseHelper for one level and pass
 * the number to the same view callback. getPartiesLocally rebuilds Party objects from JSON kept in
 * the session.
 */
package com.norrino.android.presenter;

import android.app.Activity;
import android.util.Log;

import com.norrino.android.model.Party;
import com.norrino.android.rest.ApiClient;
import com.norrino.android.rest.ApiInterface;
import com.norrino.android.util.AppSession;
import com.norrino.android.util.DataBaseHelper;
import com.norrino.android.util.PUDataBaseHelper;
import com.norrino.android.view.EnterPartyVotesView;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EnterPartyVotesPresenter extends BasePresenter {
    private EnterPartyVotesView mView;
    private Activity mActivity;
    private AppSession appSession;

    /**
     * Local store that answers every vote-total query at state, LGA, ward and polling-unit level.
     */
    private PUDataBaseHelper puDataBaseHelper;
    private DataBaseHelper dataBaseHelper;

    public EnterPartyVotesPresenter(EnterPartyVotesView mView, Activity mActivity) {
        super(mView, mActivity);
        this.mView = mView;
        this.mActivity = mActivity;
        appSession = AppSession.getMySession(this.mActivity);

        puDataBaseHelper = new PUDataBaseHelper(mActivity);
        dataBaseHelper = new DataBaseHelper(mActivity);
    }

    public void getResultDetail(String uid, Map<String, String> mParam, int mType) {
        mView.showLoader();

        ApiInterface apiService = ApiClient.getClient(mActivity).create(ApiInterface.class);

        Call<ResponseBody> call = null;

        // Type 1 requests the presidential detail and type 2 the governor one, with uid and mParam
        // passed through unchanged.
        if (mType == 1) {
            call = apiService.getResultDetailPresidential(uid, mParam);
        } else if (mType == 2) {
            call = apiService.getResultDetailGovernor(uid, mParam);
        }

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int responseCode = response.code();

                // Starts empty so that, if reading the reply throws, the view still gets the
                // status code with empty text.
                String responseString = "";
                try {
                    if (response.isSuccessful()) {
                        responseString = response.body().string();
                    } else {
                        // A non-2xx reply carries its text in errorBody, so the view gets the
                        // server's message along with, for example, code 401.
                        responseString = response.errorBody().string();
                    }
                    mView.getResultDetailReponse(responseCode, responseString);
                } catch (IOException e) {
                    e.printStackTrace();
                    mView.getResultDetailReponse(responseCode, responseString);
                }
                // Runs after the view callback whether or not reading succeeded, so the loader is
                // hidden once per reply.
                mView.hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null) {
                    Log.e("Throwable", ">>>" + t.getMessage());
                }
                // Status 0 with empty text tells the view that no HTTP reply arrived at all.
                mView.getResultDetailReponse(0, "");
                mView.hideLoader();
            }
        });
    }

    public void getTotalVoteStateLocally(String stateUId, int electionType){
        mView.getTotalVotersLocally(puDataBaseHelper.getTotalVoteState(stateUId, electionType));
    }

    public void getTotalVoteLGALocally(String lgaUid, int electionType){
        Log.e("Total Votes", ""+puDataBaseHelper.getTotalVoteLGA(lgaUid, electionType));
        mView.getTotalVotersLocally(puDataBaseHelper.getTotalVoteLGA(lgaUid, electionType));
    }

    public void getTotalVoteWardLocally(String wardUid, int electionType){
        mView.getTotalVotersLocally(puDataBaseHelper.getTotalVoteWard(wardUid, electionType));
    }

    public void getTotalVotePULocally(String puUid, int electionType){
        mView.getTotalVotersLocally(puDataBaseHelper.getTotalVotePU(puUid, electionType));
    }

    public void getPartiesLocally(boolean isButtonClick) {
        JSONArray jsonArray = null;
        List<Party> data = null;
        String partyJSonStr = "";

        partyJSonStr = appSession.getKeyParty();
        try {
            // If the stored string is not a JSON array, parsing throws here before the list
            // exists, and the view receives null.
            jsonArray = new JSONArray(partyJSonStr);

            data = new ArrayList<Party>();
            Gson gson = new Gson();
            Party party = null;

            for (int i = 0; i < jsonArray.length(); i++) {
                party = gson.fromJson(jsonArray.getJSONObject(i).toString(), Party.class);
                // Every party starts at vote "0", so three stored parties give three Party
                // objects, each showing zero.
                party.setVote("0");
                data.add(party);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("JSONException", e.getMessage());
        }

        // Also reached after a JSONException; a failure inside the loop leaves only the parties
        // parsed so far.
        mView.getPartiesResponseLocally(data, isButtonClick);
    }
}
