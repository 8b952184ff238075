/*
 * Tests the My Results screen opened from Home. Results are posted straight to the backend first.
 * The tests then check the rows in the presidential and governorship tabs, the empty-state text, a
 * reused row, the screen after its fragment is detached and attached again, and leaving before the
 * answers arrive. rowTexts forces a layout before reading rows, because a RecyclerView makes child
 * views only once it is laid out. Tapping a row opens EnterPartyVotesActivity, whose fields are
 * then checked against the values that were posted.
 */
package com.norrino.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrino.android.activity.EnterPartyVotesActivity;
import com.norrino.android.activity.HomeActivity;
import com.norrino.android.fragment.MyResultsFragment;
import com.norrino.android.util.AppSession;
import com.norrino.android.util.PUDataBaseHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** My results lists the user's posted results; a row opens the votes form filled from the server. */
public class MyResultsTest extends JobTestBase {

    @Test
    public void myResultsListsBothTypesAndRowOpensFilledVotes() {
        // MyResultsFragment -> ResultFragment tabs -> MyResultAdapter row -> EnterPartyVotesActivity
        loginAsAgent();
        // This leaves the app as a finished splash does: the session lists are loaded and the
        // database has been copied.
        loadSplashLists();
        new PUDataBaseHelper(app).copyDatabase(app); // as the splash does
        // Accredited is 420, and the votes for NPP, PFP, UDA and LCP are 220, 160, 10 and 8,
        // giving a valid total of 398.
        postResult("governorship", new String[]{"Lagos", "Ikeja", "Alausa", "Alausa Primary School"}, 420, 220, 160, 10, 8);
        postResult("presidential", new String[]{"Kano", "Nassarawa", "Gwagwarwa", "Gwagwarwa Primary School"}, 600, 300, 200, 50, 50);
        HomeActivity home = launch(HomeActivity.class);
        click(home, R.id.layout_nav_ll_my_results);
        // The presidential tab is shown first. The list arrives asynchronously, and each row's
        // address joins the four place names with " - ".
        waitFor(() -> rowTexts(home, R.id.frag_res_rv, R.id.rt_my_result_tv_add)
                .equals(List.of("Kano - Nassarawa - Gwagwarwa - Gwagwarwa Primary School"))); // presidential tab
        // click drains the looper, so the governorship list is read straight after the tab switch
        // with no wait.
        click(home, R.id.frag_my_results_tv_gov);
        assertEquals(List.of("Lagos - Ikeja - Alausa - Alausa Primary School"),
                rowTexts(home, R.id.frag_res_rv, R.id.rt_my_result_tv_add));
        ((RecyclerView) home.findViewById(R.id.frag_res_rv)).getChildAt(0).performClick();
        EnterPartyVotesActivity votes = launch(EnterPartyVotesActivity.class, nextStarted(home));
        // The form is filled from the server's answer, so the test waits until the accredited
        // field shows the posted 420.
        waitFor(() -> text(votes, R.id.act_enter_party_votes_et_acc_voters).equals("420"));
        assertEquals("Lagos - Ikeja - Alausa - Alausa Primary School", text(votes, R.id.act_enter_party_votes_tv_add));
        // 500 is not among the posted values, so the registered voters come from somewhere other
        // than the posted result.
        assertEquals("500", text(votes, R.id.act_enter_party_votes_tv_reg_voters));
        // The votes appear in the posted party order.
        assertEquals(List.of("220", "160", "10", "8"),
                rowTexts(votes, R.id.act_enter_party_votes_rv, R.id.rt_send_result_et_votes));
    }

