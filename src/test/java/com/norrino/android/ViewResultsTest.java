/*
 * Exercises the results screens against the backend: results and incidents are posted through API
 * calls, then the screens are driven by clicks and their texts are checked. These screens are the
 * filter, the place picker, the results view with its pie chart, party results and the older
 * HomeFragment dashboard. Place choices go through pick, which opens SelectStateActivity from the
 * filter's started intent and hands its result back with receiveResult. List and chart checks
 * first force a 1080 by 1920 layout, so RecyclerView rows and PieChart geometry exist to inspect.
 */
package com.norrino.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.PieChart;
import com.google.gson.JsonObject;
import com.norrino.android.util.AppSession;
import com.norrino.android.activity.FilterActivity;
import com.norrino.android.activity.HomeActivity;
import com.norrino.android.activity.PartyResultActivity;
import com.norrino.android.activity.ResultActivity;
import com.norrino.android.activity.SelectStateActivity;
import com.norrino.android.activity.ViewResultActivity;
import com.norrino.android.fragment.HomeFragment;
import com.norrino.android.fragment.ReportIncidentFragment;
import com.norrino.android.fragment.SendResultFragment;
import com.norrino.android.fragment.ViewResultFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** View results, and the older HomeFragment dashboard. */
public class ViewResultsTest extends JobTestBase {
    /**
     * Place paths for postResult, ordered state, LGA, ward, polling unit; PU1's names are the ones
     * picked in the filters below.
     */
    private static final String[] PU1 = {"Lagos", "Ikeja", "Alausa", "Alausa Primary School"};
    private static final String[] PU9 = {"Kano", "Nassarawa", "Gwagwarwa", "Gwagwarwa Primary School"};

    @Test
    public void homeCardFilterShowsGovernorshipResultAndPartyResults() {
        // Card -> filter (type, state..PU from the server) -> chart figures -> party results
        loginAsAgent();
        loadSplashLists();
        // After the place come accredited voters (420) and four party counts; 220+160+10+8 gives
        // the 398 valid votes checked below.
        postResult("governorship", PU1, 420, 220, 160, 10, 8);
        HomeActivity home = launch(HomeActivity.class);
        click(home, R.id.layout_nav_ll_view_res);
        FilterActivity filter = launch(FilterActivity.class, nextStarted(home));
        click(filter, R.id.layout_add_ll_election_type);
        okLatestDialog();
        // pick returns the names listed before choosing, so this checks the state list itself.
        assertEquals(List.of("Lagos"), pick(filter, R.id.layout_add_ll_state, null, "Lagos")); // no Kano governorship
        pick(filter, R.id.layout_add_ll_lga, null, "Ikeja");
        pick(filter, R.id.layout_add_ll_ward, null, "Alausa");
        pick(filter, R.id.layout_add_ll_poll_unit, null, "Alausa Primary School");
        click(filter, R.id.layout_filter_tv_apply);
        ViewResultActivity view = launch(ViewResultActivity.class, nextStarted(filter));
        waitFor(() -> view.findViewById(R.id.act_view_result_ll).getVisibility() == View.VISIBLE);
        assertEquals("PU : Alausa Primary School", text(view, R.id.act_view_result_tv_pu));
        assertEquals("500", text(view, R.id.act_view_result_tv_reg_voters));
        assertEquals("420", text(view, R.id.act_view_result_tv_acc_voters));
        assertEquals("398", text(view, R.id.act_view_result_tv_val_votes));
        // The two smallest counts, 10 and 8, appear only as the single OTHERS legend row.
        assertEquals(List.of("NPP", "PFP", "OTHERS"), rowTexts(view, R.id.frag_view_rv_legend, R.id.rt_legend_tv_name));

        click(view, R.id.act_view_result_tv_party_res);
        PartyResultActivity party = launch(PartyResultActivity.class, nextStarted(view));
        // Party results load behind a progress dialog, so its closing marks the load as done.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // parties loaded
        click(party, R.id.act_party_result_ll_party);
        okLatestDialog(); // first party: NPP
        waitFor(() -> text(party, R.id.act_party_result_tv_leading).equals("Leading in 1 of 2 LGAs"));
        // 55.28% is 220 of 398 rounded to two decimal places.
        assertEquals("Votes in state: 220 of 398 (55.28%)", text(party, R.id.act_party_result_tv_votes));
    }

