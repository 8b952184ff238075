/*
 * Tests sending a result from start to finish. Places are picked in SendResultFragment on Home
 * through offline pickers, votes are entered in EnterPartyVotesActivity and checked against its
 * rules, a photo is attached in SendResultActivity, and the post or update lands on the backend.
 * The tests also cover the already-posted (409) answer and the offline SMS and draft choices.
 * Setup logs in as the agent, loads the splash lists, copies the place database and clears
 * FileProvider's cached roots. Helpers play the other apps involved: pick() runs the picker
 * activity and hands its result back, takePicture() writes a JPEG where the camera intent's output
 * URI points, and mediaChoice/offlineChoice tick an item in the app's choice dialog. Backend state
 * is read back with detail() and raw http() calls.
 */
package com.norrino.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrino.android.activity.EnterPartyVotesActivity;
import com.norrino.android.activity.HomeActivity;
import com.norrino.android.activity.SelectStateOfflineActivity;
import com.norrino.android.activity.SendResultActivity;
import com.norrino.android.fragment.SendResultFragment;
import com.norrino.android.model.CreateResult;
import com.norrino.android.util.AppSession;
import com.norrino.android.util.DataBaseHelper;
import com.norrino.android.util.PUDataBaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Send result: places from the offline database, votes and their rules, photo upload, post / update, 409,
 * and the offline SMS and draft.
 */
public class SendResultTest extends JobTestBase {
    /**
     * A JSON fragment without braces, spliced into request bodies. detail() always reads the
     * result at pu1.
     */
    private static final String PU1_LOCATION =
            "\"location\":{\"state\":\"Lagos\",\"lga\":\"Ikeja\",\"ward\":\"Alausa\",\"pu\":\"Alausa Primary School\"}";

