/*
 * Robolectric tests drive the event screens end to end against a running backend, checking both
 * what the screen shows and what the backend stored. Each test first calls prepare for a logged-in
 * agent, place lists, permissions and a GPS fix. It then launches activities, clicks views by id
 * and hands picker, camera and filter results back through shadow activities. The private helpers
 * stand in for user gestures: pick and pickType follow a started picker and return its result,
 * takePhoto writes a JPEG where the camera intent asks, and tap and row lay the window out at
 * 1080x1920 before touching or reading a list row. Session, local draft database and backend data
 * are shared state, so every test begins with prepare.
 */
package com.norrino.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static com.norrino.android.R.id.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrino.android.activity.FilterActivity;
import com.norrino.android.activity.HomeActivity;
import com.norrino.android.activity.IncidentDetailActivity;
import com.norrino.android.activity.ReportIncidentActivity;
import com.norrino.android.activity.ViewImageActivity;
import com.norrino.android.activity.VideoViewActivity;
import com.norrino.android.model.CreateIncident;
import com.norrino.android.util.AppSession;
import com.norrino.android.util.DataBaseHelper;
import com.norrino.android.util.PUDataBaseHelper;
import com.norrino.backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Report an event, view events, my events. */
public class EventsTest extends JobTestBase {

    /**
     * Walks one event through the whole flow, and each step's launch uses the intent the previous
     * screen started, so extras pass along exactly as the app sent them.
     */
    @Test
    public void agentReportsPhotoEventThenViewsItAndComments() throws Exception {
        // Report with photo and GPS -> listed -> detail shows the uploaded photo -> comment added
        prepare(true);
        HomeActivity home = launch(HomeActivity.class);
        click(home, layout_nav_ll_repo_inci);
        // nextStarted(home) is the intent home started when the report card was clicked; launching
        // it gives the report screen the same extras.
        ReportIncidentActivity report = launch(ReportIncidentActivity.class, nextStarted(home));
        // Each place row's id is built from "layout_add_ll_" plus the key, e.g. "poll_unit" gives
        // layout_add_ll_poll_unit, resolved at runtime; the order matters because lower places
        // need a state first.
        for (String[] p : new String[][]{{"state", "Lagos"}, {"lga", "Ikeja"}, {"ward", "Alausa"},
                {"poll_unit", "Alausa Primary School"}}) {
            click(report, report.getResources().getIdentifier("layout_add_ll_" + p[0], "id", app.getPackageName()));
            pick(report, p[1]);
        }
        pickType(report);
        takePhoto(report);
        ((EditText) report.findViewById(act_repo_inc_et_note)).setText("Ballot box taken at noon");
        click(report, act_repo_inc_tv_proceed);
        // dialogText returns null until a dialog with a message is showing, so this polls until
        // the success dialog appears.
        waitFor(() -> "Event Submitted!".equals(dialogText()));
        // mine() lists the agent's own events on the backend; since prepare starts each test fresh
        // for this agent, docs[0] is the event just sent.
        JsonObject stored = mine().get("docs").getAsJsonArray().get(0).getAsJsonObject();
        // The stored coordinates are the last known fix set in prepare (6.6018, 3.3515), showing
        // the report read the GPS location.
        assertEquals("6.6018 3.3515", stored.get("lat").getAsString() + " " + stored.get("lon").getAsString());
        String photoUrl = stored.getAsJsonArray("images").get(0).getAsString();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        home = launch(HomeActivity.class, nextStarted(report));

        click(home, layout_nav_ll_view_inci);
        // top returns whichever fragment the view events click put in home's container.
        RecyclerView list = top(home).getView().findViewById(frag_view_inci_rv);
        waitFor(() -> count(list) == 1);
        tap(home, list, 0);
        IncidentDetailActivity detail = launch(IncidentDetailActivity.class, nextStarted(home));
        waitFor(() -> "Ballot box taken at noon".equals(text(detail, act_item_detail_tv_desc)));
        assertEquals("Alausa Primary School, Alausa, Ikeja, Lagos", text(detail, act_item_detail_tv_address));
        assertEquals("Violence - Intimidation of voters", text(detail, act_item_detail_tv_inci_type_name));
        // Waiting for the comments spinner to hide means the detail's comment load has finished
        // before media is opened and a comment sent.
        waitFor(() -> detail.findViewById(act_incident_detail_pb_comm).getVisibility() == View.GONE);
        click(detail, act_incident_detail_rl_media);
        // The media click starts an image viewer whose ImageUrl extra must be exactly the URL the
        // backend stored for the photo.
        Intent image = nextStarted(detail);
        assertEquals(photoUrl, image.getStringExtra("ImageUrl"));
        launch(ViewImageActivity.class, image);

        ((EditText) detail.findViewById(act_item_detail_et_comment)).setText("Seen it too");
        click(detail, act_item_detail_iv_send);
        // The count text changes to "1" only after the posted comment comes back, so waiting on it
        // orders the checks after the post.
        waitFor(() -> "1".equals(text(detail, act_item_detail_tv_comm_count)));
        assertEquals(1, count(detail.findViewById(act_incident_detail_rv)));
        // Confirms the comment reached the backend, through the event's comments endpoint keyed by
        // its stored _id.
        JsonObject comments = call("GET", "api/incidents/" + stored.get("_id").getAsString() + "/comments", token(), null);
        assertEquals("Seen it too", comments.getAsJsonArray("docs").get(0).getAsJsonObject().get("text").getAsString());
    }