    @Test
    public void chartTapOpensOthersBreakdownElseToastsPartyVotes() {
        // The OTHERS slice (partiesData) opens ResultActivity; a plain slice shows its votes
        loginAsAgent();
        postResult("governorship", PU1, 420, 220, 160, 10, 8);
        // Opens the results view directly with election type 2, Lagos and blank lower places,
        // bypassing the filter.
        ViewResultActivity view = launch(ViewResultActivity.class, resultIntent(2, "st1", "Lagos"));
        waitFor(() -> view.findViewById(R.id.act_view_result_ll).getVisibility() == View.VISIBLE);
        // Without this layout the chart has no centre or radius to aim taps at.
        layout(view);
        PieChart chart = view.findViewById(R.id.act_view_result_chart);
        PointF c = chart.getCenterCircleBox();
        // Eight tenths of the radius keeps taps inside the ring of slices rather than at its outer
        // edge.
        float r = chart.getRadius() * 0.8f;
        // Straight up is 270 degrees; the half donut runs from 180 to 360 degrees, and NPP's
        // 55.28% of it spans about 180 to 279.5, so this lands on NPP.
        tap(chart, c.x, c.y - r); // the middle of the total: NPP
        assertEquals("Total votes on National Progress Party = 220", latestToast());
        assertNull(nextStarted(view));
        // OTHERS covers 4.52% of 180 degrees, about 8.14, ending at 360; 360 minus half of that
        // gives about 355.93 degrees, the middle of the slice.
        double others = Math.toRadians(360 - 180 * 4.52 / 200); // OTHERS: the last 4.52% of the half donut
        tap(chart, c.x + r * (float) Math.cos(others), c.y + r * (float) Math.sin(others));
        ResultActivity res = launch(ResultActivity.class, nextStarted(view));
        // 18 is 10+8, and 18 of 398 is 4.52%.
        assertEquals("18 (4.52%)", text(res, R.id.act_res_tv_mess));
        // The breakdown lists the parties folded into OTHERS.
        assertEquals(List.of("LCP", "UDA"), rowTexts(res, R.id.act_res_rv, R.id.rt_party_data_tv_short_name));
    }

