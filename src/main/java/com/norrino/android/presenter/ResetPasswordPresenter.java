/*
 * Asks the server to reset the password for an email address and relays its reply to the view.
 * resetPassword shows the loader and queues a Retrofit call. Whatever happens, the view then
 * receives resetPassResponse with a status code and the raw body text, followed by hideLoader.
 */
package com.norrino.android.presenter;

import android.app.Activity;
import android.util.Log;

import com.norrino.android.rest.ApiClient;
import com.norrino.android.rest.ApiInterface;
import com.norrino.android.view.ResetPasswordView;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResetPasswordPresenter extends BasePresenter {
    private ResetPasswordView mView;
    private Activity mActivity;

    public ResetPasswordPresenter(ResetPasswordView view, Activity activity) {
        super(view, activity);
        mView = view;
        mActivity = activity;
    }

    /**
     * The email is sent as given, with no format check here, so an empty or malformed address is
     * left for the server to reject.
     */
    public void resetPassword(String email) {
        mView.showLoader();

        ApiInterface apiInterface = ApiClient.getClient(mActivity).create(ApiInterface.class);
        Call<ResponseBody> call = apiInterface.resetPassword(email);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int statusCode = response.code();
                String responseString = "";

                try {
                    if (response.isSuccessful()) {
                        responseString = response.body().string();
                    } else {
                        // Retrofit leaves body null for unsuccessful responses, so a reply such as
                        // a 4xx carries its message in errorBody instead.
                        responseString = response.errorBody().string();
                    }

                    mView.resetPassResponse(statusCode, responseString);
                } catch (IOException e) {
                    e.printStackTrace();

                    // responseString is still empty here because the failed string() call never
                    // assigned it.
                    mView.resetPassResponse(statusCode, responseString);
                }
                mView.hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null) {
                    Log.e("Throwable", ">>>" + t.getMessage());
                }
                // Status 0 with an empty body marks a request that got no HTTP response at all.
                mView.resetPassResponse(0, "");
                mView.hideLoader();
            }
        });
    }
}