    /**
     * Each proceed or draft click checks fields in a fixed order and shows a toast naming the
     * first one missing.
     */
    @Test
    public void reportRefusesMissingFieldsInOrder() throws Exception {
        // Rule: proceed names the first missing field; lower places and drafts need a state first
        prepare(true);
        ReportIncidentActivity report = launch(ReportIncidentActivity.class);
        // With nothing chosen, state is reported first.
        click(report, act_repo_inc_tv_proceed);
        assertEquals("Please Select State", latestToast());
        // Opening the LGA picker before a state is refused rather than started.
        click(report, layout_add_ll_lga);
        assertEquals("Please select STATE first", latestToast());
        click(report, act_repo_inc_tv_draft);
        assertEquals("Please select State to save as draft", latestToast());
        click(report, layout_add_ll_state);
        pick(report, "Kano");
        // Only a state is chosen, yet the next toast asks for the type, so lga, ward and polling
        // unit are not required at this point.
        click(report, act_repo_inc_tv_proceed);
        assertEquals("Select Event Type", latestToast());
        pickType(report);
        click(report, act_repo_inc_tv_proceed);
        assertEquals("Please upload image or video", latestToast());
        takePhoto(report);
        click(report, act_repo_inc_tv_proceed);
        assertEquals("Enter Description", latestToast());
        // A total of 0 shows that none of the refused attempts reached the backend.
        assertEquals(0, mine().get("total").getAsInt());
    }

