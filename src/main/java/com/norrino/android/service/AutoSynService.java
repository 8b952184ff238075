/*
 * Works through queues of ready drafts loaded once per start, with sendNext as the single step
 * that picks the next draft: an event first, else a result. Each send continues the chain by
 * calling sendNext again from its upload or network callback. isSyncing stops a second load while
 * a run is going. stopSync resets the queues and the flag and stops the service, and isDestroyed
 * makes sendNext return once the service is gone. Connectivity and login are checked before every
 * draft, not only at the start.
 */
package com.norrino.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.norrino.android.adapter.PendingEventAdapter;
import com.norrino.android.adapter.PendingResultAdapter;
import com.norrino.android.model.CreateIncident;
import com.norrino.android.model.CreateResult;
import com.norrino.android.rest.ApiClient;
import com.norrino.android.rest.ApiInterface;
import com.norrino.android.util.AppSession;
import com.norrino.android.util.DataBaseHelper;
import com.norrino.android.util.InternetDetect;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends the drafts that are ready (IsReady = 1), one after the other, as the drafts screen's submit does:
 * events (PendingEventAdapter's upload and request), then results (upload the photo, then post by role
 * with PendingResultAdapter's request). A sent draft is deleted (events: 200; results: 200, or 409 when the
 * result is already posted at that level); the others stay. Then the service stops itself.
 * ConnectivityChangeReceiver starts it when the connection comes back.
 */
public class AutoSynService extends Service {

    private AppSession appSession;
    private DataBaseHelper dataBaseHelper;

    /**
     * The queues of this run: filled in onStartCommand, taken from the front by sendNext, and
     * emptied by stopSync and onDestroy.
     */
    private List<CreateIncident> createIncidentList = new ArrayList<>();
    private List<CreateResult> createResultList = new ArrayList<>();
    /**
     * Set while a run is going, so a repeated start command does not queue the same drafts twice;
     * stopSync clears it, so a later start reloads from the database.
     */
    private boolean isSyncing = false;
    private boolean isDestroyed = false;

