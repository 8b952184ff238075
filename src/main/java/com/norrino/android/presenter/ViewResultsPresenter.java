/*
 * Loads collated presidential or governorship results for the results screen. The two public
 * methods only choose the endpoint, and both share getResults, which shows the loader, hands the
 * raw status code and text to getResultResponse and then hides the loader.
 */
package com.norrino.android.presenter;

import android.app.Activity;
import android.util.Log;

import com.norrino.android.rest.ApiClient;
import com.norrino.android.rest.ApiInterface;
import com.norrino.android.view.ViewResultView;

import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewResultsPresenter extends BasePresenter {
    private ViewResultView mView;
    private Activity mActivity;

    public ViewResultsPresenter(ViewResultView mView, Activity mActivity) {
        super(mView, mActivity);
        this.mView = mView;
        this.mActivity = mActivity;
    }

    /**
     * mFilter carries the deepest chosen place id under one key out of state, lga, ward or poll;
     * uid is the Authorization header.
     */
    public void getResultsPresidential(String uid, Map<String, String> mFilter) {
        ApiInterface apiService = ApiClient.getClient(mActivity).create(ApiInterface.class);
        getResults(apiService.getResultsPresidential(uid, mFilter));
    }

    /**
     * Same filter and header as getResultsPresidential, sent to the governorship endpoint.
     */
    public void getResultsGovernor(String uid, Map<String, String> mFilter) {
        ApiInterface apiService = ApiClient.getClient(mActivity).create(ApiInterface.class);
        getResults(apiService.getResultsGovernor(uid, mFilter));
    }

    /**
     * Runs the given call and delivers its answer in every case, so every request reaches
     * getResultResponse exactly once.
     */
    private void getResults(Call<ResponseBody> call) {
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
                        // A non-2xx answer reads errorBody instead, so the view gets the server's
                        // error text with its code.
                        responseString = response.errorBody().string();
                    }
                    mView.getResultResponse(responseCode, responseString);
                } catch (IOException e) {
                    e.printStackTrace();
                    mView.getResultResponse(responseCode, responseString);
                } catch (NullPointerException e) {
                    // 204 (nothing reported yet) has no body
                    e.printStackTrace();
                    // For a 204, responseString is still empty, so the view gets 204 with an empty
                    // string.
                    mView.getResultResponse(responseCode, responseString);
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
                mView.getResultResponse(0, "");
                mView.hideLoader();
            }
        });
    }
}