    /**
     * Three separate media branches share one controller so the activity can be recreated in the
     * middle.
     */
    @Test
    public void mediaSurvivesRecreationTakesGalleryImageWithoutPathAndNeedsAFolder() throws Exception {
        // Branches: gallery image with no file path; photo taken while the screen was recreated; no media folder
        prepare(true);
        // The controller is kept, unlike launch, so recreate() can rebuild the activity later.
        ActivityController<ReportIncidentActivity> controller = Robolectric.buildActivity(ReportIncidentActivity.class).setup();
        click(controller.get(), act_repo_inc_tv_select_media);
        // Position 0 of the media dialog is the gallery entry; the result handed back names an
        // image with no file path.
        choose(0);
        shadowOf(controller.get()).receiveResult(nextStarted(controller.get()), Activity.RESULT_OK, galleryImageWithoutPath());
        idle();
        // The media frame becoming visible shows the pathless gallery image was accepted.
        assertEquals(View.VISIBLE, controller.get().findViewById(act_repo_inc_fl).getVisibility());

        click(controller.get(), act_repo_inc_tv_select_media);
        choose(2);
        Intent camera = nextStarted(controller.get());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Drops the leading "/external" (9 characters) from the offered uri's path and places the
        // file under external storage, where the app expects the camera to write it.
        photo(new File(Environment.getExternalStorageDirectory(), out.getPath().substring("/external".length())));
        // Recreating before the result arrives forces the new instance to remember the output file
        // across the restart.
        ReportIncidentActivity report = controller.recreate().get();
        // The original camera intent and null data are delivered to the recreated screen, so the
        // photo can only be found through the remembered uri.
        shadowOf(report).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        assertEquals(View.VISIBLE, report.findViewById(act_repo_inc_fl).getVisibility());

        // A plain file stands where external storage should be a folder, so the media file cannot
        // be created under it.
        File notAFolder = new File(app.getCacheDir(), "storage");
        notAFolder.createNewFile();
        ShadowEnvironment.setExternalStorageDirectory(notAFolder.toPath());
        click(report, act_repo_inc_tv_select_media);
        choose(2);
        assertEquals("Unable to create the media file", latestToast());
        // No camera intent is started when the file could not be made.
        assertNull(nextStarted(report));
    }

    /**
     * Uses a full draft so every field check passes and only the network decides the outcome.
     */
    @Test
    public void offlineReportShowsInternetDialogAndSavesReadyDraft() throws Exception {
        // Branch: no network -> "No Internet" dialog, nothing sent; "draft" keeps the full event as ready
        prepare(true);
        // draftIntent opens a complete event the way My drafts does.
        ReportIncidentActivity report = launch(ReportIncidentActivity.class, draftIntent());
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(report, act_repo_inc_tv_proceed);
        assertEquals("Please check your internet connection and try again.", dialogText());
        click(report, act_repo_inc_tv_draft);
        assertEquals("Your event has been saved in My Drafts.", dialogText());
        // getIsReady of 1 marks the saved draft as complete, since every field was filled.
        assertEquals(1, new DataBaseHelper(app).getAllIncident().get(0).getIsReady());
        // Nothing was sent while offline.
        assertEquals(0, mine().get("total").getAsInt());
    }

