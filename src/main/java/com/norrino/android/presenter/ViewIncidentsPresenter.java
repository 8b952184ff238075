/*
 * Loads one page of reported incidents for the incident list and hands the raw status code and
 * text to getIncidentsResponse. The view's loader is shown for the whole request and hidden after
 * the view has been given the answer or the failure.
 */
package com.norrino.android.presenter;

import android.app.Activity;
import android.util.Log;

import com.norrino.android.rest.ApiClient;
import com.norrino.android.rest.ApiInterface;
import com.norrino.android.view.ViewIncidentsView;

import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewIncidentsPresenter extends BasePresenter {
    private ViewIncidentsView mView;
    private Activity mActivity;

    public ViewIncidentsPresenter(ViewIncidentsView mView, Activity mActivity) {
        super(mView, mActivity);
        this.mView = mView;
        this.mActivity = mActivity;
    }

    /**
     * uid goes as the Authorization header; mParam holds the string filters and mQuery the integer
     * paging values, and Retrofit adds both maps to the query string.
     */
    public void getIncidents(String uid, Map<String, String> mParam, Map<String, Integer> mQuery) {
        mView.showLoader();

        ApiInterface apiService = ApiClient.getClient(mActivity).create(ApiInterface.class);
        Call<ResponseBody> call = apiService.getIncidents(uid, mParam, mQuery);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int responseCode = response.code();

                String responseString = "";
                try {
                    if (response.isSuccessful()) {
                        responseString = response.body().string();
                    } else {
                        // A non-2xx answer reads errorBody instead, so the view gets the server's
                        // error text with its code.
                        responseString = response.errorBody().string();
                    }
                    mView.getIncidentsResponse(responseCode, responseString);
                } catch (IOException e) {
                    e.printStackTrace();
                    // If reading fails, the view gets the status with empty text.
                    mView.getIncidentsResponse(responseCode, responseString);
                }
                mView.hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null) {
                    Log.e("Throwable", ">>>" + t.getMessage());
                }
                // Status 0 with empty text means no HTTP answer arrived.
                mView.getIncidentsResponse(0, "");
                mView.hideLoader();
            }
        });
    }
}