    /**
     * A draft's answer from the server (code 0 and "" on a failure).
     */
    private interface ResponseListener {
        void onResponse(int responseCode, String responseBody);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null: the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appSession = AppSession.getMySession(this);
        dataBaseHelper = new DataBaseHelper(this);
        // Initialises the AWS mobile client when the service is created, before any draft's media
        // is uploaded.
        AWSMobileClient.getInstance().initialize(this).execute();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!isSyncing) {
            isSyncing = true;
            // Only drafts marked ready (IsReady 1) are queued; the others stay in the database
            // untouched.
            for (CreateIncident createIncident : dataBaseHelper.getAllIncident()) {
                if (createIncident.getIsReady() == 1)
                    createIncidentList.add(createIncident);
            }
            for (CreateResult createResult : dataBaseHelper.getAllResult()) {
                if (createResult.getIsReady() == 1)
                    createResultList.add(createResult);
            }
            Log.e("AutoSyn", "Ready drafts: " + createIncidentList.size() + " events, " + createResultList.size() + " results");
            sendNext();
        }
        // START_NOT_STICKY: if the system kills the service mid-run it is not recreated, and the
        // unsent drafts stay in the database for the next start.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // a send already in flight ends the chain
        isDestroyed = true;
        createIncidentList.clear();
        createResultList.clear();
        super.onDestroy();
    }

    private void sendNext() {
        if (isDestroyed)
            return;
        // Rechecked before each draft: losing the connection or logging out mid-run stops the
        // service and leaves the remaining drafts in the database.
        if (!InternetDetect.isConnected(this) || !appSession.isLoggedIn()) {
            stopSync();
        } else if (!createIncidentList.isEmpty()) {
            // Events go first; results start only once the event queue is empty.
            sendIncident(createIncidentList.remove(0));
        } else if (!createResultList.isEmpty()) {
            sendResult(createResultList.remove(0));
        } else {
            stopSync();
        }
    }

    private void stopSync() {
        isSyncing = false;
        createIncidentList.clear();
        createResultList.clear();
        stopSelf();
    }

    private void sendIncident(final CreateIncident createIncident) {
        // A draft whose media path is null or whose file no longer exists is skipped, not deleted,
        // and the chain moves on.
        if (!isMediaPresent(createIncident.getMedia_path())) {
            sendNext();
            return;
        }
        PendingEventAdapter.uploadIncidentMedia(this, createIncident, new PendingEventAdapter.IncidentUploadListener() {
            @Override
            public void onUploaded(JsonObject request) {
                ApiInterface apiInterface = ApiClient.getClient(AutoSynService.this).create(ApiInterface.class);
                // enqueue sends the next draft after this listener has run, whatever the code.
                enqueue(apiInterface.reportIncident(appSession.getKeyBearerToken(), request), new ResponseListener() {
                    @Override
                    public void onResponse(int responseCode, String responseBody) {
                        // Only a 200 deletes the event row; any other code, or a failure reported
                        // as 0, keeps the draft for a later run.
                        if (responseCode == 200) {
                            dataBaseHelper.deleteIncident(createIncident.getId());
                        }
                    }
                });
            }

            @Override
            public void onUploadError() {
                sendNext();
            }
        });
    }

    private void sendResult(final CreateResult createResult) {
        if (!isMediaPresent(createResult.getMedia_path())) {
            sendNext();
            return;
        }
        File imageFile = new File(createResult.getMedia_path());
        // The storage key is the user id, a slash and the file name: id 42 and /x/IMG_7.jpg give
        // 42/IMG_7.jpg. The same key goes into the result request.
        final String imageKey = appSession.getKeyId() + "/" + imageFile.getName();
        PendingEventAdapter.upload(this, imageKey, imageFile, new PendingEventAdapter.IncidentUploadListener() {
            @Override
            public void onUploaded(JsonObject request) {
            }

            @Override
            public void onUploadError() {
                // A failed upload skips this result, which stays as a draft.
                sendNext();
            }
        }, new Runnable() {
            @Override
            public void run() {
                // The result is posted from this Runnable, with the key the photo was uploaded
                // under.
                postResult(createResult, imageKey);
            }
        });
    }

    // posts the result by role and election type, as PendingResultPresenter chooses the call
    private void postResult(final CreateResult createResult, String imageKey) {
        int role = appSession.getKeyRole();
        int electionType = createResult.getElection_type();
        String token = appSession.getKeyBearerToken();
        JsonObject jsonObject = PendingResultAdapter.createRequestJson(imageKey, createResult, role);
        ApiInterface apiInterface = ApiClient.getClient(this).create(ApiInterface.class);

        Call<ResponseBody> call = null;
        // The role from the session and the election type from the draft pick one of four calls;
        // for example, role 3 with type 2 posts a governorship result as an agent.
        if (role == 2 && electionType == 1) {
            call = apiInterface.postResultPresidential(token, jsonObject);
        } else if (role == 2 && electionType == 2) {
            call = apiInterface.postResultGovernorship(token, jsonObject);
        } else if (role == 3 && electionType == 1) {
            call = apiInterface.postResultPresidentialByAgent(token, jsonObject);
        } else if (role == 3 && electionType == 2) {
            call = apiInterface.postResultGovernorshipByAgent(token, jsonObject);
        }
        // Any other pair, such as role 2 with type 3, has no call: the draft is skipped and kept.
        if (call == null) {
            sendNext();
            return;
        }

        enqueue(call, new ResponseListener() {
            @Override
            public void onResponse(int responseCode, String responseBody) {
                // as PendingResultAdapter: a 200 with "Message" is a result already posted, kept as a draft
                if ((responseCode == 200 && !hasMessage(responseBody)) || responseCode == 409) {
                    dataBaseHelper.deleteResult(createResult.getId());
                }
            }
        });
    }

    // runs the call; its answer, then the next draft (ApiClient runs callbacks on the main thread)
    private void enqueue(Call<ResponseBody> call, final ResponseListener listener) {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Success and error bodies are both read as text, so the listener sees the
                // server's answer; a read error leaves the text empty but still reports the code.
                int statusCode = response.code();
                String responseString = "";
                try {
                    if (response.isSuccessful()) {
                        responseString = response.body().string();
                    } else {
                        responseString = response.errorBody().string();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.e("Response Code", ">>" + statusCode);
                Log.e("Response Body", ">>" + responseString);
                listener.onResponse(statusCode, responseString);
                // Runs after the listener, so the draft's row is already deleted or kept before
                // the next send starts.
                sendNext();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null) {
                    Log.e("Throwable", ">>>" + t.getMessage());
                }
                // A network failure is reported as code 0 with an empty body, which neither
                // listener treats as sent.
                listener.onResponse(0, "");
                sendNext();
            }
        });
    }

    private static boolean isMediaPresent(String mediaPath) {
        return mediaPath != null && new File(mediaPath).exists();
    }

    private static boolean hasMessage(String responseBody) {
        try {
            // A body that is not a JSON object, including an empty one, counts as having no
            // Message.
            return new JSONObject(responseBody).has("Message");
        } catch (JSONException e) {
            return false;
        }
    }
}
