/*
 * Robolectric tests of the home screen: which nav cards each role sees, the logout confirmation
 * and what back does. Each test logs in through the base class, launches HomeActivity, clicks
 * cards by id and answers confirmation dialogs with answer, which checks the message before
 * pressing a button and idling the main looper. The two arrays split the cards into those hidden
 * from an admin and those every role sees.
 */
package com.norrino.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.norrino.android.activity.HomeActivity;
import com.norrino.android.activity.LoginActivity;
import com.norrino.android.fragment.MyDraftFragment;
import com.norrino.android.fragment.NewHomeFragment;
import com.norrino.android.util.AppSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The home screen's cards by role, logout and back.
 */
public class HomeTest extends JobTestBase {

    /**
     * Cards that are GONE for an admin and visible for an agent.
     */
    private static final int[] NOT_FOR_ADMIN = {R.id.layout_nav_ll_view_res, R.id.layout_nav_ll_view_inci,
            R.id.layout_nav_ll_my_results};
    /**
     * Cards visible to both roles.
     */
    private static final int[] FOR_ALL = {R.id.layout_nav_ll_send_res, R.id.layout_nav_ll_repo_inci,
            R.id.layout_nav_ll_my_incident, R.id.layout_nav_ll_my_drafts, R.id.layout_nav_ll_sponsors,
            R.id.layout_nav_ll_terms, R.id.layout_nav_ll_logout};

    // An agent sees every card; an admin lacks view results, view events and my results
    @Test
    public void cardsFollowTheRole() {
        loginAsAgent();
        HomeActivity agentHome = launch(HomeActivity.class);
        for (int id : NOT_FOR_ADMIN) assertEquals(View.VISIBLE, agentHome.findViewById(id).getVisibility());
        for (int id : FOR_ALL) assertEquals(View.VISIBLE, agentHome.findViewById(id).getVisibility());

        // Logging in as admin replaces the agent session before the second home is launched.
        loginAsAdmin();
        HomeActivity adminHome = launch(HomeActivity.class);
        for (int id : NOT_FOR_ADMIN) assertEquals(View.GONE, adminHome.findViewById(id).getVisibility());
        for (int id : FOR_ALL) assertEquals(View.VISIBLE, adminHome.findViewById(id).getVisibility());
    }

    // Logout asks; "No" keeps the session, "Yes" clears it and opens Login
    @Test
    public void logoutAsksThenClearsTheSessionAndOpensLogin() {
        loginAsAgent();
        AppSession session = AppSession.getMySession(app);
        HomeActivity home = launch(HomeActivity.class);
        click(home, R.id.layout_nav_ll_logout);
        // "No" keeps the session and starts nothing.
        answer("Are you sure you want to logout?", AlertDialog.BUTTON_NEGATIVE);
        assertTrue(session.isLoggedIn());
        assertNull(nextStarted(home));

        click(home, R.id.layout_nav_ll_logout);
        answer("Are you sure you want to logout?", AlertDialog.BUTTON_POSITIVE);
        assertFalse(session.isLoggedIn());
        // Logout leaves the token as an empty string.
        assertEquals("", session.getKeyBearerToken());
        Intent next = nextStarted(home);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Home finishes as Login opens, so back cannot return to it.
        assertTrue(home.isFinishing());
    }

    // Back pops a stacked fragment (still on top after a rotation); with nothing stacked it asks before closing
    @Test
    public void backPopsTheStackedFragmentElseAsksToClose() {
        loginAsAgent();
        // The controller is kept so the activity can be recreated with the drafts fragment on top.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        click(controller.get(), R.id.layout_nav_ll_my_drafts);
        HomeActivity home = controller.recreate().get();
        Fragment drafts = current(home);
        assertTrue(drafts instanceof MyDraftFragment);
        // The drafts toolbar's back pops the stacked fragment without asking.
        drafts.getView().findViewById(R.id.toolbar_three_rl_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(home) instanceof NewHomeFragment);
        assertNull(ShadowDialog.getLatestDialog());

        // With nothing stacked, back only shows the close dialog and does not finish yet.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.isFinishing());
        answer("Are you sure you want to close the app?", AlertDialog.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }

    private Fragment current(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.act_home_two_fl_container);
    }

    /**
     * Fails unless the latest dialog is showing with this exact message, then presses the button
     * and runs the resulting tasks.
     */
    private void answer(String message, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
