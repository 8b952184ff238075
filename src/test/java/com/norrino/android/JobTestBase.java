/*
 * Base class for the app's Robolectric tests. Before each test it starts a BackendServer on a port
 * the system picks, points the app at that server through a system property, and grants the
 * network permissions. The helpers fall into three groups. Some drive activities (launch, click,
 * nextStarted). Some keep running the main looper while background calls finish (waitFor,
 * waitForToast). The rest act as the test's own HTTP client (call, loginAs, loadSplashLists,
 * postResult), shaping server data and the app's session the way the app itself would. The session
 * that loginAs writes is where screens later read the bearer token and role.
 */
package com.norrino.android;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrino.android.util.AppSession;
import com.norrino.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Runs each test against a fresh backend stand-in on a free port, with the app's base URL pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    /**
     * A new server is started for every test and stopped in stopBackend, so no data carries from
     * one test to the next.
     */
    protected BackendServer backend;
    protected Application app;

    @Before
    public void startBackend() {
        // Port 0 lets the system choose a free port, and baseUrl reads back the port actually
        // bound.
        backend = BackendServer.start(0);
        // The property is set before any activity is launched, so screens built during the test
        // see this run's URL.
        System.setProperty("norrino.base_url", baseUrl());
        app = RuntimeEnvironment.getApplication();
        // a phone grants these at install
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // Robolectric makes a manifest provider on first use only; Picasso.get() needs its provider made.
        app.getContentResolver().getType(Uri.parse("content://com.norrino.android.com.squareup.picasso/x"));
    }

    @After
    public void stopBackend() {
        // Stopping the server after each test frees its port and drops the data it held.
        backend.stop();
    }

    protected String baseUrl() {
        // The trailing slash lets relative paths such as "api/login" be appended directly; a path
        // must therefore not start with "/".
        return "http://127.0.0.1:" + backend.getPort() + "/";
    }

    /** Runs the main looper until the condition holds, while the app's calls to the backend complete. */
    protected void waitFor(BooleanSupplier condition) {
        // The whole wait is capped at 15000 ms. Each pass drains the looper first, so answers
        // posted by background threads are handled before the condition is tested, and then it
        // sleeps 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt is rethrown unchecked so that waitFor needs no throws clause.
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    protected String latestToast() {
        // Only the most recent toast's text is returned; earlier toasts cannot be read back.
        return ShadowToast.getTextOfLatestToast();
    }

    protected void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Logs in through the backend as a user would and keeps the login in the app's session. */
    protected void loginAs(String email, String password) {
        // The body does not start with "{", so call sends it as a form. device_token is left
        // empty.
        JsonObject answer = call("POST", "api/login", null, "email=" + email + "&password=" + password
                + "&device_id=test&device_token=&device_platform=android");
        // The user fields sit under "data", while the token is a top-level field of the same
        // answer.
        JsonObject user = answer.getAsJsonObject("data");
        AppSession session = AppSession.getMySession(app);
        // The token is stored exactly as returned, and call later sends it unchanged as the
        // Authorization header.
        session.setKeyBearerToken(answer.get("token").getAsString());
        session.setKeyId(user.get("_id").getAsString());
        session.setKeyRole(user.get("role").getAsInt());
        session.setKeyFirstname(user.get("first_name").getAsString());
        session.setKeyLastname(user.get("last_name").getAsString());
        session.setKeyEmail(user.get("email").getAsString());
        // Marking the session as logged in makes the screens take their logged-in paths.
        session.setLoggedIn(true);
    }

    protected void loginAsAgent() {
        loginAs("agent@norrino.test", "agent123");
    }

    protected void loginAsAdmin() {
        loginAs("admin@norrino.test", "admin123");
    }

    /** Stores the splash lists in the session, as the splash screen does. */
    protected void loadSplashLists() {
        // api/splash is called without a token.
        JsonObject splash = call("GET", "api/splash", null, null);
        AppSession session = AppSession.getMySession(app);
        // toString keeps each whole JSON array as text; getAsString would not return an array's
        // full text.
        session.setKeyParty(splash.get("party").toString());
        session.setKeyIncidentType(splash.get("incident_type").toString());
        session.setKeyPresidentialState(splash.get("state_presidential").toString());
        session.setKeyGovernorshipState(splash.get("state_governor").toString());
    }

    /** Calls the backend directly (a form or JSON body), as the test's own client; answers the JSON object. */
    protected JsonObject call(String method, String path, String token, String formBody) {
        try {
            // The path is appended to baseUrl, so it must be relative.
            HttpURLConnection c = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) {
                c.setRequestProperty("Authorization", token);
            }
            if (formBody != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type",
                        formBody.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
                // Closing the stream finishes the request body before the response code is read.
                try (OutputStream out = c.getOutputStream()) {
                    out.write(formBody.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Codes of 400 and above are read from the error stream, so error answers still come
            // back as parsed JSON instead of throwing.
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            // The answer must be a JSON object. Any failure, including a non-object answer, is
            // rethrown as a RuntimeException.
            return JsonParser.parseString(bytes.toString(StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Posts the agent's polling-unit result as the app sends it (PendingResultAdapter.createRequestJson, role 3). */
    protected void postResult(String type, String[] place, long accredited, long... votes) {
        // place needs four entries (state, lga, ward, pu), and votes needs at least four; any
        // extra vote is ignored. For example, votes 220, 160, 10 and 8 give a valid total of 398
        // beside an accredited count of 420.
        JsonObject body = new JsonObject(), location = new JsonObject();
        String[] keys = {"state", "lga", "ward", "pu"}, parties = {"NPP", "PFP", "UDA", "LCP"};
        JsonArray results = new JsonArray();
        long valid = 0;
        for (int i = 0; i < 4; i++) {
            location.addProperty(keys[i], place[i]);
            JsonObject p = new JsonObject();
            p.addProperty("party", parties[i]);
            p.addProperty("vote", votes[i]);
            results.add(p);
            valid += votes[i];
        }
        body.add("location", location);
        // Level 4 goes with all four location keys. The level-1 post in MyResultsTest sends only a
        // state.
        body.addProperty("result_level", 4);
        body.add("results", results);
        body.addProperty("accredited", accredited);
        body.addProperty("valid", valid);
        body.addProperty("note", "");
        body.addProperty("image", "");
        JsonObject answer = call("POST", "api/results/" + type + "/agent",
                AppSession.getMySession(app).getKeyBearerToken(), body.toString());
        // A rejected post has no "data" field, so the test stops here instead of failing later.
        assertTrue(answer.has("data"));
    }

    /** The gallery's answer for a real JPEG whose file path column is empty, as under scoped storage. */
    protected Intent galleryImageWithoutPath() {
        // Registers a real 64 by 48 JPEG under the URI, together with a cursor that reports column
        // 0 for every name and returns null for every string. An app that reads the file path
        // column therefore gets null and has to open the image through the content resolver's
        // stream.
        Uri picked = Uri.parse("content://gallery/images/7");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The supplier makes a new stream from the same bytes on every call, so the image can be
        // opened more than once.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(app.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                // Reporting a first row makes the query look like it found one image.
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return 0;
            }

            @Override
            public String getString(int column) {
                return null;
            }

            @Override
            public void close() {
            }
        });
        // The result carries only the data URI, as a gallery's answer does.
        return new Intent().setData(picked);
    }

    protected <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        // setup() takes the activity through create, start and resume until it is visible, so its
        // views exist on return.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        return controller.get();
    }

    protected <T extends Activity> T launch(Class<T> activityClass) {
        // The default intent names only the class and carries no extras.
        return launch(activityClass, new Intent(app, activityClass));
    }

    /** The next activity the given one started, or null. */
    protected Intent nextStarted(Activity activity) {
        // Each call removes the intent from the queue, so a second call returns the next intent
        // started, or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        v.performClick();
        // The looper is drained after the click so any work the click posted has run when click
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
