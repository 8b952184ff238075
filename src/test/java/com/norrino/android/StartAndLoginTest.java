/*
 * Drives first start through login: the splash is launched and the test waits until the shared
 * session holds the party list and the offline database file exists. It then follows the splash's
 * next intent into the login screen, enters credentials and clicks sign in. Because splash and
 * login write to the same AppSession, the role, login flag and token checked at the end are state
 * written during login.
 */
package com.norrino.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.norrino.android.activity.HomeActivity;
import com.norrino.android.activity.LoginActivity;
import com.norrino.android.activity.SplashActivity;
import com.norrino.android.util.AppSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The splash copies the offline database, fetches its lists and opens Login; logging in opens Home
 * and keeps the token out of the log.
 */
public class StartAndLoginTest extends JobTestBase {

    @Test
    public void splashLoadsListsThenLogsInToHome() {
        SplashActivity splash = launch(SplashActivity.class);
        AppSession session = AppSession.getMySession(app);
        // Polls rather than asserting once, because the list arrives asynchronously; the null
        // check comes first so contains is never called on null.
        waitFor(() -> session.getKeyParty() != null && session.getKeyParty().contains("short_name"));
        assertTrue(app.getDatabasePath("PUDB.sqlite").exists());
        waitFor(() -> splash.isFinishing());
        Intent next = nextStarted(splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // The login screen is built from the splash's own started intent, so any extras the splash
        // put on it reach login.
        LoginActivity login = launch(LoginActivity.class, next);
        ((EditText) login.findViewById(R.id.act_login_et_email)).setText("agent@norrino.test");
        ((EditText) login.findViewById(R.id.act_login_et_pass)).setText("agent123");
        click(login, R.id.act_login_tv_sign_in);
        waitFor(login::isFinishing);
        assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(session.isLoggedIn());
        assertEquals(3, session.getKeyRole());
        // Checks every captured log line for the bearer token, passing the line as the failure
        // message so a leak names its source.
        for (ShadowLog.LogItem line : ShadowLog.getLogs()) {
            assertFalse(line.msg, line.msg.contains(session.getKeyBearerToken()));
        }
    }
}
