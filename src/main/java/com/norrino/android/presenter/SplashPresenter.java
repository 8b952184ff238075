/*
 * Fetches the splash lists before anyone logs in and hands the raw status code and text to the
 * view's getSplashResponse. It calls ApiClient directly and adds no token, since getSplash takes
 * no Authorization header.
 */
package com.norrino.android.presenter;

import android.app.Activity;
import android.util.Log;

import com.norrino.android.rest.ApiClient;
import com.norrino.android.rest.ApiInterface;
import com.norrino.android.view.SplashView;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches the splash lists before any login; SplashView has no loader, so neither has this presenter.
 */
public class SplashPresenter {
    private SplashView mView;
    private Activity mActivity;

    /**
     * There is no super call: this class does not extend BasePresenter and keeps only its own two
     * fields.
     */
    public SplashPresenter(SplashView mView, Activity mActivity) {
        this.mView = mView;
        this.mActivity = mActivity;
    }

    public void getSplash() {
        ApiInterface apiService = ApiClient.getClient(mActivity).create(ApiInterface.class);
        Call<ResponseBody> call = apiService.getSplash();

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int responseCode = response.code();

                String responseString = "";
                try {
                    // A non-2xx answer reads errorBody instead, so the view always gets text read
                    // from whichever body came back.
                    if (response.isSuccessful()) {
                        responseString = response.body().string();
                    } else {
                        responseString = response.errorBody().string();
                    }
                    mView.getSplashResponse(responseCode, responseString);
                } catch (IOException e) {
                    e.printStackTrace();
                    // If reading fails, the view gets the status with empty text.
                    mView.getSplashResponse(responseCode, responseString);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null) {
                    Log.e("Throwable", ">>>" + t.getMessage());
                }
                // Status 0 with empty text means no HTTP answer arrived, so the view can tell this
                // apart from an error the server sent back.
                mView.getSplashResponse(0, "");
            }
        });
    }
}