    /**
     * Starts without the location permission, so submitting must ask for it.
     */
    @Test
    public void locationDeniedSendsZeroCoordinates() throws Exception {
        // Branch: the location permission refused -> the event still goes, with lat/lon "0.0"
        prepare(false);
        ReportIncidentActivity report = launch(ReportIncidentActivity.class, draftIntent());
        click(report, act_repo_inc_tv_proceed);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(report).getLastRequestedPermission().requestedPermissions[0]);
        // The test calls the permission callback itself with request code 1 and a denial, as the
        // system would after the user refuses.
        report.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        waitFor(() -> "Event Submitted!".equals(dialogText()));
        JsonObject stored = mine().get("docs").getAsJsonArray().get(0).getAsJsonObject();
        // With no location, both coordinates are stored as "0.0" instead of the GPS fix.
        assertEquals("0.0 0.0", stored.get("lat").getAsString() + " " + stored.get("lon").getAsString());
    }

    /**
     * Eleven events are posted so the list needs two pages of 10; their order proves newest-first
     * listing, refresh and the filter's sort.
     */
    @Test
    public void eventListPagesRefreshesAndFiltersByTypeAndSort() throws Exception {
        // Rules: next page on scrolling to the end, pull to refresh, filter type + sort reach the list
        prepare(true);
        // The Kano event (type it3) is posted first, so it is the oldest and, newest first, ends
        // up last: row 10 on page 2.
        postEvent("it3", "sc7", "Kano", "L", "");
        for (int i = 1; i <= 10; i++) {
            postEvent("it1", "sc1", "Lagos", "V" + i, "");
        }
        HomeActivity home = launch(HomeActivity.class);
        click(home, layout_nav_ll_view_inci);
        Fragment events = top(home);
        RecyclerView list = events.getView().findViewById(frag_view_inci_rv);
        // Page 1 holds 10 events, newest first, so V10 is at the top.
        waitFor(() -> count(list) == 10);
        assertEquals("V10", row(home, list, 0));
        NestedScrollView nsv = events.getView().findViewById(frag_view_inci_nsv);
        // Child height minus viewport height is the largest scroll offset, e.g. 3000-1920 = 1080;
        // reaching the end loads page 2.
        nsv.scrollTo(0, nsv.getChildAt(0).getMeasuredHeight() - nsv.getMeasuredHeight());
        waitFor(() -> count(list) == 11);
        assertEquals("L", row(home, list, 10));

        // An event posted after the list loaded only shows up after a refresh.
        postEvent("it1", "sc1", "Lagos", "New", "");
        nsv.scrollTo(0, 0);
        // The scroll view must be at the top and measured for the swipe below to start a refresh.
        layout(home);
        View srl = events.getView().findViewById(frag_view_inci_srl);
        long t = SystemClock.uptimeMillis();
        // Actions 0, 2, 1 are DOWN, MOVE, UP; x stays 500 while y goes 300 to 1400, a 1100 px
        // downward drag.
        for (int[] e : new int[][]{{0, 300}, {2, 340}, {2, 1400}, {1, 1400}}) { // swipe down: down, moves, up
            srl.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 500, e[1], 0));
        }
        // The view's attach info holds the drawing time the refresh spinner's animation reads; it
        // is reached by reflection.
        Object info = field(View.class, "mAttachInfo").get(srl);
        Field frameTime = field(info.getClass(), "mDrawingTime");
        for (int i = 0; i < 3; i++) { // frames: the spinner's animation ends, the refresh runs
            // Each frame sets the drawing time to now, draws onto a 9x9 bitmap and advances the
            // looper 300 ms, so the animation can finish and fire the refresh.
            frameTime.setLong(info, SystemClock.uptimeMillis());
            srl.draw(new android.graphics.Canvas(Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        }
        // After refreshing, the list is back to page 1 with 10 rows and the newest event, "New",
        // on top.
        waitFor(() -> count(list) == 10 && "New".equals(row(home, list, 0)));

        click(home, frag_view_inci_iv_filter);
        Intent filterIntent = nextStarted(home);
        // The filter screen is launched from the exact intent home started, so its result can be
        // matched to that request.
        FilterActivity filter = launch(FilterActivity.class, filterIntent);
        click(filter, layout_add_ll_sort_by);
        choose(1); // Oldest first
        click(filter, layout_add_ll_incident_type);
        pick(filter, "Violence");
        click(filter, layout_filter_tv_apply);
        // FilterActivity's result intent is delivered to home as the answer to filterIntent.
        shadowOf(home).receiveResult(filterIntent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // Violence events are V1 to V10 and New, 11 in all; oldest first, page 1 has 10 with V1 on
        // top, and the Kano it3 event is left out.
        waitFor(() -> count(list) == 10 && "V1".equals(row(home, list, 0)));
    }

    /**
     * Checks that a tap landing during a refresh does not crash, and that the next tap opens the
     * refreshed row.
     */
    @Test
    public void rowTappedRightAfterPullToRefreshKeepsTheAppRunning() throws Exception {
        // A row still under the finger when the refresh starts, tapped before the new list arrives
        prepare(true);
        postEvent("it1", "sc1", "Lagos", "First", "");
        // The id of the newer event, which sits at row 0 because the list is newest first.
        String id = postEvent("it1", "sc1", "Lagos", "Second", "");
        HomeActivity home = launch(HomeActivity.class);
        click(home, layout_nav_ll_view_inci);
        Fragment events = top(home);
        RecyclerView list = events.getView().findViewById(frag_view_inci_rv);
        waitFor(() -> count(list) == 2);
        layout(home);
        View row = list.getChildAt(0);
        // The centre of row 0 is captured before the refresh replaces the rows.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        SwipeRefreshLayout srl = events.getView().findViewById(frag_view_inci_srl);
        ((SwipeRefreshLayout.OnRefreshListener) field(SwipeRefreshLayout.class, "mListener").get(srl)).onRefresh();
        long t = SystemClock.uptimeMillis();
        // These down and up touches arrive while the refresh is still waiting for its answer.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        waitFor(() -> count(list) == 2);
        tap(home, list, 0);
        // After the refresh, row 0 is still "Second", so the started intent carries its id.
        assertEquals(id, nextStarted(home).getStringExtra("incidentId"));
    }

    /**
     * Page 1 loads with a good token, then the token is spoiled so only page 2 fails.
     */
    @Test
    public void laterPageFailingKeepsTheEventsShown() throws Exception {
        // Page 2 is refused (the login has expired meanwhile); page 1's events stay listed
        prepare(true);
        // 11 events give a full first page of 10 and a second page of 1.
        for (int i = 1; i <= 11; i++) {
            postEvent("it1", "sc1", "Lagos", "V" + i, "");
        }
        HomeActivity home = launch(HomeActivity.class);
        click(home, layout_nav_ll_view_inci);
        Fragment events = top(home);
        RecyclerView list = events.getView().findViewById(frag_view_inci_rv);
        waitFor(() -> count(list) == 10);
        layout(home);
        // The adapter is kept so the wait below can tell when the failed page has been handled and
        // a new adapter set.
        Object first = list.getAdapter();
        // Replacing the bearer token makes the backend refuse the page 2 request.
        AppSession.getMySession(app).setKeyBearerToken("expired");
        NestedScrollView nsv = events.getView().findViewById(frag_view_inci_nsv);
        nsv.scrollTo(0, nsv.getChildAt(0).getMeasuredHeight() - nsv.getMeasuredHeight());
        waitFor(() -> list.getAdapter() != first); // the 401 is handled
        // The 10 events from page 1 stay listed and the no-data text stays hidden.
        assertEquals(10, count(list));
        assertEquals(View.GONE, events.getView().findViewById(frag_view_inci_tv_no_data).getVisibility());
    }

    /**
     * One video event with 12 comments covers both comment paging and the video branch of the
     * media click.
     */
    @Test
    public void commentsLoadByPageAndVideoOpensPlayer() throws Exception {
        // Rules: comments come 10 a page with "more comments" for the rest; a video event opens the player
        prepare(true);
        // The last argument fills the event's video path, which makes it a video event.
        String id = postEvent("it2", "sc4", "Lagos", "Cash at the gate", "usr_agent/clip.mp4");
        // 12 comments fill one page of 10 and leave 2 for "more comments".
        for (int i = 1; i <= 12; i++) {
            call("POST", "api/incidents/" + id + "/comments", token(), "comment=c" + i);
        }
        IncidentDetailActivity detail = launch(IncidentDetailActivity.class, new Intent(app, IncidentDetailActivity.class)
                .putExtra("incidentId", id).putExtra("subIncidentTypeName", "Vote buying"));
        RecyclerView comments = detail.findViewById(act_incident_detail_rv);
        waitFor(() -> count(comments) == 10);
        View more = detail.findViewById(act_incident_detail_tv_more_comm);
        assertEquals(View.VISIBLE, more.getVisibility());
        click(detail, act_incident_detail_tv_more_comm);
        waitFor(() -> count(comments) == 12);
        // Once all 12 are shown, "more comments" is hidden.
        assertEquals(View.GONE, more.getVisibility());

        click(detail, act_incident_detail_rl_media);
        Intent video = nextStarted(detail);
        assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
        // The player gets the base URL plus "media/" plus the stored video path.
        assertEquals(baseUrl() + "media/usr_agent/clip.mp4", video.getStringExtra("VideoUrl"));
        launch(VideoViewActivity.class, video);
    }

    /**
     * Starts the detail against a dead server, then points back at the real one before commenting.
     */
    @Test
    public void commentPostedAfterTheDetailFailedIsListed() throws Exception {
        // Branch: the detail did not load (no server), then a comment goes through
        prepare(true);
        String id = postEvent("it2", "sc4", "Lagos", "Cash at the gate", "usr_agent/clip.mp4");
        // A server started on port 0 gets a free port; stopping it at once leaves a port with
        // nothing listening.
        BackendServer gone = BackendServer.start(0);
        gone.stop();
        // The app reads its base URL from this property, so the detail request fails to connect.
        System.setProperty("norrino.base_url", "http://127.0.0.1:" + gone.getPort() + "/");
        IncidentDetailActivity detail = launch(IncidentDetailActivity.class, new Intent(app, IncidentDetailActivity.class)
                .putExtra("incidentId", id).putExtra("subIncidentTypeName", "Vote buying"));
        // The comments spinner is hidden even when the load fails.
        waitFor(() -> detail.findViewById(act_incident_detail_pb_comm).getVisibility() == View.GONE);
        // The real URL is restored so the comment post reaches the backend.
        System.setProperty("norrino.base_url", baseUrl());
        ((EditText) detail.findViewById(act_item_detail_et_comment)).setText("Seen it too");
        click(detail, act_item_detail_iv_send);
        // The new comment is listed even though the earlier load failed.
        waitFor(() -> count(detail.findViewById(act_incident_detail_rv)) == 1);
    }

    /**
     * One posted event and one local draft feed the two tabs of My events.
     */
    @Test
    public void myEventsListsPostedOpensDetailAndPendingDrafts() throws Exception {
        // Posted tab lists the agent's events (-> detail); pending tab lists the event drafts
        prepare(true);
        String id = postEvent("it1", "sc2", "Lagos", "Mine", "");
        // The draft is written straight into the local database, where the pending tab reads it.
        new DataBaseHelper(app).createIncident(draftIntent().getParcelableExtra("CreateIncident"));
        HomeActivity home = launch(HomeActivity.class);
        click(home, layout_nav_ll_my_incident);
        Fragment mine = top(home);
        // The header count shows the agent's one posted event.
        assertEquals("1", text(mine.getView(), frag_my_reports_tv_report_count));
        // child returns the fragment inside My events' own container; the posted tab is shown
        // first.
        waitFor(() -> count(child(mine).getView().findViewById(frag_posted_reports_rv)) == 1);
        RecyclerView posted = child(mine).getView().findViewById(frag_posted_reports_rv);
        assertEquals("Mine", row(home, posted, 0));
        tap(home, posted, 0);
        Intent open = nextStarted(home);
        assertEquals(id, open.getStringExtra("incidentId"));

        // Switches My events to the pending tab.
        mine.getView().findViewById(frag_my_reports_tv_pend_report).performClick();
        idle();
        RecyclerView pending = child(mine).getView().findViewById(frag_pend_report_rv);
        assertEquals(1, count(pending));
        layout(home);
        // The pending row shows the draft's sub-type name from draftIntent.
        assertNotNull(find(pending, "Ballot box snatching"));
    }

    /**
     * The main looper is never idled between opening and leaving, so the list answer arrives after
     * the screen has gone.
     */
    @Test
    public void leavingMyEventsBeforeTheListArrivesKeepsTheAppRunning() throws Exception {
        // Back pressed while the posted events are still on their way
        prepare(true);
        postEvent("it1", "sc1", "Lagos", "Mine", "");
        HomeActivity home = launch(HomeActivity.class);
        // A direct performClick with no idling keeps the answer from being handled yet.
        home.findViewById(layout_nav_ll_my_incident).performClick();
        home.getSupportFragmentManager().executePendingTransactions(); // the screen asks for its list
        // Back is pressed while the request is still outstanding.
        home.onBackPressed();
        home.getSupportFragmentManager().executePendingTransactions();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the loader goes when the answer is handled
    }

    /** Agent session, splash lists, offline places copied as the splash does, permissions, a GPS fix. */
    private void prepare(boolean location) throws Exception {
        ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear(); // it keeps the first test's storage roots
        // Logging in first puts the bearer token in the session that the later calls read.
        loginAsAgent();
        loadSplashLists();
        // The places database is opened for writing before copyDatabase, in the order the splash
        // uses.
        PUDataBaseHelper pudb = new PUDataBaseHelper(app);
        pudb.getWritableDatabase();
        pudb.copyDatabase(app);
        // Storage permissions let the app create the camera's media file.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (location) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled with a last known fix at 6.6018, 3.3515, the coordinates the first test
        // expects to be stored.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(6.6018);
        fix.setLongitude(3.3515);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** A full event opened as My drafts opens one. */
    private Intent draftIntent() throws Exception {
        // The draft's media path must name an existing image, so a JPEG is written into the app's
        // files folder.
        File photo = new File(app.getFilesDir(), "draft.jpg");
        photo(photo);
        CreateIncident c = new CreateIncident();
        c.setState_id("st1"); c.setState_name("Lagos"); c.setLga_id("lg1"); c.setLga_name("Ikeja");
        c.setWard_id("wd1"); c.setWard_name("Alausa"); c.setPolling_unit_id("pu1"); c.setPu_name("Alausa Primary School");
        c.setInc_type_id("it1"); c.setInc_type_name("Violence"); c.setSub_inc_type_id("sc2");
        // Media type 1 is paired with the photo's path and the note that proceed requires.
        c.setSub_inc_type_name("Ballot box snatching"); c.setMedia_type(1); c.setMedia_path(photo.getPath());
        c.setNote("Box taken");
        // "From" = "UnsavedIncident" together with the parcelable event makes the report screen
        // open prefilled.
        return new Intent(app, ReportIncidentActivity.class).putExtra("From", "UnsavedIncident").putExtra("CreateIncident", c);
    }

    /** A real JPEG at the uri's file, as the camera writes it. */
    private void photo(File file) throws Exception {
        // try-with-resources closes the stream, so the JPEG is fully written before the app reads
        // it.
        try (OutputStream o = new FileOutputStream(file)) {
            // A blank 64x48 bitmap compressed at JPEG quality 90.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
    }

    /**
     * getDeclaredField finds only fields declared on c itself, so callers pass the declaring
     * class, such as View.class for mAttachInfo.
     */
    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Runs every task now due on the main looper, so posted callbacks and results are handled
     * before the next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String token() {
        return AppSession.getMySession(app).getKeyBearerToken();
    }

    /**
     * The backend's list of the logged-in agent's events, read for "docs" and "total".
     */
    private JsonObject mine() {
        return call("GET", "api/incidents/mine", token(), null);
    }

    /** Reports an event straight to the backend (JSON, as the app sends); answers its id. */
    private String postEvent(String type, String sub, String state, String note, String video) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl() + "api/incidents").openConnection();
        c.setRequestMethod("POST");
        // The session token is sent unchanged as the Authorization header.
        c.setRequestProperty("Authorization", token());
        c.setRequestProperty("Content-Type", "application/json");
        c.setDoOutput(true);
        // The JSON body uses the same field names the app sends; values are placed into it
        // unescaped.
        c.getOutputStream().write(("{\"incident_type\":\"" + type + "\",\"sub_categorie_id\":\"" + sub + "\",\"state\":\""
                + state + "\",\"description\":\"" + note + "\",\"video\":\"" + video + "\"}").getBytes(StandardCharsets.UTF_8));
        // Reading the response sends the request; the answer's data._id is the new event's id.
        String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("data").get("_id").getAsString();
    }

    /** Follows the picker just started, taps the row named text, hands its answer back. */
    private void pick(Activity host, String text) throws Exception {
        // The picker's class comes from the started intent's component, so one helper serves
        // state, LGA, ward, polling unit and filter pickers.
        Intent req = nextStarted(host);
        Activity picker = launch(Class.forName(req.getComponent().getClassName()).asSubclass(Activity.class), req);
        // Laying out on each poll creates the list rows, so the search can find the one with the
        // text.
        waitFor(() -> layout(picker) && find(picker.getWindow().getDecorView(), text) != null);
        find(picker.getWindow().getDecorView(), text).performClick();
        // The picker's result goes back to the host as the answer to the same request intent.
        shadowOf(host).receiveResult(req, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle();
    }

    /** Type picker: taps Violence, then its first sub-type. */
    private void pickType(ReportIncidentActivity report) {
        // Clicking the type row starts the type picker, launched next from its intent.
        click(report, act_repo_inc_ll_incident_type);
        Intent req = nextStarted(report);
        Activity types = launch(com.norrino.android.activity.IncidentTypeActivity.class, req);
        ExpandableListView elv = types.findViewById(act_inc_type_elv);
        // Flat position 0 is the first group; clicking it expands it, so its first sub-type
        // becomes flat position 1.
        elv.performItemClick(null, 0, 0);
        elv.performItemClick(null, 1, 0);
        // The chosen type and sub-type are returned to the report screen.
        shadowOf(report).receiveResult(req, Activity.RESULT_OK, shadowOf(types).getResultIntent());
        idle();
    }

    /** Media -> "Take Image"; the camera writes a JPEG to the offered uri. */
    private void takePhoto(ReportIncidentActivity report) throws Exception {
        click(report, act_repo_inc_tv_select_media);
        // Position 2 of the media dialog is "Take Image".
        choose(2);
        Intent camera = nextStarted(report);
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        photo(new File(Environment.getExternalStorageDirectory(), out.getPath().substring("/external".length())));
        // Null data, as when the camera writes only to EXTRA_OUTPUT; the app must find the file
        // through the uri it offered.
        shadowOf(report).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
    }

    /** Latest single-choice dialog: taps the item, then OK. */
    private void choose(int position) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The item click selects the entry, and the positive button confirms it.
        d.getListView().performItemClick(null, position, position);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when there is no dialog, it is dismissed or it has no message view, so waits
        // comparing against a string stay false.
        TextView m = d == null || !d.isShowing() ? null : d.findViewById(android.R.id.message);
        return m == null ? null : m.getText().toString();
    }

    private Fragment top(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(act_home_two_fl_container);
    }

    private Fragment child(Fragment parent) {
        return parent.getChildFragmentManager().findFragmentById(frag_my_reports_fl_container);
    }

    private boolean layout(Activity a) {
        View root = a.getWindow().getDecorView();
        // An exact 1080x1920 measure and layout gives rows real bounds; returning true lets this
        // sit inside a && in waitFor.
        root.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        idle();
        return true;
    }

    private static int count(RecyclerView rv) {
        // Before any data arrives the adapter is null, which counts as 0.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    private String row(Activity a, RecyclerView rv, int i) {
        // getChildAt reads only laid-out rows, so the window is laid out first and i must be a
        // visible row.
        layout(a);
        return ((TextView) rv.getChildAt(i).findViewById(rowitem_incident_tv_desc)).getText().toString();
    }

    /** Touches row i down/up at its centre (RecyclerItemClickListener). */
    private void tap(Activity a, RecyclerView rv, int i) {
        layout(a);
        View row = rv.getChildAt(i);
        // The row's centre; UP follows DOWN by 50 ms at the same point, a short tap for the row
        // click listener.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static View find(View v, String text) {
        // contentEquals compares the text's characters, so styled text matches too.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            // Depth-first in child order; the first match wins.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
