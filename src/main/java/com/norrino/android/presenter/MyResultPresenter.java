/*
 * Loads the user's own presidential and governorship results as two separate asynchronous Retrofit
 * requests keyed by a uid. Each request shows the view's loader, reads the response as raw text,
 * passes the status code and text to a callback for that election type, then hides the loader.
 * Both requests share one loader, so running both gives the view two show and hide pairs. A status
 * of 0 with empty text marks a call that failed before any HTTP response.
 */
package com.norrino.android.presenter;

import android.app.Activity;
import android.util.Log;

import com.norrino.android.rest.ApiClient;
import com.norrino.android.rest.ApiInterface;
import com.norrino.android.view.MyResultView;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyResultPresenter extends BasePresenter {
    /**
     * Typed references kept alongside the base class's private copies.
     */
    private MyResultView mView;
    private Activity mActivity;

    public MyResultPresenter(MyResultView mView, Activity mActivity) {
        super(mView, mActivity);
        this.mView = mView;
        this.mActivity = mActivity;
    }

    /**
     * Results go to getMyResultPreResponse; a 500 reply, for example, arrives as 500 with the
     * error body's text.
     */
    public void getMyResultPresidential(String uid) {
        mView.showLoader();

        ApiInterface apiService = ApiClient.getClient(mActivity).create(ApiInterface.class);
        Call<ResponseBody> call = apiService.getMyPresidentialResult(uid);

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
                    mView.getMyResultPreResponse(responseCode, responseString);
                } catch (IOException e) {
                    // On a read error the text stays empty but the real status is kept, so the
                    // view can tell this case apart from the 0 sent by onFailure.
                    e.printStackTrace();
                    mView.getMyResultPreResponse(responseCode, responseString);
                }
                mView.hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null) {
                    Log.e("Throwable", ">>>" + t.getMessage());
                }
                mView.getMyResultPreResponse(0, "");
                mView.hideLoader();
            }
        });
    }

    /**
     * Same flow as the presidential request, but against the governorship endpoint and reporting
     * through getMyResultGovResponse.
     */
    public void getMyResultGovernor(String uid) {
        mView.showLoader();

        ApiInterface apiService = ApiClient.getClient(mActivity).create(ApiInterface.class);
        Call<ResponseBody> call = apiService.getMyGovernorshipResult(uid);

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
                    mView.getMyResultGovResponse(responseCode, responseString);
                } catch (IOException e) {
                    e.printStackTrace();
                    mView.getMyResultGovResponse(responseCode, responseString);
                }
                mView.hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null) {
                    Log.e("Throwable", ">>>" + t.getMessage());
                }
                // 0 and an empty string signal that no HTTP status exists for this call.
                mView.getMyResultGovResponse(0, "");
                mView.hideLoader();
            }
        });
    }
}
