/*
 * Robolectric tests drive the login, sign-up and forgot-password screens through their views and
 * check the outcome in toasts, dialogs, the next started intent and the stored AppSession. Each
 * test launches a screen, fills EditTexts with type, clicks a view, then asserts. Where a request
 * goes out, it waits with waitFor or waitForToast before asserting, because the reply arrives
 * later. Multi-screen flows take the intent each screen started, check its target with started,
 * and launch the next screen from that intent. Refused input is shown by the absence of a dialog
 * (the loader) and of any started intent.
 */
package com.norrino.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norrino.android.activity.HomeActivity;
import com.norrino.android.activity.LoginActivity;
import com.norrino.android.activity.SignUpOneActivity;
import com.norrino.android.activity.SignUpTwoActivity;
import com.norrino.android.util.AppSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Log in (error paths), reset password and sign up.
 */
public class AccountsTest extends JobTestBase {

    // Login -> sign up names -> email etc. -> server -> Login, and the new user then logs in to Home.
    @Test
    public void signUpThenLogInAsTheNewUser() {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.act_login_tv_sign_up);
        // Launching from the started intent rather than a fresh one carries over whatever extras
        // the first screen put in it.
        SignUpOneActivity one = launch(SignUpOneActivity.class, started(login, SignUpOneActivity.class));
        type(one, R.id.act_sign_up_one_et_fname, "Ada");
        type(one, R.id.act_sign_up_one_et_lname, "Obi");
        click(one, R.id.act_sign_up_one_tv_next);
        SignUpTwoActivity two = launch(SignUpTwoActivity.class, started(one, SignUpTwoActivity.class));
        fillSignUpTwo(two, "Ada.Obi@norrino.test", "08030000000", "secret1", "secret1");
        click(two, R.id.act_sign_up_two_tv_sign_up);
        // The screen finishes only once the server has answered, so the toast is checked after
        // that.
        waitFor(two::isFinishing);
        assertEquals("Registration Successful", latestToast());

