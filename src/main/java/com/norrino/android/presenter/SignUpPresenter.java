/*
 * Sends the sign-up details to api/signup as form-encoded fields and reports the outcome to the
 * view's signUpResponse. The view's loader is shown before the request and hidden after the answer
 * or failure has been handed over, in that order.
 */
package com.norrino.android.presenter;

import android.app.Activity;
import android.util.Log;

import com.norrino.android.rest.ApiClient;
import com.norrino.android.rest.ApiInterface;
import com.norrino.android.view.SignUpView;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignUpPresenter extends BasePresenter {
    private SignUpView mView;
    private Activity mActivity;

    public SignUpPresenter(SignUpView mView, Activity mActivity) {
        super(mView, mActivity);
        this.mView = mView;
        this.mActivity = mActivity;
    }

    /**
     * No field is checked here; each argument is sent as given, and the server decides what is
     * missing or wrong.
     */
    public void doSignUp(String firstName, String lastName, String middleName, String email, String mobile, String password) {
        mView.showLoader();

        ApiInterface apiService = ApiClient.getClient(mActivity).create(ApiInterface.class);
        Call<ResponseBody> call = apiService.doSignUp(firstName, lastName, middleName, email, mobile, password);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int responseCode = response.code();

                String responseString = "";
                try {
                    // A rejected sign-up takes the errorBody branch, so the view gets the server's
                    // error text with its non-2xx code.
                    if (response.isSuccessful()) {
                        responseString = response.body().string();
                    } else {
                        responseString = response.errorBody().string();
                    }
                    mView.signUpResponse(responseCode, responseString);
                } catch (IOException e) {
                    e.printStackTrace();
                    // If the body cannot be read, the view still gets the status code, with empty
                    // text.
                    mView.signUpResponse(responseCode, responseString);
                }
                mView.hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null) {
                    Log.e("Throwable", ">>>" + t.getMessage());
                }
                // Status 0 marks a request that got no HTTP answer.
                mView.signUpResponse(0, "");
                mView.hideLoader();
            }
        });
    }
}