    @Before
    public void setUpApp() throws Exception {
        loginAsAgent();
        loadSplashLists();
        new PUDataBaseHelper(app).copyDatabase(app); // as SplashActivity does on first start
        // each test has its own external storage directory; FileProvider keeps the roots it read first
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    // Agent picks pu1 from Home's card, enters votes, takes a photo and posts; the backend holds it and its image.
    @Test
    public void agentSendsResultWithPhotoAndBackendHoldsIt() throws Exception {
        HomeActivity home = openSendResult();
        // The election type is chosen before any place is picked.
        click(home, R.id.frag_send_res_bt_pres_elec);
        // Each click asks Home to start a picker for a result, and pick() plays that picker and
        // returns the chosen row.
        click(home, R.id.layout_add_ll_state);
        pick(home, "Lagos");
        click(home, R.id.layout_add_ll_lga);
        pick(home, "Ikeja");
        click(home, R.id.layout_add_ll_ward);
        pick(home, "Alausa");
        click(home, R.id.layout_add_ll_poll_unit);
        pick(home, "Alausa Primary School");
        // Proceed queues the intent for the votes form, which is launched by hand below.
        click(home, R.id.act_send_res_tv_proceed);

        EnterPartyVotesActivity votes = launch(EnterPartyVotesActivity.class, nextStarted(home));
        assertEquals("500", text(votes, R.id.act_enter_party_votes_tv_reg_voters));
        // Accredited is 300, and the votes are 120, 80, 0 and 50, so valid is 250 and the screen
        // shows 300 - 250 = 50 invalid votes.
        SendResultActivity send = launch(SendResultActivity.class, enterVotes(votes, "300", "120", "80", "0", "50"));
        assertEquals("50", text(send, R.id.act_send_res_tv_invalid_votes));
        attachPhoto(send);
        ((EditText) send.findViewById(R.id.act_send_res_et_note)).setText("Counted at 6pm");
        click(send, R.id.act_send_res_tv_submit);
        waitFor(() -> "Result Submitted!".equals(dialogMessage()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(HomeActivity.class.getName(), nextStarted(send).getComponent().getClassName());

        // Type 1 reads the presidential result at pu1.
        JsonObject held = detail(1);
        assertEquals("[{\"party\":\"NPP\",\"vote\":120},{\"party\":\"PFP\",\"vote\":80},{\"party\":\"UDA\",\"vote\":0},"
                + "{\"party\":\"LCP\",\"vote\":50}]", held.get("results").toString());
        assertEquals(300, held.get("accredited").getAsInt());
        assertEquals(250, held.get("valid").getAsInt());
        assertEquals("Counted at 6pm", held.get("note").getAsString());
        assertEquals("pu1", held.getAsJsonObject("polling_unit").get("_id").getAsString());
        String image = held.get("image").getAsString();
        assertTrue(image, image.contains("/media/usr_agent/"));
        // Fetching the stored image URL shows that the uploaded bytes were kept.
        assertTrue(http("GET", image, null, null).length > 0);
    }

    // Admin: a result already posted at pu1 prefills the votes and the note; "update" PUTs it, image kept.
    @Test
    public void adminUpdatesResultAlreadyPostedAtThatLevel() throws Exception {
        // Logging in again as the admin replaces the agent's token in the session.
        loginAsAdmin();
        // Stores bytes at the media path so the result posted next refers to an existing image.
        http("PUT", "media/usr_admin/first.jpg", null, "img");
        // The admin posts to the path without "/agent" and sends no result_level.
        http("POST", "api/results/presidential", token(), "{" + PU1_LOCATION + ",\"results\":[{\"party\":\"NPP\",\"vote\":100}],"
                + "\"accredited\":200,\"valid\":100,\"note\":\"first count\",\"image\":\"usr_admin/first.jpg\"}");

        // votesIntent builds the intent SendResultFragment would send, which skips the pickers.
        EnterPartyVotesActivity votes = launch(EnterPartyVotesActivity.class, votesIntent(pu(1, "wd1", "Alausa", "pu1", "Alausa Primary School")));
        waitFor(() -> "200".equals(((EditText) votes.findViewById(R.id.act_enter_party_votes_et_acc_voters)).getText().toString()));
        SendResultActivity send = launch(SendResultActivity.class, enterVotes(votes, "200", "150"));
        // The screen first looks up any result already posted at this place. Once one is found, it
        // shows the edit option instead of the post option.
        waitFor(() -> send.findViewById(R.id.act_send_res_ll_option_edit).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, send.findViewById(R.id.act_send_res_ll_option).getVisibility());
        assertEquals("first count", text(send, R.id.act_send_res_et_note));
        ((EditText) send.findViewById(R.id.act_send_res_et_note)).setText("recount");
        click(send, R.id.act_send_res_tv_submit_update);
        waitFor(() -> "Result Submitted!".equals(dialogMessage()));

        JsonObject held = detail(1);
        assertEquals(150, held.getAsJsonArray("results").get(0).getAsJsonObject().get("vote").getAsInt());
        assertEquals("recount", held.get("note").getAsString());
        // No new photo was attached, so the update keeps the first image.
        assertTrue(held.get("image").getAsString().endsWith("/media/usr_admin/first.jpg"));
        // One entry in "mine" shows the update replaced the result rather than adding a second
        // one.
        assertEquals(1, JsonParser.parseString(new String(http("GET", "api/results/presidential/mine", token(), null),
                StandardCharsets.UTF_8)).getAsJsonArray().size());
    }

    // EnterPartyVotesActivity's rules, each with its own message; none opens SendResultActivity.
    @Test
    public void enterVotesRulesEachWithItsMessage() {
        EnterPartyVotesActivity votes = launch(EnterPartyVotesActivity.class, votesIntent(pu(1, "wd1", "Alausa", "pu1", "Alausa Primary School")));
        // Each failed check starts nothing, so enterVotes returns null, and the toast belongs to
        // that attempt.
        assertNull(enterVotes(votes, ""));
        assertEquals("Please enter accredited voters", latestToast());
        // 501 is one more than the 500 registered voters at pu1.
        assertNull(enterVotes(votes, "501"));
        assertEquals("Accredited voters cannot be more than registered voters", latestToast());
        // The second party's votes are left empty, and the message names that party.
        assertNull(enterVotes(votes, "300", "10", ""));
        assertEquals("Please enter valid votes for People's Freedom Party", latestToast());
        // 200 + 101 = 301 is more than the 300 accredited.
        assertNull(enterVotes(votes, "300", "200", "101"));
        assertEquals("Total votes cannot be more than accredited voters", latestToast());
    }

    // The same agent posting at pu1 again (posted meanwhile from elsewhere): the 409 message; the first result stands.
    @Test
    public void secondPostAtSamePlaceShowsAlreadyPosted() throws Exception {
        EnterPartyVotesActivity votes = launch(EnterPartyVotesActivity.class, votesIntent(pu(1, "wd1", "Alausa", "pu1", "Alausa Primary School")));
        SendResultActivity send = launch(SendResultActivity.class, enterVotes(votes, "300", "120"));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // its own look-up found nothing posted yet
        // This post comes after the screen's own look-up, so the screen still offers a plain post
        // and then meets the already-posted answer.
        http("POST", "api/results/presidential/agent", token(), "{\"result_level\":4," + PU1_LOCATION
                + ",\"results\":[{\"party\":\"NPP\",\"vote\":10}],\"accredited\":20,\"valid\":10,\"note\":\"\",\"image\":\"\"}");
        attachPhoto(send);
        click(send, R.id.act_send_res_tv_submit);
        waitForToast("Result is already posted at this level");
        waitFor(() -> "Result Submitted!".equals(dialogMessage()));
        // The earlier result's 10 votes are still held, so the screen's 120 did not replace them.
        assertEquals(10, detail(1).getAsJsonArray("results").get(0).getAsJsonObject().get("vote").getAsInt());
    }

    // Offline: "Send Via SMS" gives the composer the coded SMS body (no messaging app: not submitted);
    // "Save as draft" stores the row in DataBaseHelper.
    @Test
    public void offlineSendsSmsOrSavesDraft() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        EnterPartyVotesActivity votes = launch(EnterPartyVotesActivity.class, votesIntent(pu(1, "wd2", "Oregun", "pu3", "Oregun Town Hall")));
        // pu3 has 610 registered voters.
        assertEquals("610", text(votes, R.id.act_enter_party_votes_tv_reg_voters));
        // The same intent is used for all three launches below.
        Intent toSend = enterVotes(votes, "300", "120", "80", "0", "50");

        SendResultActivity noSmsApp = launch(SendResultActivity.class, toSend);
        attachPhoto(noSmsApp);
        // With checkActivities on, startActivity throws when no activity matches the intent, which
        // makes the app show its no-app toast. The setting is turned back off so later launches
        // are not affected.
        shadowOf(app).checkActivities(true);
        offlineChoice(noSmsApp, 0);
        shadowOf(app).checkActivities(false);
        assertEquals("No message application found.", latestToast());
        assertNotEquals("Result Submitted!", dialogMessage());

        SendResultActivity sms = launch(SendResultActivity.class, toSend);
        attachPhoto(sms);
        offlineChoice(sms, 0);
        Intent composer = nextStarted(sms);
        assertEquals(Intent.ACTION_VIEW, composer.getAction());
        // The whole body the app builds from the session and the form is compared as one string.
        assertEquals("YXBj=2~agent@norrino.test~p=3~300~250~0>120~1>80~3>50", composer.getStringExtra("sms_body"));
        assertEquals("Result Submitted!", dialogMessage());

        SendResultActivity draft = launch(SendResultActivity.class, toSend);
        attachPhoto(draft);
        ((EditText) draft.findViewById(R.id.act_send_res_et_note)).setText("long queue");
        offlineChoice(draft, 1);
        assertEquals("Your result has been saved in My Drafts.", dialogMessage());
        // pu() sets isReady to 3, and the saved draft holds 1, so saving the draft changes it.
        List<CreateResult> rows = new DataBaseHelper(app).getAllResult();
        assertEquals(1, rows.size());
        CreateResult row = rows.get(0);
        assertEquals("pu3", row.getPolling_unit_id());
        assertEquals("300", row.getAcc_voters());
        assertEquals("250", row.getTotal_votes());
        assertEquals("[{\"party\":\"NPP\",\"vote\":120},{\"party\":\"PFP\",\"vote\":80},{\"party\":\"UDA\",\"vote\":0},"
                + "{\"party\":\"LCP\",\"vote\":50}]", row.getParties_data());
        assertEquals("long queue", row.getNote());
        assertEquals(1, row.getIsReady());
        // The draft's media path points at the photo file written by attachPhoto.
        assertTrue(new File(row.getMedia_path()).exists());
    }

    // Photo branches: a gallery image with no file path; a photo taken while the screen was recreated; no media folder.
    @Test
    public void photoSurvivesRecreationGalleryImageWithoutPathAndNoFolder() throws Exception {
        EnterPartyVotesActivity votes = launch(EnterPartyVotesActivity.class, votesIntent(pu(1, "wd2", "Oregun", "pu3", "Oregun Town Hall")));
        // The controller is kept so the same screen can be recreated later.
        ActivityController<SendResultActivity> controller =
                Robolectric.buildActivity(SendResultActivity.class, enterVotes(votes, "300", "120", "80", "0", "50")).setup();
        mediaChoice(controller.get(), 0);
        // The gallery's answer is delivered for the exact intent the screen started.
        shadowOf(controller.get()).receiveResult(nextStarted(controller.get()), Activity.RESULT_OK, galleryImageWithoutPath());
        idle();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.act_send_res_fl).getVisibility());

        Intent camera = takePicture(controller.get());
        // The camera intent was issued before recreation, so the new instance must still know
        // which file the camera wrote.
        SendResultActivity send = controller.recreate().get();
        shadowOf(send).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        assertEquals(View.VISIBLE, send.findViewById(R.id.act_send_res_fl).getVisibility());

        // A plain file stands where the storage folder is expected, so the media file cannot be
        // created under it.
        File notAFolder = new File(app.getCacheDir(), "storage");
        notAFolder.createNewFile();
        ShadowEnvironment.setExternalStorageDirectory(notAFolder.toPath());
        mediaChoice(send, 1);
        assertEquals("Unable to create the media file", latestToast());
        // After that failure no camera intent is started.
        assertNull(nextStarted(send));
    }

