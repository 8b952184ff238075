/*
 * Fetches an incident's details and its paged comments, and posts new comments, each through an
 * asynchronous Retrofit call built from ApiClient for the held activity. Every request shows a
 * loader on the view first, then hands the view an HTTP status code and the raw response text, and
 * hides the loader afterwards. Comment loading has its own loader pair, while details and posting
 * share the main loader. Parsing is left to the view; a status of 0 with an empty string marks a
 * call that got no HTTP response.
 */
package com.norrino.android.presenter;

import android.app.Activity;
import android.util.Log;

import com.norrino.android.rest.ApiClient;
import com.norrino.android.rest.ApiInterface;
import com.norrino.android.view.IncidentDetailView;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IncidentDetailPresenter extends BasePresenter {
    /**
     * Typed view kept here because the base class stores its copy privately; every result callback
     * in this class goes to this reference.
     */
    private final IncidentDetailView mView;
    private final Activity mActivity;

    public IncidentDetailPresenter(IncidentDetailView mView, Activity mActivity) {
        super(mView, mActivity);
        this.mView = mView;
        this.mActivity = mActivity;
    }

    /**
     * Shows the main loader, then queues the request; the method returns at once and the result
     * arrives later through onResponse or onFailure.
     */
    public void getIncidentDetail(String uid, String incidentId) {
        mView.showLoader();

        ApiInterface apiService = ApiClient.getClient(mActivity).create(ApiInterface.class);
        Call<ResponseBody> call = apiService.getIncidentDetail(uid, incidentId);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int responseCode = response.code();

                String responseString = "";
                try {
                    // Status 200–299 reads the body, any other status reads the error body, so a
                    // 404 reaches the view as 404 plus the server's error text.
                    if (response.isSuccessful()) {
                        responseString = response.body().string();
                    } else {
                        responseString = response.errorBody().string();
                    }
                    mView.getIncidentDetailResponse(responseCode, responseString);
                } catch (IOException e) {
                    e.printStackTrace();
                    mView.getIncidentDetailResponse(responseCode, responseString);
                }
                // Runs after either path above, so the loader is hidden only once the view has
                // been handed the result.
                mView.hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null) {
                    Log.e("Throwable", ">>>" + t.getMessage());
                }
                // Status 0 with empty text tells the view that no HTTP response came back, as when
                // the network request itself fails.
                mView.getIncidentDetailResponse(0, "");
                mView.hideLoader();
            }
        });
    }

    /**
     * mPage and mLimit are passed straight to the API for paging; the comment loader used here is
     * separate from the main one.
     */
    public void getComments(String uid, String incidentId, int mPage, int mLimit) {
        mView.showLoaderComment();

        ApiInterface apiService = ApiClient.getClient(mActivity).create(ApiInterface.class);
        Call<ResponseBody> call = apiService.getComments(uid, incidentId, mPage, mLimit);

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
                    mView.getCommentResponse(responseCode, responseString);
                } catch (IOException e) {
                    e.printStackTrace();
                    mView.getCommentResponse(responseCode, responseString);
                }
                mView.hideLoaderComment();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null) {
                    Log.e("Throwable", ">>>" + t.getMessage());
                }
                mView.getCommentResponse(0, "");
                mView.hideLoaderComment();
            }
        });
    }

    /**
     * Posting shows the same main loader as the detail request and reports through
     * postCommentResponse with the same status and text rules.
     */
    public void postComment(String uid, String incidentId, String comment) {
        mView.showLoader();

        ApiInterface apiService = ApiClient.getClient(mActivity).create(ApiInterface.class);
        Call<ResponseBody> call = apiService.postComment(uid, incidentId, comment);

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
                    mView.postCommentResponse(responseCode, responseString);
                } catch (IOException e) {
                    e.printStackTrace();
                    mView.postCommentResponse(responseCode, responseString);
                }
                mView.hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null) {
                    Log.e("Throwable", ">>>" + t.getMessage());
                }
                mView.postCommentResponse(0, "");
                mView.hideLoader();
            }
        });
    }
}
