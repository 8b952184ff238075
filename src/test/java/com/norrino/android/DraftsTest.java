/*
 * Robolectric tests for the drafts screen and the automatic sync. Drafts are written straight into
 * the app's DataBaseHelper by event and result, then handled through HomeActivity's My drafts
 * fragment. To act on a row, row lays out the window so the RecyclerView has children, and menu
 * taps the row's icon and picks an item from the popup's ListView in the newest window. Outcomes
 * are checked in the database, the counts, toasts and dialogs, and on the server through call with
 * the session's bearer token, waiting with waitFor wherever a request runs. The field home is
 * shared: openDrafts or a test sets it before row, menu or opened use it, and online flips the
 * network and broadcasts the change that HomeActivity reacts to.
 */
package com.norrino.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.norrino.android.activity.EnterPartyVotesActivity;
import com.norrino.android.activity.HomeActivity;
import com.norrino.android.activity.ReportIncidentActivity;
import com.norrino.android.model.CreateIncident;
import com.norrino.android.model.CreateResult;
import com.norrino.android.service.AutoSynService;
import com.norrino.android.util.AppSession;
import com.norrino.android.util.DataBaseHelper;
import com.norrino.android.util.PUDataBaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/**
 * My drafts and auto sync, on drafts saved through the app's DataBaseHelper.
 */
public class DraftsTest extends JobTestBase {
    /**
     * Positions in the row's popup menu: Delete is the first item and Submit the second.
     */
    private static final int DELETE = 0, SUBMIT = 1;
    /**
     * Set by openDrafts or directly by a test; row, menu and opened all read it, so one of those
     * must set it first.
     */
    private HomeActivity home;

    // Counts; Submit on ready drafts uploads the photo, posts, deletes the draft and shows success
    @Test
    public void submittingReadyDraftsSendsThemAndDropsTheCounts() throws Exception {
        loginAsAgent();
        // Real 8x8 JPEGs, so the uploaded bytes can later be compared with the files.
        File eventPhoto = photo("event.jpg"), resultPhoto = photo("result.jpg");
        // Ready (1), with a photo and incident type it1, which the server accepts.
        event(1, eventPhoto.getPath(), "it1");
        result(1, resultPhoto.getPath());
        View drafts = openDrafts();
        TextView eventCount = drafts.findViewById(R.id.frag_my_drafts_tv_report_count);
        TextView resultCount = drafts.findViewById(R.id.frag_my_drafts_tv_result_count);
        assertEquals("1", eventCount.getText().toString());
        assertEquals("1", resultCount.getText().toString());

        menu(row(R.id.frag_pend_report_rv), R.id.rt_pend_rep_iv_menu, SUBMIT);
        // Submitting runs in the background and the draft is deleted only after success, so the
        // test waits for the table to empty.
        waitFor(() -> db().getAllIncident().isEmpty());
        assertEquals("Event Submitted!", dialogMessage());
        // A count that drops to zero hides its view instead of showing 0.
        assertEquals(View.GONE, eventCount.getVisibility());
        // Only one incident was sent, so the first doc of the agent's own incidents is this one.
        JsonObject sent = call("GET", "api/incidents/mine", token(), null).getAsJsonArray("docs").get(0).getAsJsonObject();
        assertEquals("Thugs at the gate", sent.get("description").getAsString());
        assertEquals("Alausa Primary School", sent.getAsJsonObject("polling_unit").get("name").getAsString());
        // The stored image must be byte for byte the photo on the device.
        assertArrayEquals(Files.readAllBytes(eventPhoto.toPath()), fetch(sent.getAsJsonArray("images").get(0).getAsString()));

        // Switches the drafts screen to its results tab, whose list is laid out afresh by row
        // below.
        click(home, R.id.frag_my_drafts_tv_results);
        menu(row(R.id.frag_pend_result_rv), R.id.rt_pend_res_iv_menu, SUBMIT);
        waitFor(() -> db().getAllResult().isEmpty());
        assertEquals("Result Submitted!", dialogMessage());
        assertEquals(View.GONE, resultCount.getVisibility());
        JsonObject posted = call("GET", "api/results/governorship/detail?poll=pu1", token(), null).getAsJsonObject("data");
        // The posted list holds the two drafted entries (NPP 120, PFP 80) followed by UDA and LCP
        // at 0.
        assertEquals("[{\"party\":\"NPP\",\"vote\":120},{\"party\":\"PFP\",\"vote\":80},{\"party\":\"UDA\",\"vote\":0},"
                + "{\"party\":\"LCP\",\"vote\":0}]", posted.get("results").toString());
        // 250 is the accredited count the draft was saved with in result.
        assertEquals(250, posted.get("accredited").getAsInt());
        assertArrayEquals(Files.readAllBytes(resultPhoto.toPath()), fetch(posted.get("image").getAsString()));
    }

