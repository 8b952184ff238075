/*
 * Submits pending election results to the server, either directly or through the agent endpoints,
 * and returns the outcome to the view. postResult and postResultByAgent each show the loader and
 * pick an endpoint from electionType, where 1 means presidential and 2 means governorship. They
 * then queue the request asynchronously. Both methods handle responses the same way: they pass the
 * status code, the response text and the caller's id and position to postResultResponse, then hide
 * the loader.
 */
package com.norrino.android.presenter;

import android.app.Activity;
import android.util.Log;

import com.norrino.android.rest.ApiClient;
import com.norrino.android.rest.ApiInterface;
import com.norrino.android.util.DataBaseHelper;
import com.norrino.android.view.PendingResultView;
import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PendingResultPresenter extends BasePresenter {
    private PendingResultView mView;
    private Activity mActivity;
    private DataBaseHelper dataBaseHelper;

    public PendingResultPresenter(PendingResultView view, Activity activity) {
        super(view, activity);
        mView = view;
        mActivity = activity;
        dataBaseHelper = new DataBaseHelper(activity);
    }

    /**
     * The id and position are not sent to the server; they are only echoed back to
     * postResultResponse so the view can update the matching pending row.
     */
    public void postResult(String token, int electionType, JsonObject jsonObject, long id, int position) {
        mView.showLoader();
        ApiInterface apiInterface = ApiClient.getClient(mActivity).create(ApiInterface.class);
        Call<ResponseBody> call = null;
        // With electionType 1 the presidential endpoint is used, and with 2 the governorship
        // endpoint; the same JSON payload goes to either one.
        if (electionType == 1){
            call = apiInterface.postResultPresidential(token,jsonObject);
        }else if (electionType == 2)
            call = apiInterface.postResultGovernorship(token,jsonObject);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int statusCode = response.code();
                // This stays "" if reading the body throws an IOException, so the view still gets
                // the actual status code with empty text.
                String responseString = "";
                try {
                    if (response.isSuccessful()) {
                        // The success body and the error body are both read in full as text, so
                        // the view can show or parse the server's message for any status.
                        responseString = response.body().string();
                    } else {
                        responseString = response.errorBody().string();
                    }

                    mView.postResultResponse(statusCode, responseString,id,position);
                } catch (IOException e) {
                    e.printStackTrace();
                    mView.postResultResponse(statusCode, responseString,id,position);
                }
                mView.hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                Log.e("OnFailure", "Yes");
                if (t != null) {
                    Log.e("Throwable", ">>>" + t.getMessage());

                }
                // Status 0 with empty text tells the view that no HTTP response was received, as
                // opposed to a server-side error code.
                mView.postResultResponse(0, "",id,position);
                mView.hideLoader();
            }
        });
    }

    /**
     * Mirrors postResult but calls the ByAgent endpoints. It reports through the same
     * postResultResponse, so the view can tell the two flows apart only by the id and position it
     * passed in.
     */
    public void postResultByAgent(String token, int electionType, JsonObject jsonObject, long id, int position) {
        mView.showLoader();
        ApiInterface apiInterface = ApiClient.getClient(mActivity).create(ApiInterface.class);
        Call<ResponseBody> call = null;
        if (electionType == 1){
            // With electionType 1 the presidential agent endpoint is used, and with 2 the
            // governorship agent endpoint.
            call = apiInterface.postResultPresidentialByAgent(token,jsonObject);
        }else if (electionType == 2)
            call = apiInterface.postResultGovernorshipByAgent(token,jsonObject);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int statusCode = response.code();
                String responseString = "";
                try {
                    if (response.isSuccessful()) {
                        responseString = response.body().string();
                    } else {
                        responseString = response.errorBody().string();
                    }

                    mView.postResultResponse(statusCode, responseString,id,position);
                } catch (IOException e) {
                    e.printStackTrace();
                    mView.postResultResponse(statusCode, responseString,id,position);
                }
                mView.hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                Log.e("OnFailure", "Yes");
                if (t != null) {
                    Log.e("Throwable", ">>>" + t.getMessage());

                }
                // As in postResult, status 0 and empty text mark a failure before any HTTP
                // response, and the loader is hidden afterwards.
                mView.postResultResponse(0, "",id,position);
                mView.hideLoader();
            }
        });
    }
}
