/*
 * Tests, under Robolectric, the splash screen's offline and permission-denied branches, the
 * walkthrough pager and its buttons, the sponsors and terms screens reached from Home's cards, and
 * the two thank-you screens. Each test launches real activities through the base class's helpers
 * against the backend started for that test. It then checks what the activity started, which views
 * it filled, and which toasts or dialogs it showed. A screen is made offline by clearing the
 * active network in the shadow ConnectivityManager. idle() drains the main looper so that work the
 * UI has posted runs before any assertion.
 */
package com.norrino.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norrino.android.activity.HomeActivity;
import com.norrino.android.activity.LoginActivity;
import com.norrino.android.activity.SignUpOneActivity;
import com.norrino.android.activity.SplashActivity;
import com.norrino.android.activity.SponsorActivity;
import com.norrino.android.activity.TermsOfServiceActivity;
import com.norrino.android.activity.ThankYouIncidentActivity;
import com.norrino.android.activity.ThankYouResultActivity;
import com.norrino.android.activity.WalkthroughActivity;
import com.norrino.android.util.AppSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Splash branches, walkthrough, sponsors and terms (both from the home cards), and the thank-you screens.
 */
public class InfoScreensTest extends JobTestBase {

    // Branches: logged in and offline, the splash makes no splash call and opens Home.
    @Test
    public void splashLoggedInOfflineOpensHomeWithoutCall() {
        // The login comes before going offline, so the session already holds a token and the
        // splash takes its logged-in branch.
        loginAsAgent();
        offline();
        SplashActivity splash = launch(SplashActivity.class);
        // waitFor keeps running the main looper for up to 15 seconds until the splash finishes,
        // and fails the test otherwise.
        waitFor(splash::isFinishing);
        assertEquals(HomeActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        // loadSplashLists would fill the party list from api/splash. Reading it back as "[]" is
        // taken here as proof that no splash answer was stored.
        assertEquals("no splash call offline", "[]", AppSession.getMySession(app).getKeyParty());
    }

    // Branch: a denied permission finishes the splash without opening a screen.
    @Test
    public void splashPermissionDeniedFinishes() {
        // Denying the permission before launch makes the splash's permission check fail, so the
        // splash asks for it.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        SplashActivity splash = launch(SplashActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_NETWORK_STATE, request.requestedPermissions[0]);
        // The request intent is taken off the queue here, so the null check at the end sees only
        // what the splash starts after the denial.
        nextStarted(splash); // the system's permission request
        // The answer is delivered by hand with the request's own code, and the grant array matches
        // requestedPermissions one for one.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertTrue(splash.isFinishing());
        assertEquals("Denied", latestToast());
        assertNull(nextStarted(splash));
    }

    // The presenter's pages, titles following the pager, and sign in / sign up opening their screens.
    @Test
    public void walkthroughPagesAndButtons() {
        WalkthroughActivity walk = launch(WalkthroughActivity.class);
        ViewPager vp = walk.findViewById(R.id.act_walkthrough_vp);
        TextView title = walk.findViewById(R.id.act_walkthrough_tv_title);
        TextView desc = walk.findViewById(R.id.act_walkthrough_tv_desc);
        // The walkthrough has three pages, so index 2 below is the last one.
        assertEquals(3, vp.getAdapter().getCount());
        assertEquals(walk.getString(R.string.walkthrough_title_one), title.getText().toString());
        // Passing false jumps straight to the page with no scroll animation. The idle that follows
        // runs the page-change work that sets the title and description.
        vp.setCurrentItem(2, false);
        idle();
        assertEquals(walk.getString(R.string.walkthrough_title_three), title.getText().toString());
        assertEquals(walk.getString(R.string.walkthrough_desc_three), desc.getText().toString());

        click(walk, R.id.act_walkthrough_bt_sign_in);
        // Each nextStarted call removes one intent from the queue, so the sign-up check below sees
        // only the intent from the second click.
        assertEquals(LoginActivity.class.getName(), nextStarted(walk).getComponent().getClassName());
        click(walk, R.id.act_walkthrough_bt_sign_up);
        assertEquals(SignUpOneActivity.class.getName(), nextStarted(walk).getComponent().getClassName());
    }

    // The home's Sponsors card opens the grid of the server's sponsors.
    @Test
    public void sponsorsGridFromHomeCard() {
        loginAsAgent();
        SponsorActivity sponsors = openFromHome(R.id.layout_nav_ll_sponsors, SponsorActivity.class);
        RecyclerView rv = sponsors.findViewById(R.id.act_info_rv);
        // The adapter appears only after the sponsors answer has been handled, so the test waits
        // for it instead of reading it at once.
        waitFor(() -> rv.getAdapter() != null);
        assertEquals(3, rv.getAdapter().getItemCount());
        View root = sponsors.getWindow().getDecorView();
        // A RecyclerView makes its child views only when it is measured and laid out. Without this
        // step getChildCount would stay 0 even with three items, and 1080 by 1920 gives room for
        // all three rows.
        root.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        idle();
        assertEquals(3, rv.getChildCount());
    }

    // The home's Terms of Service card opens the server's text (an admin sees the card too).
    @Test
    public void termsTextFromHomeCard() {
        loginAsAdmin();
        // The expected text is read straight from api/terms with the admin's token, so the check
        // does not depend on any fixed wording.
        String terms = call("GET", "api/terms", AppSession.getMySession(app).getKeyBearerToken(), null)
                .get("description").getAsString();
        TermsOfServiceActivity screen = openFromHome(R.id.layout_nav_ll_terms, TermsOfServiceActivity.class);
        TextView tv = screen.findViewById(R.id.act_terms_tv);
        waitFor(() -> terms.equals(tv.getText().toString()));
    }

    // Rule: offline, sponsors and terms show No Internet instead of calling.
    @Test
    public void sponsorsAndTermsOfflineShowNoInternet() {
        loginAsAgent();
        offline();
        // The raw Class array is an unchecked assignment. Each screen is launched in turn, and the
        // latest dialog is then checked.
        for (Class<? extends Activity> screen : new Class[]{SponsorActivity.class, TermsOfServiceActivity.class}) {
            launch(screen);
            // getLatestDialog returns the most recent dialog, so each pass of the loop sees the
            // dialog of the screen it just launched.
            Dialog d = ShadowDialog.getLatestDialog();
            assertEquals("Please check your internet connection and try again.",
                    ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        }
    }

    // Both home buttons return to Home with the task cleared; "sms" opens the SMS composer with the text.
    @Test
    public void thankYouScreensHomeAndSms() {
        // A mask of both flags. The check on the flags passes only when both are set, and any
        // other flags on the intent are ignored.
        int clear = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;
        Activity inc = launch(ThankYouIncidentActivity.class);
        click(inc, R.id.act_thk_you_inc_bt_home);
        Intent home = nextStarted(inc);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(clear, home.getFlags() & clear);
        Activity res = launch(ThankYouResultActivity.class);
        click(res, R.id.act_thk_you_res_bt_home);
        home = nextStarted(res);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(clear, home.getFlags() & clear);

        // With the "sms" extra, ThankYouResultActivity starts the composer and finishes on its
        // own, with no click.
        Activity sms = launch(ThankYouResultActivity.class,
                new Intent(app, ThankYouResultActivity.class).putExtra("sms", "pu1 NPP 120 PFP 80"));
        Intent composer = nextStarted(sms);
        assertEquals(Intent.ACTION_VIEW, composer.getAction());
        assertEquals("vnd.android-dir/mms-sms", composer.getType());
        assertEquals("pu1 NPP 120 PFP 80", composer.getStringExtra("sms_body"));
        // Only the presence of the address extra is checked, not its value.
        assertTrue(composer.hasExtra("address"));
        assertTrue(sms.isFinishing());
    }

    /**
     * Launches Home, taps the card, checks which activity the resulting intent names, and then
     * launches that screen with the same intent so any extras carry over.
     */
    private <T extends Activity> T openFromHome(int card, Class<T> screen) {
        HomeActivity home = launch(HomeActivity.class);
        click(home, card);
        Intent next = nextStarted(home);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return launch(screen, next);
    }

    private void offline() {
        // A null active network is what the app's connectivity check sees. The test's own
        // HttpURLConnection calls are not routed through ConnectivityManager, so they still reach
        // the backend.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private void idle() {
        // This runs only the tasks already queued on the main looper. Unlike waitFor, it does not
        // wait for answers from background threads.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
