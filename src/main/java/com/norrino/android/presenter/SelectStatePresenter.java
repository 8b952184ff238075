/*
 * Loads states, LGAs, wards, polling units and incident types for SelectStateView, either from the
 * server or from a local PUDataBaseHelper store. The five network methods share one pattern. Each
 * shows the loader and queues a Retrofit call. It then passes the HTTP status and the raw body
 * text to its own view callback and hides the loader. Each lookup below states takes an id
 * argument for the level above it, so a caller moves down from state to LGA, ward and polling
 * unit. The four local methods answer at once through the view's all* callbacks, using the single
 * helper built in the constructor.
 */
package com.norrino.android.presenter;

import android.app.Activity;
import android.util.Log;

import com.norrino.android.rest.ApiClient;
import com.norrino.android.rest.ApiInterface;
import com.norrino.android.util.PUDataBaseHelper;
import com.norrino.android.view.SelectStateView;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectStatePresenter extends BasePresenter {
    private SelectStateView mView;
    private Activity mActivity;
    /**
     * Built once from the activity in the constructor and shared by the four local lookups, which
     * therefore need no token or network.
     */
    private PUDataBaseHelper puDataBaseHelperTwo;

    public SelectStatePresenter(SelectStateView view, Activity activity) {
        super(view, activity);
        mView = view;
        mActivity = activity;
        puDataBaseHelperTwo = new PUDataBaseHelper(mActivity);
    }

    /**
     * Network variant; the no-argument overload reads the local store instead. The reply text
     * reaches stateResponse unparsed, so the view decides how to read it.
     */
    public void getStates(String token) {
        mView.showLoader();
        ApiInterface apiInterface = ApiClient.getClient(mActivity).create(ApiInterface.class);
        Call<ResponseBody> call = apiInterface.getStates(token);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The code is read first so it can still go to the view even if reading the body
                // fails below.
                int statusCode = response.code();
                String responseString = "";
                try {
                    if (response.isSuccessful()) {
                        responseString = response.body().string();
                    } else {
                        // For a reply like 401 or 500, Retrofit leaves body null, so the text
                        // comes from errorBody.
                        responseString = response.errorBody().string();
                    }
                    mView.stateResponse(statusCode, responseString);
                } catch (IOException e) {
                    // The view still gets a callback after a read failure. responseString is still
                    // empty whenever string() threw, so the view sees the real code paired with an
                    // empty string.
                    e.printStackTrace();
                    mView.stateResponse(statusCode, responseString);
                }
                // hideLoader runs after the view callback, so the view handles the result while
                // its loader is still showing.
                mView.hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null) {
                    Log.e("Throwable", ">>>" + t.getMessage());
                }
                // Zero is not a valid HTTP status, so it marks a call that received no reply, such
                // as one made with no connectivity.
                mView.stateResponse(0, "");
                mView.hideLoader();
            }
        });
    }

    /**
     * stateId is sent as given. The reply arrives later through lgaResponse, or as (0, "") if the
     * call fails outright.
     */
    public void getLgas(String token, String stateId) {
        mView.showLoader();
        ApiInterface apiInterface = ApiClient.getClient(mActivity).create(ApiInterface.class);
        Call<ResponseBody> call = apiInterface.getLgas(token, stateId);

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
                    mView.lgaResponse(statusCode, responseString);
                } catch (IOException e) {
                    e.printStackTrace();
                    mView.lgaResponse(statusCode, responseString);
                }
                mView.hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null) {
                    Log.e("Throwable", ">>>" + t.getMessage());
                }
                mView.lgaResponse(0, "");
                mView.hideLoader();
            }
        });
    }

    /**
     * Overloads the local getWards(String). Both take an LGA id, but this one also needs the token
     * and answers through wardResponse rather than allWards.
     */
    public void getWards(String token, String lgaId) {
        mView.showLoader();
        ApiInterface apiInterface = ApiClient.getClient(mActivity).create(ApiInterface.class);
        Call<ResponseBody> call = apiInterface.getWards(token, lgaId);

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
                    mView.wardResponse(statusCode, responseString);
                } catch (IOException e) {
                    e.printStackTrace();
                    mView.wardResponse(statusCode, responseString);
                }
                mView.hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null) {
                    Log.e("Throwable", ">>>" + t.getMessage());
                }
                mView.wardResponse(0, "");
                mView.hideLoader();
            }
        });
    }

    /**
     * Same scheme as getStates(String), with pollingUnitResponse receiving the result. A wardId
     * the server rejects still produces a callback, carrying the server's error status and text.
     */
    public void getPollingUnits(String token, String wardId) {
        mView.showLoader();
        ApiInterface apiInterface = ApiClient.getClient(mActivity).create(ApiInterface.class);
        Call<ResponseBody> call = apiInterface.getPollingUnits(token, wardId);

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
                    mView.pollingUnitResponse(statusCode, responseString);
                } catch (IOException e) {
                    e.printStackTrace();
                    mView.pollingUnitResponse(statusCode, responseString);
                }
                mView.hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null) {
                    Log.e("Throwable", ">>>" + t.getMessage());
                }
                mView.pollingUnitResponse(0, "");
                mView.hideLoader();
            }
        });
    }

    /**
     * This class has no local counterpart for incident types, so this list only comes from the
     * network.
     */
    public void getIncidentType(String token) {
        mView.showLoader();
        ApiInterface apiInterface = ApiClient.getClient(mActivity).create(ApiInterface.class);
        Call<ResponseBody> call = apiInterface.getIncidentTypes(token);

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
                    mView.incidentTypeResponse(statusCode, responseString);
                } catch (IOException e) {
                    e.printStackTrace();
                    mView.incidentTypeResponse(statusCode, responseString);
                }
                mView.hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null) {
                    Log.e("Throwable", ">>>" + t.getMessage());
                }
                mView.incidentTypeResponse(0, "");
                mView.hideLoader();
            }
        });
    }

    /**
     * Offline counterpart of getStates(String). It runs on the caller's thread and hands the
     * helper's result straight to allStates, with no loader and no status code.
     */
    public void getStates() {
        mView.allStates(puDataBaseHelperTwo.getAllStates());
    }

    /**
     * Spelled getLGAs, unlike the network getLgas. It passes stateId straight to the helper and
     * forwards whatever comes back.
     */
    public void getLGAs(String stateId) {
        mView.allLGAs(puDataBaseHelperTwo.getAllLGAs(stateId));
    }

    public void getWards(String lgaId) {
        mView.allWards(puDataBaseHelperTwo.getAllWards(lgaId));
    }

    /**
     * The only local lookup that wraps its query in showLoader and hideLoader. All three calls run
     * in sequence on the caller's thread, so the loader is hidden again as soon as allPolls
     * returns.
     */
    public void getPolls(String wardId) {
        mView.showLoader();
        mView.allPolls(puDataBaseHelperTwo.getAllPolls(wardId));
        mView.hideLoader();
    }
}