        LoginActivity again = launch(LoginActivity.class, started(two, LoginActivity.class));
        // The email is typed in lower case though the account was made with capitals, so login is
        // expected to match emails regardless of case.
        type(again, R.id.act_login_et_email, "ada.obi@norrino.test");
        type(again, R.id.act_login_et_pass, "secret1");
        click(again, R.id.act_login_tv_sign_in);
        waitFor(again::isFinishing);
        // Only asserts that Home was started; the returned intent is not needed.
        started(again, HomeActivity.class);
        // After login the session must hold the names given at sign-up and role 3.
        AppSession session = AppSession.getMySession(app);
        assertEquals("Ada", session.getKeyFirstname());
        assertEquals("Obi", session.getKeyLastname());
        assertEquals(3, session.getKeyRole());
    }

    // Rules: each missing or wrong field is refused with its message and no call; a taken email gets the server's message.
    @Test
    public void signUpRefusesBadFieldsAndTakenEmail() {
        SignUpOneActivity one = launch(SignUpOneActivity.class);
        // The names are checked in field order, first name before last name, and each refusal
        // shows its own toast.
        click(one, R.id.act_sign_up_one_tv_next);
        assertEquals("Enter First Name", latestToast());
        type(one, R.id.act_sign_up_one_et_fname, "Ada");
        click(one, R.id.act_sign_up_one_tv_next);
        assertEquals("Enter Last Name", latestToast());
        // No started intent means the refused screen never moved on.
        assertNull(nextStarted(one));

        // The screen is launched directly with the two name extras, so the second step is tested
        // on its own.
        SignUpTwoActivity two = launch(SignUpTwoActivity.class, new Intent(app, SignUpTwoActivity.class)
                .putExtra("first_name", "Ada").putExtra("last_name", "Obi"));
        // Each row fixes the field the previous row got wrong, so the last column is always the
        // message for the first field still missing or invalid; the same screen is reused and all
        // four fields are overwritten on every row.
        String[][] cases = {
                {"", "", "", "", "Enter Email Address"},
                {"ada@", "", "", "", "Enter Valid Email Address"},
                {"ada@norrino.test", "", "", "", "Enter Mobile Number"},
                {"ada@norrino.test", "0803", "", "", "Enter Password"},
                {"ada@norrino.test", "0803", "secret1", "", "Confirm Password"},
                {"ada@norrino.test", "0803", "secret1", "secret2", "Password does not match"}};
        for (String[] c : cases) {
            fillSignUpTwo(two, c[0], c[1], c[2], c[3]);
            click(two, R.id.act_sign_up_two_tv_sign_up);
            assertEquals(c[4], latestToast());
        }
        // Any request would have shown a loader dialog, so no dialog at all means none of the six
        // rows reached the server.
        assertNull("no call (no loader) for refused fields", ShadowDialog.getLatestDialog());

        // This email belongs to the existing agent account that the other tests log in with, so
        // the server refuses it.
        fillSignUpTwo(two, "agent@norrino.test", "0803", "secret1", "secret1");
        click(two, R.id.act_sign_up_two_tv_sign_up);
        waitForToast("Error Email already registered");
        // A refusal leaves the screen open for correction.
        assertFalse(two.isFinishing());
    }

    // Rules: empty or invalid fields are refused with their messages and no call.
    @Test
    public void loginRefusesEmptyOrInvalidFieldsWithoutCall() {
        LoginActivity login = launch(LoginActivity.class);
        // The third row's password is a single space and is expected to count as empty, so the
        // check must trim the field before testing it.
        String[][] cases = {
                {"", "agent123", "Please enter email"},
                {"agent.norrino.test", "agent123", "Please enter valid email"},
                {"agent@norrino.test", " ", "Please enter password"}};
        for (String[] c : cases) {
            type(login, R.id.act_login_et_email, c[0]);
            type(login, R.id.act_login_et_pass, c[1]);
            click(login, R.id.act_login_tv_sign_in);
            // Each case is refused before any request, so its toast is already there without
            // waiting.
            assertEquals(c[2], latestToast());
        }
        assertNull("no call (no loader)", ShadowDialog.getLatestDialog());
        assertNull(nextStarted(login));
    }

    // Rules: a wrong password gets the server's message and no login; offline shows No Internet and makes no call.
    @Test
    public void loginWrongPasswordAndOffline() {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.act_login_et_email, "agent@norrino.test");
        type(login, R.id.act_login_et_pass, "wrong");
        click(login, R.id.act_login_tv_sign_in);
        // After the server's refusal, the screen and the session are both checked as unchanged.
        waitForToast("Wrong password");
        assertFalse(login.isFinishing());
        assertFalse(AppSession.getMySession(app).isLoggedIn());

        // Clearing the active network makes the app see no connection; the email is kept and the
        // right password retyped, so the network is the only thing wrong.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type(login, R.id.act_login_et_pass, "agent123");
        click(login, R.id.act_login_tv_sign_in);
        // The offline message comes in a dialog, not a toast, so it is read from the latest
        // dialog's message view.
        assertEquals("Please check your internet connection and try again.", dialogMessage());
        assertFalse(login.isFinishing());
        assertNull(nextStarted(login));
    }

    // Forgot password from the login screen: unknown email and known email get the server's message.
    @Test
    public void resetPasswordFromLogin() {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.act_login_et_email, "agent@norrino.test");
        // The dialog opens with the email already typed on the login screen.
        click(login, R.id.act_login_tv_forgot_pass);
        Dialog forgot = ShadowDialog.getLatestDialog();
        EditText email = forgot.findViewById(R.id.dialog_forgot_pass_et_email);
        assertEquals("agent@norrino.test", email.getText().toString());

        email.setText("nobody@norrino.test");
        forgot.findViewById(R.id.dialog_forgot_pass_tv_send).performClick();
        waitForToast("No account with this email");
        // An unknown email keeps the dialog open for another try.
        assertTrue(forgot.isShowing());

        // The address is typed with a capital letter, yet the reply names it in lower case.
        email.setText("Agent@norrino.test");
        forgot.findViewById(R.id.dialog_forgot_pass_tv_send).performClick();
        waitForToast("Password reset instructions were sent to agent@norrino.test");
        // A successful request closes the dialog.
        assertFalse(forgot.isShowing());
    }

    /**
     * Asserts that the screen's next started intent targets the expected class and returns it for
     * launching; if nothing was started, reading its component throws instead of giving an
     * assertion message.
     */
    private Intent started(Activity from, Class<?> expected) {
        Intent next = nextStarted(from);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Replaces the whole text, so a retyped field keeps nothing of its earlier value.
     */
    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Sets all four fields on every call so nothing from an earlier case carries over.
     */
    private void fillSignUpTwo(Activity two, String email, String mobile, String pass, String confirm) {
        type(two, R.id.act_sign_up_two_et_email, email);
        type(two, R.id.act_sign_up_two_et_mobile, mobile);
        type(two, R.id.act_sign_up_two_et_pass, pass);
        type(two, R.id.act_sign_up_two_et_conf_pass, confirm);
    }

    /**
     * Returns null rather than throwing when there is no dialog or the dialog has no
     * android.R.id.message view.
     */
    private String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d == null ? null : d.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