    @Test
    public void noResultsPostedShowsNoResultsText() {
        // The empty lists
        loginAsAgent();
        HomeActivity home = launch(HomeActivity.class);
        click(home, R.id.layout_nav_ll_my_results);
        // The null check covers the passes made before the fragment's view has been inflated.
        waitFor(() -> home.findViewById(R.id.frag_res_tv_no_res_found) != null
                && home.findViewById(R.id.frag_res_tv_no_res_found).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.frag_res_rv).getVisibility());
    }

    @Test
    public void recycledRowShowsOnlyItsOwnPlaces() {
        // A row first bound to a polling unit's result, then recycled for a state-level result
        loginAsAgent();
        postResult("presidential", new String[]{"Kano", "Nassarawa", "Gwagwarwa", "Gwagwarwa Primary School"}, 600, 300, 200, 50, 50);
        // The body starts with "{", so call sends it as JSON. It is a level-1 result with only a
        // state.
        call("POST", "api/results/presidential/agent", AppSession.getMySession(app).getKeyBearerToken(),
                "{\"location\":{\"state\":\"Kano\"},\"result_level\":1,\"results\":[{\"party\":\"NPP\",\"vote\":9}],"
                        + "\"accredited\":9,\"valid\":9,\"note\":\"\",\"image\":\"\"}");
        HomeActivity home = launch(HomeActivity.class);
        click(home, R.id.layout_nav_ll_my_results);
        // Two rows: the polling-unit result and the state-level one.
        waitFor(() -> rowTexts(home, R.id.frag_res_rv, R.id.rt_my_result_tv_add).size() == 2);
        RecyclerView rv = home.findViewById(R.id.frag_res_rv);
        // A holder made outside the list lets the test bind it to positions of its own choosing.
        RecyclerView.ViewHolder row = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(row, 1); // newest first: the polling unit's result is the second
        assertEquals("Nassarawa", ((TextView) row.itemView.findViewById(R.id.rt_my_result_tv_lga)).getText().toString());
        // Rebinding the same holder to the state-level result must blank the lga, ward and pu
        // texts rather than keep "Nassarawa" from the earlier binding.
        rv.getAdapter().bindViewHolder(row, 0);
        for (int id : new int[]{R.id.rt_my_result_tv_lga, R.id.rt_my_result_tv_ward, R.id.rt_my_result_tv_pu}) {
            assertEquals("", ((TextView) row.itemView.findViewById(id)).getText().toString());
        }
    }

    @Test
    public void recreatedViewListsEachResultOnce() {
        // The screen's view made again (detached and attached) fetches the lists again, without repeats
        loginAsAgent();
        postResult("presidential", new String[]{"Kano", "Nassarawa", "Gwagwarwa", "Gwagwarwa Primary School"}, 600, 300, 200, 50, 50);
        HomeActivity home = launch(HomeActivity.class);
        click(home, R.id.layout_nav_ll_my_results);
        waitFor(() -> rowTexts(home, R.id.frag_res_rv, R.id.rt_my_result_tv_add).size() == 1);
        FragmentManager fm = home.getSupportFragmentManager();
        Fragment results = fm.findFragmentById(R.id.act_home_two_fl_container);
        Fragment shown = results.getChildFragmentManager().findFragmentById(R.id.frag_my_results_fl_container);
        // Committing now detaches and then reattaches the fragment synchronously, which destroys
        // and rebuilds its view.
        fm.beginTransaction().detach(results).commitNow();
        fm.beginTransaction().attach(results).commitNow();
        // The wait lasts until a different child fragment exists for electionType 1, the
        // presidential tab shown first, and has a view.
        waitFor(() -> {
            Fragment now = results.getChildFragmentManager().findFragmentById(R.id.frag_my_results_fl_container);
            return now != shown && now.getArguments().getInt("electionType") == 1 && now.getView() != null;
        });
        // Exactly one row shows the fetched list replaced the old rows rather than being added to
        // them.
        assertEquals(List.of("Kano - Nassarawa - Gwagwarwa - Gwagwarwa Primary School"),
                rowTexts(home, R.id.frag_res_rv, R.id.rt_my_result_tv_add));
    }

    @Test
    public void leavingBeforeTheListsArriveKeepsTheAppRunning() {
        // Back pressed while the results are still on their way
        loginAsAgent();
        HomeActivity home = launch(HomeActivity.class);
        // performClick without an idle leaves the request for the lists in flight.
        home.findViewById(R.id.layout_nav_ll_my_results).performClick();
        // The pending transaction adds the fragment now, without running the looper, so its
        // request starts before Back is pressed.
        home.getSupportFragmentManager().executePendingTransactions(); // the screen asks for its lists
        assertEquals(MyResultsFragment.class, home.getSupportFragmentManager()
                .findFragmentById(R.id.act_home_two_fl_container).getClass());
        home.onBackPressed();
        home.getSupportFragmentManager().executePendingTransactions();
        // The test passes if the late answer is handled without a crash and its loader dialog is
        // dismissed.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the loader goes when the answer is handled
    }

    private static List<String> rowTexts(Activity a, int listId, int textId) {
        // Lays out the window at 1080 by 1920 so the RecyclerView creates its rows, then reads
        // only the rows that were made. A list that has not been inflated yet gives an empty list.
        View root = a.getWindow().getDecorView();
        root.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        RecyclerView rv = a.findViewById(listId);
        for (int i = 0; rv != null && i < rv.getChildCount(); i++) {
            texts.add(((TextView) rv.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
