/*
 * Sends an incident report to the server and hands the outcome to the view. reportIncident shows
 * the loader and queues an asynchronous call built from ApiClient and ApiInterface. Both callbacks
 * end the same way: they pass a status code and the body text to reportIncidentResponse, then hide
 * the loader.
 */
package com.norrino.android.presenter;

import android.app.Activity;
import android.util.Log;

import com.norrino.android.rest.ApiClient;
import com.norrino.android.rest.ApiInterface;
import com.norrino.android.util.DataBaseHelper;
import com.norrino.android.view.ReportIncidentView;
import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportIncidentPresenter extends BasePresenter {
    private ReportIncidentView mView;
    private Activity mActivity;
    private DataBaseHelper dataBaseHelper;

    public ReportIncidentPresenter(ReportIncidentView view, Activity activity) {
        super(view, activity);
        mView = view;
        mActivity = activity;
        dataBaseHelper = new DataBaseHelper(activity);
    }

    /**
     * Returns at once; the result only arrives later through reportIncidentResponse, so nothing
     * about the outcome is known when this method returns.
     */
    public void reportIncident(String token, JsonObject jsonObject) {
        mView.showLoader();
        ApiInterface apiInterface = ApiClient.getClient(mActivity).create(ApiInterface.class);
        Call<ResponseBody> call = apiInterface.reportIncident(token, jsonObject);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Non-2xx replies also land in onResponse, so the text is taken from errorBody for
                // them; the view gets raw text either way and must tell success from failure by
                // the code.
                int statusCode = response.code();
                String responseString = "";
                try {
                    if (response.isSuccessful()) {
                        responseString = response.body().string();
                    } else {
                        responseString = response.errorBody().string();
                    }

                    mView.reportIncidentResponse(statusCode, responseString);
                } catch (IOException e) {
                    e.printStackTrace();
                    mView.reportIncidentResponse(statusCode, responseString);
                }
                mView.hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                Log.e("OnFailure", "Yes");
                if (t != null) {
                    Log.e("Throwable", ">>>" + t.getMessage());

                }
                // Zero is never a real HTTP status, which lets the view tell a call with no reply
                // from a server answer.
                mView.reportIncidentResponse(0, "");
                mView.hideLoader();
            }
        });
    }

}
