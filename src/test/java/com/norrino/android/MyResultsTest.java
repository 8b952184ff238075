package com.norrino.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrino.android.activity.EnterPartyVotesActivity;
import com.norrino.android.activity.HomeActivity;
import com.norrino.android.util.PUDataBaseHelper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Job 9: My results lists the user's posted results; a row opens the votes form filled from the server. */
public class MyResultsTest extends JobTestBase {

    @Test
    public void myResultsListsBothTypesAndRowOpensFilledVotes() {
        // job 9: MyResultsFragment -> ResultFragment tabs -> MyResultAdapter row -> EnterPartyVotesActivity
        loginAsAgent();
        loadSplashLists();
        new PUDataBaseHelper(app).copyDatabase(app); // as the splash does
        postResult("governorship", new String[]{"Lagos", "Ikeja", "Alausa", "Alausa Primary School"}, 420, 220, 160, 10, 8);
        postResult("presidential", new String[]{"Kano", "Nassarawa", "Gwagwarwa", "Gwagwarwa Primary School"}, 600, 300, 200, 50, 50);
        HomeActivity home = launch(HomeActivity.class);
        click(home, R.id.layout_nav_ll_my_results);
        waitFor(() -> rowTexts(home, R.id.frag_res_rv, R.id.rt_my_result_tv_add)
                .equals(List.of("Kano - Nassarawa - Gwagwarwa - Gwagwarwa Primary School"))); // presidential tab
        click(home, R.id.frag_my_results_tv_gov);
        assertEquals(List.of("Lagos - Ikeja - Alausa - Alausa Primary School"),
                rowTexts(home, R.id.frag_res_rv, R.id.rt_my_result_tv_add));
        ((RecyclerView) home.findViewById(R.id.frag_res_rv)).getChildAt(0).performClick();
        EnterPartyVotesActivity votes = launch(EnterPartyVotesActivity.class, nextStarted(home));
        waitFor(() -> text(votes, R.id.act_enter_party_votes_et_acc_voters).equals("420"));
        assertEquals("Lagos - Ikeja - Alausa - Alausa Primary School", text(votes, R.id.act_enter_party_votes_tv_add));
        assertEquals("500", text(votes, R.id.act_enter_party_votes_tv_reg_voters));
        assertEquals(List.of("220", "160", "10", "8"),
                rowTexts(votes, R.id.act_enter_party_votes_rv, R.id.rt_send_result_et_votes));
    }

    @Test
    public void noResultsPostedShowsNoResultsText() {
        // job 9: the empty lists
        loginAsAgent();
        HomeActivity home = launch(HomeActivity.class);
        click(home, R.id.layout_nav_ll_my_results);
        waitFor(() -> home.findViewById(R.id.frag_res_tv_no_res_found) != null
                && home.findViewById(R.id.frag_res_tv_no_res_found).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.frag_res_rv).getVisibility());
    }

    private static List<String> rowTexts(Activity a, int listId, int textId) {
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