    @Test
    public void nothingReportedYetShowsNoDataText() {
        // 204 from the server
        loginAsAgent();
        ViewResultActivity view = launch(ViewResultActivity.class, resultIntent(2, "st1", "Lagos"));
        // With no results posted the screen shows the no-data text and keeps the result layout
        // gone.
        waitFor(() -> view.findViewById(R.id.act_view_result_tv_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view.findViewById(R.id.act_view_result_ll).getVisibility());
    }

    @Test
    public void filterRefusesMissingChoicesAndPickerSearchNarrowsList() {
        // Rules: election type, governorship state and parent places are required; the picker's search
        loginAsAgent();
        loadSplashLists();
        // Election type 0 means none is chosen yet, so every rule checked below fires in turn.
        FilterActivity filter = launch(FilterActivity.class, new Intent(app, FilterActivity.class)
                .putExtra("from", "Result").putExtra("electionType", 0).putExtra("isRequired", false));
        click(filter, R.id.layout_filter_tv_apply);
        assertEquals("Please Select Election Type", latestToast());
        click(filter, R.id.layout_add_ll_state);
        assertEquals("Please Select Election Type", latestToast());
        click(filter, R.id.layout_add_ll_election_type);
        okLatestDialog();
        click(filter, R.id.layout_filter_tv_apply);
        assertEquals("State is mandatory for Governorship Election. Please select state", latestToast());
        click(filter, R.id.layout_add_ll_lga);
        assertEquals("Please select STATE first", latestToast());
        // None of the refused clicks may start the picker.
        assertNull(nextStarted(filter));
        pick(filter, R.id.layout_add_ll_state, null, "Lagos");
        // Typing "SURU" leaves only Surulere, so the picker's search ignores case.
        assertEquals(List.of("Surulere"), pick(filter, R.id.layout_add_ll_lga, "SURU", "Surulere"));
        assertEquals("Surulere", text(filter, R.id.layout_add_tv_lga));
    }

    @Test
    public void oldHomeShowsPagerEventsTipAndFabMenu() {
        // HomeFragment's results pager -> ViewResultFragment -> party results, recent events, tip, FAB
        loginAsAgent();
        loadSplashLists();
        // The presidential result in Kano: 600 accredited and counts 300+200+50+50, also 600
        // valid.
        postResult("presidential", PU9, 600, 300, 200, 50, 50);
        postResult("governorship", PU1, 420, 220, 160, 10, 8);
        JsonObject event = new JsonObject();
        event.addProperty("incident_type", "it1");
        event.addProperty("sub_categorie_id", "sc2");
        event.addProperty("state", "Lagos");
        event.addProperty("description", "Ballot box taken");
        // One incident is posted so the dashboard's recent events list has exactly one row.
        call("POST", "api/incidents", AppSession.getMySession(app).getKeyBearerToken(), event.toString());
        HomeActivity home = launch(HomeActivity.class);
        HomeFragment frag = new HomeFragment();
        // Idling after pushFragment lets the fragment create its view before getView is read.
        home.pushFragment(frag);
        shadowOf(Looper.getMainLooper()).idle();
        View v = frag.getView();
        assertEquals(View.VISIBLE, v.findViewById(R.id.frag_home_ll_demo).getVisibility());
        click(home, R.id.frag_home_bt_got_it);
        assertEquals(View.GONE, v.findViewById(R.id.frag_home_ll_demo).getVisibility());
        // Dismissing the tip stores isFirstTime as 1 in the FirstTime preferences.
        assertEquals(1, app.getSharedPreferences("FirstTime", 0).getInt("isFirstTime", 0));
        RecyclerView events = v.findViewById(R.id.act_home_rv);
        waitFor(() -> events.getAdapter() != null && events.getAdapter().getItemCount() == 1);
        click(home, R.id.fab);
        assertEquals(View.VISIBLE, v.findViewById(R.id.frag_home_rl_magic).getVisibility());
        click(home, R.id.frag_home_ll_repo_inci);
        assertTrue(top(home) instanceof ReportIncidentFragment);
        home.getSupportFragmentManager().popBackStackImmediate();
        click(home, R.id.fab);
        click(home, R.id.frag_home_ll_send_res);
        assertTrue(top(home) instanceof SendResultFragment);
        home.getSupportFragmentManager().popBackStackImmediate();

        ViewPager vp = v.findViewById(R.id.act_item_detail_vp);
        waitFor(() -> vp.getAdapter() != null);
        layout(home);
        List<String> titles = new ArrayList<>();
        View presidential = null;
        // Pager children are not taken in a fixed order, so titles are sorted before comparing and
        // the presidential page is found by its title.
        for (int i = 0; i < vp.getChildCount(); i++) {
            titles.add(((TextView) vp.getChildAt(i).findViewById(R.id.rowitem_result_tv_title)).getText().toString());
            presidential = titles.get(i).equals("Presidential Election") ? vp.getChildAt(i) : presidential;
        }
        assertEquals(List.of("Lagos", "Presidential Election"), titles.stream().sorted().toList());
        presidential.findViewById(R.id.rowitem_result_tv_detail).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View result = top(home).getView();
        assertTrue(top(home) instanceof ViewResultFragment);
        waitFor(() -> result.findViewById(R.id.frag_view_result_ll).getVisibility() == View.VISIBLE);
        assertEquals("7,970", ((TextView) result.findViewById(R.id.frag_view_result_tv_reg_voters)).getText().toString());
        assertEquals("600", ((TextView) result.findViewById(R.id.frag_view_result_tv_acc_voters)).getText().toString());
        click(home, R.id.frag_view_result_tv_party_res);
        PartyResultActivity party = launch(PartyResultActivity.class, nextStarted(home));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(party, R.id.act_party_result_ll_party);
        okLatestDialog();
        // Only Kano has a presidential result, so NPP leads in 1 of the 2 states reported.
        waitFor(() -> text(party, R.id.act_party_result_tv_leading).equals("Leading in 1 of 2 states"));
        // 300 of the 600 votes posted for Kano.
        assertEquals("Votes: 300 of 600", text(party, R.id.act_party_result_tv_votes));
        // its filter answers the results screen that opened it: Kano's figures replace the whole country's
        click(home, R.id.toolba_four_rl_filter);
        Intent asked = nextStarted(home);
        FilterActivity filter = launch(FilterActivity.class, asked);
        // Sets home as the caller, so the filter sees a calling activity; the check below shows it
        // then finishes instead of opening another screen.
        shadowOf(filter).setCallingActivity(home.getComponentName());
        pick(filter, R.id.layout_add_ll_state, null, "Kano");
        click(filter, R.id.layout_filter_tv_apply);
        assertTrue(filter.isFinishing());
        // The filter's result code and intent go back to home by hand, as if the activity result
        // had been delivered.
        shadowOf(home).receiveResult(asked, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        waitFor(() -> ((TextView) result.findViewById(R.id.frag_view_result_tv_reg_voters)).getText().toString()
                .equals("4,090"));
    }

    @Test
    public void oldHomeEventListWithAnIncompleteEventShowsNoStaleRows() {
        // The event list answered again, its second event without its user object
        loginAsAgent();
        JsonObject event = new JsonObject();
        event.addProperty("incident_type", "it1");
        event.addProperty("sub_categorie_id", "sc2");
        event.addProperty("state", "Lagos");
        event.addProperty("description", "Ballot box taken");
        String token = AppSession.getMySession(app).getKeyBearerToken();
        call("POST", "api/incidents", token, event.toString());
        HomeActivity home = launch(HomeActivity.class);
        HomeFragment frag = new HomeFragment();
        home.pushFragment(frag);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView events = frag.getView().findViewById(R.id.act_home_rv);
        waitFor(() -> events.getAdapter() != null && events.getAdapter().getItemCount() == 1);
        JsonObject answer = call("GET", "api/incidents?limit=10&sort=1", token, null);
        // The second event copies the first but lacks its user object.
        JsonObject incomplete = answer.getAsJsonArray("docs").get(0).getAsJsonObject().deepCopy();
        incomplete.remove("user");
        answer.getAsJsonArray("docs").add(incomplete);
        // The modified list is fed straight to the response handler with status 200.
        frag.getIncidentsResponse(200, answer.toString());
        // The whole list is dropped, not just the bad row, and the no-data text is shown instead.
        assertEquals(0, events.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, frag.getView().findViewById(R.id.act_home_tv_no_data).getVisibility());
    }

    /** Taps a place row of the filter and picks name from SelectStateActivity (after searching); the names listed. */
    private List<String> pick(FilterActivity filter, int row, String search, String name) {
        click(filter, row);
        Intent asked = nextStarted(filter);
        SelectStateActivity select = launch(SelectStateActivity.class, asked);
        RecyclerView rv = select.findViewById(R.id.act_select_state_rv);
        // The picker fills its list asynchronously, so names are read only once an adapter is set.
        waitFor(() -> rv.getAdapter() != null);
        if (search != null) {
            ((EditText) select.findViewById(R.id.act_select_state_et_search)).setText(search);
        }
        // Names are read after any search text is applied, and their order matches the row
        // positions clicked next.
        List<String> names = rowTexts(select, R.id.act_select_state_rv, R.id.rowitem_state_tv_name);
        rv.getChildAt(names.indexOf(name)).findViewById(R.id.rowitem_state_tv_name).performClick();
        // Sent back as RESULT_OK with the picker's result intent, whatever code the picker itself
        // set.
        shadowOf(filter).receiveResult(asked, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return names;
    }

    private List<String> rowTexts(Activity a, int listId, int textId) {
        // Only rows laid out within the forced 1920-pixel screen exist as children, so rows below
        // it are not read.
        layout(a);
        RecyclerView rv = a.findViewById(listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            texts.add(((TextView) rv.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private Intent resultIntent(int type, String stateId, String stateName) {
        // The lower place extras are blank strings, not left out, so the screen receives a value
        // for each of them.
        Intent i = new Intent(app, ViewResultActivity.class).putExtra("electionType", type)
                .putExtra("stateId", stateId).putExtra("stateName", stateName);
        for (String k : new String[]{"lgaId", "lgaName", "wardId", "wardName", "puId", "puName"}) {
            i.putExtra(k, "");
        }
        return i;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static androidx.fragment.app.Fragment top(HomeActivity home) {
        // The fragment currently in the home container, which pushFragment and the back stack
        // change.
        return home.getSupportFragmentManager().findFragmentById(R.id.act_home_two_fl_container);
    }

    private static void okLatestDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        // Measured and laid out at exactly 1080 by 1920, then idled so layout passes and posted
        // work run.
        root.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, so the chart takes it as a tap; idling
        // afterwards runs its listeners.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