    // The election buttons: none chosen is refused; governorship (Kano left out) gives type 2, presidential type 1.
    @Test
    public void electionButtonsSetTheTypeOfTheResult() {
        HomeActivity home = openSendResult();
        click(home, R.id.act_send_res_tv_proceed);
        assertEquals("Please Select Election Type", latestToast());
        assertNull(nextStarted(home));

        click(home, R.id.frag_send_res_bt_state_elec);
        click(home, R.id.layout_add_ll_state);
        // Picking Lagos under the state election also checks that Lagos is the only row listed.
        pick(home, "Lagos", "Lagos");
        click(home, R.id.act_send_res_tv_proceed);
        // The state election gives election type 2.
        assertEquals(2, ((CreateResult) nextStarted(home).getParcelableExtra("CreateResult")).getElection_type());

        click(home, R.id.frag_send_res_bt_pres_elec);
        click(home, R.id.act_send_res_tv_proceed);
        CreateResult presidential = nextStarted(home).getParcelableExtra("CreateResult");
        assertEquals(1, presidential.getElection_type());
        // The state picked earlier, Lagos (st1), is kept after switching to the presidential
        // election.
        assertEquals("st1", presidential.getState_id());
    }

    // Offline pickers list states, LGAs, wards, polling units under the choice; a ward's voters are its units' sum.
    @Test
    public void offlinePickersListPlacesAndWardVotersAreTheSum() {
        HomeActivity home = openSendResult();
        click(home, R.id.frag_send_res_bt_pres_elec);
        click(home, R.id.layout_add_ll_state);
        pick(home, "Lagos", "Kano", "Lagos");
        click(home, R.id.layout_add_ll_lga);
        pick(home, "Ikeja", "Ikeja", "Surulere");
        click(home, R.id.layout_add_ll_ward);
        pick(home, "Alausa", "Alausa", "Oregun");
        click(home, R.id.layout_add_ll_poll_unit);
        // A null name only checks the rows and taps none, so no polling unit is chosen. The
        // address then stops at the ward, and the registered voters are the ward's sum: 500 at
        // Alausa Primary School plus 420 at the market square is 920.
        pick(home, null, "Alausa Market Square", "Alausa Primary School");
        click(home, R.id.act_send_res_tv_proceed);

        EnterPartyVotesActivity votes = launch(EnterPartyVotesActivity.class, nextStarted(home));
        assertEquals("Lagos - Ikeja - Alausa", text(votes, R.id.act_enter_party_votes_tv_add));
        assertEquals("920", text(votes, R.id.act_enter_party_votes_tv_reg_voters));
    }

