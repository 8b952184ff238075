/*
 * Launch screen. It starts crash reporting and goes fullscreen, then copies the bundled
 * PUDB.sqlite into the app's database path when the file is missing or databaseSession reports a
 * version change. When online it requests splash data from SplashPresenter. getSplashResponse
 * stores the party, incident-type and per-election state lists as JSON strings in AppSession,
 * where SelectStateOfflineActivity reads the state lists. Separately, once the listed permissions
 * are held, a timer opens Home or Login after three seconds. The API call and the timer are not
 * linked, so navigation can happen before the response arrives.
 */
package com.norrino.android.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norrino.android.R;
import com.norrino.android.presenter.SplashPresenter;
import com.norrino.android.runtimepermission.PermissionsManager;
import com.norrino.android.runtimepermission.PermissionsResultAction;
import com.norrino.android.util.AppSession;
import com.norrino.android.util.DatabaseSession;
import com.norrino.android.util.InternetDetect;
import com.norrino.android.util.PUDataBaseHelper;
import com.norrino.android.view.SplashView;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity implements SplashView {

    private Activity mActivity;
    private AppSession appSession;
    private DatabaseSession databaseSession;
    private PUDataBaseHelper puDataBaseHelper;
    private SplashPresenter mPresenter;

    private Timer timer;
    private TimerTask timerTask;

    /////////// Permission Area ////////////
    private PermissionsManager permissionsManager;
    /**
     * The redirect timer is scheduled only after every permission in this array is held.
     */
    private String mPermission[] = {
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE
    };
    /////////// Permission Area ////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature and the window flags are set before setContentView, because window
        // features must be requested before content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_splash);
        mActivity = this;

        appSession = AppSession.getMySession(mActivity);
        databaseSession = DatabaseSession.getMySession(mActivity);
        puDataBaseHelper = new PUDataBaseHelper(mActivity);
        permissionsManager = PermissionsManager.getInstance();
        mPresenter = new SplashPresenter(this,mActivity);

        /////////// Initialise Database Section ////////////
        File database = getApplicationContext().getDatabasePath("PUDB.sqlite");
        // The database is copied on first launch, and again later only when isVersionChanged
        // reports true.
        if (!database.exists()) {
            puDataBaseHelper.getWritableDatabase();
            if (puDataBaseHelper.copyDatabase(mActivity)) {
                // setTrue runs only after a successful copy. On failure a toast is shown and
                // startup continues, so the copy is attempted again on the next launch only if the
                // version check still asks for it.
                databaseSession.setTrue();
            } else {
                Toast.makeText(this, "Copy Database Error", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (databaseSession.isVersionChanged()) {
                puDataBaseHelper.getWritableDatabase();
                if (puDataBaseHelper.copyDatabase(mActivity)) {
                    databaseSession.setTrue();
                } else {
                    Toast.makeText(this, "Copy Database Error", Toast.LENGTH_SHORT).show();
                }
            }
        }
        /////////// Initialise Database Section ////////////

        /////////// Call Splash Api Start ////////////
        if (InternetDetect.isConnected(mActivity)) {
            mPresenter.getSplash();
        }
        /////////// Call Splash Api End ////////////

        timerTask = new TimerTask() {
            @Override
            public void run() {

                // Logged-in users go to Home and others go to Login. finish removes the splash
                // screen so back does not return to it.
                if (appSession.isLoggedIn()) {
                    Intent mIntent = new Intent(mActivity, HomeActivity.class);
                    startActivity(mIntent);
                    finish();
                } else {
                    Intent mIntent = new Intent(mActivity, LoginActivity.class);
                    startActivity(mIntent);
                    finish();
                }
            }
        };

        if (permissionsManager.hasAllPermissions(mActivity, mPermission)) {
            timer = new Timer();
            // The task runs once, 3000 ms after scheduling.
            timer.schedule(timerTask, 3000);
        } else {
            ////////////////// Permission Code Start ///////////////////
            permissionsManager.requestPermissionsIfNecessaryForResult(mActivity, mPermission, new PermissionsResultAction() {
                @Override
                public void onGranted() {
                    timer = new Timer();
                    timer.schedule(timerTask, 3000);
                }

                @Override
                public void onDenied(String permission) {
                    // On a denied permission the screen closes without creating the timer, so
                    // onDestroy has nothing to cancel.
                    Toast.makeText(SplashActivity.this, "Denied", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
            ////////////////// Permission Code End ///////////////////
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) { // a splash closed early opens no screen
            timer.cancel();
        }
    }

    //////////// Method To Handle Permission Section Start ////////////
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results are forwarded to the shared manager so that the pending PermissionsResultAction
        // gets onGranted or onDenied.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }
    //////////// Method To Handle Permission Section End ////////////

    @Override
    public void getSplashResponse(int responseCode, String responseBody) {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + responseBody);

        if (responseCode == 200) {

            try {
                JSONObject mJsonObject = new JSONObject(responseBody);
                // All four arrays must be present. getJSONArray throws when any is missing, and
                // because every store happens after the four reads, a missing array leaves all
                // four session values unchanged.
                JSONArray jsonArrayParty = mJsonObject.getJSONArray("party");
                JSONArray jsonArrayIncidentType = mJsonObject.getJSONArray("incident_type");
                JSONArray jsonArrayStatePresidential = mJsonObject.getJSONArray("state_presidential");
                JSONArray jsonArrayStateGovernor = mJsonObject.getJSONArray("state_governor");

                appSession.setKeyIncidentType(jsonArrayIncidentType.toString());
                appSession.setKeyParty(jsonArrayParty.toString());
                // These two arrays back the state exclusion for election types 1 and 2 in
                // SelectStateOfflineActivity.
                appSession.setKeyPresidentialState(jsonArrayStatePresidential.toString());
                appSession.setKeyGovernorshipState(jsonArrayStateGovernor.toString());
            } catch (JSONException e) {
                Log.e("JsonException", e.getMessage());
                e.printStackTrace();
            }

        }

    }

}