    // A tap opens the draft to edit; Submit on one not ready asks to complete the form and opens it
    @Test
    public void draftsOpenForEditingAndUnreadyOnesAskToBeCompleted() {
        loginAsAgent();
        // The editing screens need the lists and the place database, so both are loaded before any
        // draft is opened.
        loadSplashLists();
        new PUDataBaseHelper(app).copyDatabase(app);
        // Not ready and without media, so Submit must refuse it.
        event(0, null, "it1");
        result(0, photo("result.jpg").getPath());
        openDrafts();
        row(R.id.frag_pend_report_rv).performClick();
        // The From extra tells the editing screen it was opened from a saved draft.
        ReportIncidentActivity editEvent = launch(ReportIncidentActivity.class, opened(ReportIncidentActivity.class, "UnsavedIncident"));
        assertEquals("Thugs at the gate", ((TextView) editEvent.findViewById(R.id.act_repo_inc_et_note)).getText().toString());
        assertEquals("Intimidation of voters", ((TextView) editEvent.findViewById(R.id.act_repo_inc_tv_incident_type)).getText().toString());
        // Submit on an unready draft sends nothing: it shows a toast and opens the same editing
        // screen again.
        menu(row(R.id.frag_pend_report_rv), R.id.rt_pend_rep_iv_menu, SUBMIT);
        assertEquals("Please complete the form first", latestToast());
        opened(ReportIncidentActivity.class, "UnsavedIncident");

        click(home, R.id.frag_my_drafts_tv_results);
        row(R.id.frag_pend_result_rv).performClick();
        EnterPartyVotesActivity editResult = launch(EnterPartyVotesActivity.class, opened(EnterPartyVotesActivity.class, "PendingResult"));
        assertEquals("250", ((TextView) editResult.findViewById(R.id.act_enter_party_votes_et_acc_voters)).getText().toString());
        // The registered voters shown come from the draft's saved 500.
        assertEquals("500", ((TextView) editResult.findViewById(R.id.act_enter_party_votes_tv_reg_voters)).getText().toString());
        menu(row(R.id.frag_pend_result_rv), R.id.rt_pend_res_iv_menu, SUBMIT);
        assertEquals("Please complete the form first", latestToast());
        opened(EnterPartyVotesActivity.class, "PendingResult");
        // Neither refused draft was deleted.
        assertEquals(1, db().getAllIncident().size());
        assertEquals(1, db().getAllResult().size());
    }

