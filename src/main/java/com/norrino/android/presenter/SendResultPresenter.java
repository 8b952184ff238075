/*
 * Fetches the result already posted at one place and sends new or changed results for the
 * result-entry screen. Each public method builds an ApiInterface from ApiClient's shared Retrofit
 * and uses mType to choose between the presidential and the governorship endpoint. The detail
 * fetch answers through getResultDetailReponse, while the four write methods all go through
 * sendResult and answer through postResultResponse. In every path the loader is shown before the
 * request and hidden only after the view has been given the code and text.
 */
package com.norrino.android.presenter;

import android.app.Activity;
import android.util.Log;

import com.google.gson.JsonObject;
import com.norrino.android.rest.ApiClient;
import com.norrino.android.rest.ApiInterface;
import com.norrino.android.view.SendResultView;

import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Result detail and posting for SendResultActivity; mType 1 is presidential, 2 governorship.
 */
public class SendResultPresenter extends BasePresenter {
    private SendResultView mView;
    private Activity mActivity;

    public SendResultPresenter(SendResultView mView, Activity mActivity) {
        super(mView, mActivity);
        this.mView = mView;
        this.mActivity = mActivity;
    }

    /**
     * uid goes verbatim as the Authorization header, and mParam becomes the query string, one
     * place key out of state, lga, ward or poll.
     */
    public void getResultDetail(String uid, Map<String, String> mParam, int mType) {
        mView.showLoader();

        ApiInterface apiService = ApiClient.getClient(mActivity).create(ApiInterface.class);

        // Only mType 1 or 2 assigns a call; any other value leaves it null.
        Call<ResponseBody> call = null;

        if (mType == 1) {
            call = apiService.getResultDetailPresidential(uid, mParam);
        } else if (mType == 2) {
            call = apiService.getResultDetailGovernor(uid, mParam);
        }

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The code is read before the body, so the view still gets the real status if
                // reading the body throws.
                int responseCode = response.code();

                String responseString = "";
                try {
                    if (response.isSuccessful()) {
                        // A non-2xx answer reads errorBody instead, so the view gets the server's
                        // error text together with its status code.
                        responseString = response.body().string();
                    } else {
                        responseString = response.errorBody().string();
                    }
                    mView.getResultDetailReponse(responseCode, responseString);
                } catch (IOException e) {
                    e.printStackTrace();
                    // responseString is still empty here, so the view gets, for example, 200 with
                    // an empty string.
                    mView.getResultDetailReponse(responseCode, responseString);
                }
                mView.hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null) {
                    Log.e("Throwable", ">>>" + t.getMessage());
                }
                // Status 0 with empty text tells the view that no HTTP answer arrived at all, as
                // when there is no network or the call times out.
                mView.getResultDetailReponse(0, "");
                mView.hideLoader();
            }
        });
    }

    /**
     * Admin write sent with POST; jsonObject becomes the JSON request body.
     */
    public void postResult(String token, int mType, JsonObject jsonObject) {
        ApiInterface apiService = ApiClient.getClient(mActivity).create(ApiInterface.class);
        Call<ResponseBody> call = null;
        if (mType == 1) {
            call = apiService.postResultPresidential(token, jsonObject);
        } else if (mType == 2) {
            call = apiService.postResultGovernorship(token, jsonObject);
        }
        sendResult(call);
    }

    /**
     * Sent with PUT: resultId fills the path and pollingUnitId becomes the polling_unit_id query
     * parameter.
     */
    public void updateResult(String token, int mType, String resultId, String pollingUnitId, JsonObject jsonObject) {
        ApiInterface apiService = ApiClient.getClient(mActivity).create(ApiInterface.class);
        Call<ResponseBody> call = null;
        if (mType == 1) {
            call = apiService.updateResultPresidential(token, resultId, pollingUnitId, jsonObject);
        } else if (mType == 2) {
            call = apiService.updateResultGovernorship(token, resultId, pollingUnitId, jsonObject);
        }
        sendResult(call);
    }

    /**
     * Agent counterpart of postResult, posting to the agent endpoints with the same token and body
     * handling.
     */
    public void postResultByAgent(String token, int mType, JsonObject jsonObject) {
        ApiInterface apiService = ApiClient.getClient(mActivity).create(ApiInterface.class);
        Call<ResponseBody> call = null;
        if (mType == 1) {
            call = apiService.postResultPresidentialByAgent(token, jsonObject);
        } else if (mType == 2) {
            call = apiService.postResultGovernorshipByAgent(token, jsonObject);
        }
        sendResult(call);
    }

    /**
     * Same as updateResult, except userId becomes the user_id query parameter instead of a polling
     * unit.
     */
    public void updateResultByAgent(String token, int mType, String resultId, String userId, JsonObject jsonObject) {
        ApiInterface apiService = ApiClient.getClient(mActivity).create(ApiInterface.class);
        Call<ResponseBody> call = null;
        if (mType == 1) {
            call = apiService.updateResultPresidentialByAgent(token, resultId, userId, jsonObject);
        } else if (mType == 2) {
            call = apiService.updateResultGovernorshipByAgent(token, resultId, userId, jsonObject);
        }
        sendResult(call);
    }

    /**
     * Sends a post or update call and hands its answer to postResultResponse.
     */
    private void sendResult(Call<ResponseBody> call) {
        // The loader is shown here, not in the four callers, so each write shows it exactly once.
        mView.showLoader();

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
                    mView.postResultResponse(responseCode, responseString);
                } catch (IOException e) {
                    e.printStackTrace();
                    mView.postResultResponse(responseCode, responseString);
                }
                mView.hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null) {
                    Log.e("Throwable", ">>>" + t.getMessage());
                }
                // Gives the same status 0 and empty text that getResultDetail gives, but through
                // postResultResponse.
                mView.postResultResponse(0, "");
                mView.hideLoader();
            }
        });
    }
}
