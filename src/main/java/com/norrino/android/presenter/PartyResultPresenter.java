/*
 * Requests party results for governorship and presidential races and the list of parties, each as
 * an asynchronous Retrofit call whose raw text and HTTP status go back to the view. Both result
 * requests report through the same view callback, getPartyResultResponse, and that callback
 * carries no marker of which race a reply belongs to; the party list has its own callback. Every
 * request shows the shared loader before queueing and hides it after reporting. A status of 0 with
 * empty text means the call failed without an HTTP response.
 */
package com.norrino.android.presenter;

import android.app.Activity;
import android.util.Log;

import com.norrino.android.rest.ApiClient;
import com.norrino.android.rest.ApiInterface;
import com.norrino.android.view.PartyResultView;

import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PartyResultPresenter extends BasePresenter {
    private PartyResultView mView;
    private Activity mActivity;

    public PartyResultPresenter(PartyResultView mView, Activity mActivity) {
        super(mView, mActivity);
        this.mView = mView;
        this.mActivity = mActivity;
    }

    /**
     * The governorship variant also needs a state uid alongside the party uid, and it logs the
     * status code before the body is read.
     */
    public void getPartyResultsGovernor(String uid, String stateUid, String partyUid) {
        mView.showLoader();

        ApiInterface apiService = ApiClient.getClient(mActivity).create(ApiInterface.class);
        Call<ResponseBody> call = apiService.getPartyResultsGovernor(uid, stateUid, partyUid);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int responseCode = response.code();
                // Logged at error level for every reply, successful or not.
                Log.e("responseCode", String.valueOf(responseCode));

                String responseString = "";
                try {
                    // A 2xx status reads body(), anything else reads errorBody(); with a 201, for
                    // instance, the success body text is sent.
                    if (response.isSuccessful()) {
                        responseString = response.body().string();
                    } else {
                        responseString = response.errorBody().string();
                    }
                    mView.getPartyResultResponse(responseCode, responseString);
                } catch (IOException e) {
                    e.printStackTrace();
                    mView.getPartyResultResponse(responseCode, responseString);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    mView.getPartyResultResponse(responseCode, responseString);
                }
                mView.hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null) {
                    Log.e("Throwable", ">>>" + t.getMessage());
                }
                mView.getPartyResultResponse(0, "");
                mView.hideLoader();
            }
        });
    }

    /**
     * Presidential results need no state uid and use the same callback and error handling as the
     * governorship request.
     */
    public void getPartyResultsPresidential(String uid, String partyUid) {
        mView.showLoader();

        ApiInterface apiService = ApiClient.getClient(mActivity).create(ApiInterface.class);
        Call<ResponseBody> call = apiService.getPartyResultsPresidential(uid, partyUid);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int responseCode = response.code();
                Log.e("responseCode", String.valueOf(responseCode));

                String responseString = "";
                try {
                    if (response.isSuccessful()) {
                        responseString = response.body().string();
                    } else {
                        responseString = response.errorBody().string();
                    }
                    mView.getPartyResultResponse(responseCode, responseString);
                } catch (IOException e) {
                    e.printStackTrace();
                    mView.getPartyResultResponse(responseCode, responseString);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    mView.getPartyResultResponse(responseCode, responseString);
                }
                mView.hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null) {
                    Log.e("Throwable", ">>>" + t.getMessage());
                }
                // 0 stands for no HTTP status; the text is empty because nothing was received.
                mView.getPartyResultResponse(0, "");
                mView.hideLoader();
            }
        });
    }

    /**
     * mParam and mQuery are forwarded as given to getParties; how their entries map onto the
     * request is set by ApiInterface.
     */
    public void getParties(String uid, Map<String, String> mParam, Map<String, Integer> mQuery) {
        mView.showLoader();

        ApiInterface apiService = ApiClient.getClient(mActivity).create(ApiInterface.class);
        Call<ResponseBody> call = apiService.getParties(uid, mParam, mQuery);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int responseCode = response.code();

                String responseString = "";
                try {
                    if (response.isSuccessful()) {
                        responseString = response.body().string();
                    } else {
                        responseString = response.errorBody().string();
                    }
                    mView.getPartiesResponse(responseCode, responseString);
                } catch (IOException e) {
                    // Only IOException is caught here; a read failure still reports the real
                    // status with empty text.
                    e.printStackTrace();
                    mView.getPartiesResponse(responseCode, responseString);
                }
                mView.hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null) {
                    Log.e("Throwable", ">>>" + t.getMessage());
                }
                mView.getPartiesResponse(0, "");
                mView.hideLoader();
            }
        });
    }
}