    private HomeActivity openSendResult() {
        HomeActivity home = launch(HomeActivity.class);
        click(home, R.id.layout_nav_ll_send_res);
        // The Send Result card must put SendResultFragment in Home's container.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.act_home_two_fl_container) instanceof SendResultFragment);
        return home;
    }

    /** Opens the picker the host asked for, checks its rows (when given), taps the named one and hands it back. */
    private void pick(Activity host, String name, String... rows) {
        // The intent is taken off the host's for-result queue, and the same intent is handed back
        // so its request code matches.
        Intent asked = shadowOf(host).getNextStartedActivityForResult().intent;
        SelectStateOfflineActivity picker = launch(SelectStateOfflineActivity.class, asked);
        // Laying out the picker first creates its rows, which are then read and tapped.
        RecyclerView rv = layout(picker).findViewById(R.id.act_select_state_rv);
        List<String> shown = new ArrayList<>();
        View chosen = null;
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView row = rv.getChildAt(i).findViewById(R.id.rowitem_state_tv_name);
            shown.add(row.getText().toString());
            // The last row whose text equals name is kept as the one to tap.
            chosen = row.getText().toString().equals(name) ? row : chosen;
        }
        // With no rows given, the listed rows are not checked.
        if (rows.length > 0) {
            assertEquals(Arrays.asList(rows), shown);
        }
        if (name != null) {
            chosen.performClick();
            // The result the picker set when its row was tapped is delivered to the host.
            shadowOf(host).receiveResult(asked, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
            idle();
        }
    }