    // Delete asks; "No" keeps the draft, "Yes" removes it from the list, the database and the count
    @Test
    public void deleteAsksThenRemovesTheDraft() {
        loginAsAgent();
        event(1, photo("a.jpg").getPath(), "it1");
        event(0, photo("b.jpg").getPath(), "it1");
        result(1, photo("c.jpg").getPath());
        View drafts = openDrafts();
        menu(row(R.id.frag_pend_report_rv), R.id.rt_pend_rep_iv_menu, DELETE);
        // The message is checked before answering, so the button pressed belongs to the delete
        // dialog.
        answer("Delete this event.", AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, db().getAllIncident().size());
        menu(row(R.id.frag_pend_report_rv), R.id.rt_pend_rep_iv_menu, DELETE);
        answer("Delete this event.", AlertDialog.BUTTON_POSITIVE);
        // The draft left is the unready one, so the deleted first row was the first event created.
        assertEquals(0, db().getAllIncident().get(0).getIsReady());
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.frag_pend_report_rv)).getAdapter().getItemCount());
        // The count follows the deletion at once, without reopening the screen.
        assertEquals("1", ((TextView) drafts.findViewById(R.id.frag_my_drafts_tv_report_count)).getText().toString());

        click(home, R.id.frag_my_drafts_tv_results);
        menu(row(R.id.frag_pend_result_rv), R.id.rt_pend_res_iv_menu, DELETE);
        answer("Delete this result.", AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, db().getAllResult().size());
        // No results remain, so the result count is hidden.
        assertEquals(View.GONE, drafts.findViewById(R.id.frag_my_drafts_tv_result_count).getVisibility());
    }

    // A lost photo, no network or a server refusal (400) keep the draft; a result already posted (409) drops it
    @Test
    public void submitFailuresKeepTheDraftButAnAlreadyPostedResultGoes() {
        loginAsAgent();
        // This path points to a file that is never written, so the media is missing at submit
        // time.
        event(1, new File(app.getFilesDir(), "gone.jpg").getPath(), "it1");
        // The incident type itX is one the server refuses.
        event(1, photo("b.jpg").getPath(), "itX");
        result(1, photo("c.jpg").getPath());
        result(1, photo("d.jpg").getPath());
        openDrafts();
        menu(row(R.id.frag_pend_report_rv), R.id.rt_pend_rep_iv_menu, SUBMIT);
        // The missing file is caught on the device with a toast, before any request.
        assertEquals("Media file deleted from the device", latestToast());
        RecyclerView events = home.findViewById(R.id.frag_pend_report_rv);
        // The second row is taken straight from the list, since row only returns the first; the
        // list was laid out by the previous row call.
        menu(events.getChildAt(1), R.id.rt_pend_rep_iv_menu, SUBMIT);
        waitFor(() -> "Unknown incident_type".equals(latestToast()));
        // The server's refusal keeps both drafts.
        assertEquals(2, db().getAllIncident().size());

        // With no network, Submit shows the connection dialog and sends nothing.
        online(false);
        menu(events.getChildAt(1), R.id.rt_pend_rep_iv_menu, SUBMIT);
        assertEquals("Please check your internet connection and try again.", dialogMessage());
        online(true);
        click(home, R.id.frag_my_drafts_tv_results);
        menu(row(R.id.frag_pend_result_rv), R.id.rt_pend_res_iv_menu, SUBMIT);
        waitFor(() -> db().getAllResult().size() == 1);
        // Both results are for the same polling unit and election, so the second one meets the
        // server's already-posted refusal.
        menu(row(R.id.frag_pend_result_rv), R.id.rt_pend_res_iv_menu, SUBMIT);
        waitFor(() -> "Result is already posted at this level".equals(latestToast()));
        // That refusal still removes the draft, unlike the refusals above.
        assertEquals(0, db().getAllResult().size());
        assertEquals(2, db().getAllIncident().size());
    }

    // A draft read back alone keeps its place ids through a save; an id with no draft reads as none
    @Test
    public void aDraftReadAloneKeepsItsPlaceIdsAndAMissingOneIsNone() {
        // No login or screen is needed here; event returns the new row id.
        int id = event(0, null, "it1");
        // The save writes back whatever getIncident read, so any place id it failed to read would
        // show as lost below.
        db().updateIncident(db().getIncident(id));
        CreateIncident saved = db().getAllIncident().get(0);
        assertEquals("st1 lg1 wd1 pu1", saved.getState_id() + " " + saved.getLga_id() + " " + saved.getWard_id() + " "
                + saved.getPolling_unit_id());
        // The next id has no row and no result was saved in this test, so both reads give null.
        assertNull(db().getIncident(id + 1));
        assertNull(db().getResult(1));
    }

    // Back online, HomeActivity's receiver starts AutoSynService: ready drafts are sent and deleted, the unready stays
    @Test
    public void reconnectingSendsTheReadyDraftsOnly() {
        loginAsAgent();
        event(1, photo("a.jpg").getPath(), "it1");
        result(1, photo("b.jpg").getPath());
        int unready = event(0, photo("c.jpg").getPath(), "it1");
        // Home must be running for its connectivity receiver to be registered before the
        // broadcast.
        home = launch(HomeActivity.class);
        online(true);
        // Robolectric only records the started service; the test then builds and runs it with that
        // same intent.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(AutoSynService.class.getName(), start.getComponent().getClassName());
        // Runs onCreate and then onStartCommand with flags 0 and start id 1.
        ServiceController<AutoSynService> sync = Robolectric.buildService(AutoSynService.class, start).create().startCommand(0, 1);
        // The service stops itself when it has finished, which marks the end of the sync.
        waitFor(() -> shadowOf(sync.get()).isStoppedBySelf());
        // The only draft left is the unready event.
        assertEquals(unready, db().getAllIncident().get(0).getId());
        assertEquals(1, db().getAllIncident().size());
        assertEquals(0, db().getAllResult().size());
        // Exactly one incident reached the server, the ready one.
        assertEquals(1, call("GET", "api/incidents/mine", token(), null).get("total").getAsInt());
        assertEquals(250, call("GET", "api/results/governorship/detail?poll=pu1", token(), null)
                .getAsJsonObject("data").get("accredited").getAsInt());
    }

    // A change to offline, or one while logged out, starts no sync
    @Test
    public void offlineOrLoggedOutStartsNoSync() {
        loginAsAgent();
        event(1, photo("a.jpg").getPath(), "it1");
        home = launch(HomeActivity.class);
        online(false);
        // Going offline starts no service.
        assertNull(shadowOf(app).getNextStartedService());
        // Logging out first means the reconnect below must not start a sync either.
        AppSession.getMySession(app).clearSession();
        online(true);
        assertNull(shadowOf(app).getNextStartedService());
        // With no sync, the ready draft stays in the database.
        assertEquals(1, db().getAllIncident().size());
    }

    /**
     * A new helper on each call opens the same database the app writes, so reads see its changes.
     */
    private DataBaseHelper db() {
        return new DataBaseHelper(app);
    }

    private String token() {
        return AppSession.getMySession(app).getKeyBearerToken();
    }

    /**
     * Writes an 8x8 ARGB bitmap as a JPEG at quality 90 into the app's files folder; any error
     * becomes unchecked so callers need no throws clause.
     */
    private File photo(String name) {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return file;
    }

    private int event(int ready, String media, String type) {
        CreateIncident c = new CreateIncident();
        c.setState_name("Lagos"); c.setState_id("st1"); c.setLga_name("Ikeja"); c.setLga_id("lg1");
        c.setWard_name("Alausa"); c.setWard_id("wd1"); c.setPu_name("Alausa Primary School"); c.setPolling_unit_id("pu1");
        c.setInc_type_id(type); c.setInc_type_name("Violence"); c.setSub_inc_type_id("sc1"); c.setSub_inc_type_name("Intimidation of voters");
        // The media type is 0 when there is no path and 1 otherwise; the place ids are st1, lg1,
        // wd1 and pu1 for every draft.
        c.setMedia_type(media == null ? 0 : 1); c.setMedia_path(media); c.setNote("Thugs at the gate"); c.setIsReady(ready);
        // Returns the new row id from createIncident, cast to int.
        return (int) db().createIncident(c);
    }

    private void result(int ready, String media) {
        CreateResult r = new CreateResult();
        r.setElection_type(2); r.setState_name("Lagos"); r.setState_id("st1"); r.setLga_name("Ikeja"); r.setLga_id("lg1");
        r.setWard_name("Alausa"); r.setWard_id("wd1"); r.setPolling_unit_name("Alausa Primary School"); r.setPolling_unit_id("pu1");
        r.setParties_data("[{\"party\":\"NPP\",\"vote\":120},{\"party\":\"PFP\",\"vote\":80}]");
        // The total of 200 is the sum of the two party votes, 120 + 80.
        r.setReg_voters("500"); r.setAcc_voters("250"); r.setTotal_votes("200"); r.setMedia_path(media); r.setNote("calm");
        r.setIsReady(ready);
        db().createResult(r);
    }

    /** Home, then the My drafts card; answers the drafts screen's view. */
    private View openDrafts() {
        // Each call launches a new Home and stores it in home.
        home = launch(HomeActivity.class);
        click(home, R.id.layout_nav_ll_my_drafts);
        // Returns the view of whatever fragment now fills the home container, the drafts screen
        // after the click.
        return home.getSupportFragmentManager().findFragmentById(R.id.act_home_two_fl_container).getView();
    }

    /** The first row of the list, laid out. */
    private View row(int listId) {
        // The window is not laid out on its own here, so the RecyclerView has no child rows until
        // it is measured and laid out at a fixed 1080x1920.
        View root = home.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Runs any work posted during layout before the row is read; the result is null if the
        // list is empty.
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) home.findViewById(listId)).getChildAt(0);
    }

    /** Taps the row's menu icon and the popup's item (0 Delete, 1 Submit). */
    private void menu(View row, int iconId, int item) {
        // The icon opens a popup that is shown in a window of its own.
        row.findViewById(iconId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The newest window is the last of the root names, which is the popup just opened.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        // Clicks the item at the given position, with the same number as its id; a null view is
        // passed.
        findList(windows.getRootView(names[names.length - 1])).performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search returning the first ListView found, or null if the tree has none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        // The loop condition also stops at views that are not ViewGroups, so leaves end the
        // recursion.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) v).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    /**
     * Asserts Home's next started intent targets the given screen with the expected From extra,
     * and returns it for launching.
     */
    private Intent opened(Class<?> screen, String from) {
        Intent intent = nextStarted(home);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(from, intent.getStringExtra("From"));
        return intent;
    }

    private String dialogMessage() {
        // Unlike a null-safe lookup, this throws when there is no dialog, which fails the test at
        // once.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private void answer(String message, int button) {
        // Checks the message first so the button clicked belongs to the expected dialog; idling
        // afterwards lets the deletion and list update run.
        assertEquals(message, dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the network connected or not and broadcasts the change. */
    private void online(boolean connected) {
        // Connected means an active Wi-Fi network in the CONNECTED state; not connected means no
        // active network at all.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
        // Changing the shadow alone notifies no receiver, so the connectivity broadcast is sent
        // explicitly.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] fetch(String url) throws Exception {
        // Downloads the whole body at the URL, so an uploaded image can be compared with the local
        // file.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