    /** Fills accredited voters and the first parties' votes, taps proceed; the intent it started, or null. */
    private Intent enterVotes(EnterPartyVotesActivity screen, String accredited, String... votes) {
        // The laid-out rows are needed because votes are typed into the row children by index, in
        // party order.
        RecyclerView rv = layout(screen).findViewById(R.id.act_enter_party_votes_rv);
        ((EditText) screen.findViewById(R.id.act_enter_party_votes_et_acc_voters)).setText(accredited);
        for (int i = 0; i < votes.length; i++) {
            ((EditText) rv.getChildAt(i).findViewById(R.id.rt_send_result_et_votes)).setText(votes[i]);
        }
        click(screen, R.id.act_enter_party_votes_tv_proceed);
        // Returns null when a rule stopped the form from proceeding.
        return nextStarted(screen);
    }

    /** "Take Image": the camera writes a small real picture to the file the app gave it. */
    private void attachPhoto(SendResultActivity screen) {
        Intent camera = takePicture(screen);
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.act_send_res_fl).getVisibility());
    }

    /** Media 0 "Select Image" or 1 "Take Image". */
    private void mediaChoice(SendResultActivity screen, int choice) {
        // Granting storage access lets the choice lead straight to the gallery or camera intent.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        click(screen, R.id.act_send_res_tv_select_media);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Ticking the item and then pressing OK follows the single-choice dialog's own flow.
        menu.getListView().setItemChecked(choice, true);
        menu.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** "Take Image", and the camera writes its picture; answers the camera's intent. */
    private Intent takePicture(SendResultActivity screen) {
        mediaChoice(screen, 1);
        Intent camera = nextStarted(screen);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        Uri uri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI's path begins with "/external". That prefix is stripped, and the rest is
        // resolved under the external storage directory, where the app expects the camera to
        // write.
        File file = new File(Environment.getExternalStorageDirectory(), uri.getPath().substring("/external".length()));
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return camera;
    }

    /** Submit while offline, then choose 0 "Send Via SMS" or 1 "Save as draft". */
    private void offlineChoice(SendResultActivity screen, int choice) {
        click(screen, R.id.act_send_res_tv_submit);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().setItemChecked(choice, true);
        menu.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private Intent votesIntent(CreateResult result) {
        // "From" set to "SendResult" marks the route the form was opened by.
        return new Intent(app, EnterPartyVotesActivity.class).putExtra("From", "SendResult").putExtra("CreateResult", result);
    }

    /** The CreateResult SendResultFragment builds for a polling unit of Lagos / Ikeja. */
    private static CreateResult pu(int type, String wardId, String ward, String puId, String pu) {
        CreateResult r = new CreateResult();
        // Registered voters start at "0", yet the form shows 500 or 610, so the form works out the
        // count itself. isReady starts at 3.
        r.setId(-1);
        r.setElection_type(type);
        r.setState_id("st1");
        r.setState_name("Lagos");
        r.setLga_id("lg1");
        r.setLga_name("Ikeja");
        r.setWard_id(wardId);
        r.setWard_name(ward);
        r.setPolling_unit_id(puId);
        r.setPolling_unit_name(pu);
        r.setParties_data("");
        r.setReg_voters("0");
        r.setIsReady(3);
        return r;
    }

    private JsonObject detail(int type) {
        // Type 1 reads presidential and any other type reads governorship, always at pu1.
        return call("GET", "api/results/" + (type == 1 ? "presidential" : "governorship") + "/detail?poll=pu1", token(), null)
                .getAsJsonObject("data");
    }

    private String token() {
        return AppSession.getMySession(app).getKeyBearerToken();
    }

    /** Direct HTTP to the backend (a JSON body, or the media store); expects 200 and answers the bytes. */
    private byte[] http(String method, String path, String token, String body) throws Exception {
        // An absolute URL, such as a stored image address, is used as given.
        HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("http") ? path : baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("Authorization", token);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Any code other than 200 fails the test, with the path as the message.
        assertEquals(path, 200, c.getResponseCode());
        return c.getInputStream().readAllBytes();
    }

    private String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog or the dialog has no message view.
        TextView message = d == null ? null : d.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Measures and lays out the window so list rows exist, then returns the activity so the call
     * can be chained.
     */
    private static <T extends Activity> T layout(T a) {
        View root = a.getWindow().getDecorView();
        root.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        idle();
        return a;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
