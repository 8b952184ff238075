package com.norrino.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Session of the app: the login (bearer token, user, role) and the lists the splash fetches,
 * kept in SharedPreferences. Built like {@link DatabaseSession}.
 */
public class AppSession {
    private static AppSession appSession = null;
    // Shared Preferences reference
    SharedPreferences pref;

    // Editor reference for Shared preferences
    SharedPreferences.Editor editor;

    // Context (the application context)
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Sharedpref file name
    private static final String PREF_NAME = "AppSessionPref";

    // Login keys
    private static final String IS_LOGGED_IN = "IsLoggedIn";
    private static final String KEY_BEARER_TOKEN = "BearerToken";
    private static final String KEY_ID = "Id";
    private static final String KEY_ROLE = "Role";
    private static final String KEY_FIRSTNAME = "FirstName";
    private static final String KEY_LASTNAME = "LastName";
    private static final String KEY_EMAIL = "Email";

    // Splash list keys (JSON arrays as strings)
    private static final String KEY_PARTY = "Party";
    private static final String KEY_INCIDENT_TYPE = "IncidentType";
    private static final String KEY_PRESIDENTIAL_STATE = "PresidentialState";
    private static final String KEY_GOVERNORSHIP_STATE = "GovernorshipState";

    // Constructor
    private AppSession(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * The session of the running application; made again when the application changes
     * (a new process, or a new application under a test).
     */
    public static AppSession getMySession(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (appSession == null || appSession._context != appContext)
            appSession = new AppSession(appContext);

        return appSession;
    }

    /**
     * Removes the login (token, user, role, names, email, logged-in flag); the splash lists stay.
     */
    public void clearSession() {
        editor.remove(IS_LOGGED_IN);
        editor.remove(KEY_BEARER_TOKEN);
        editor.remove(KEY_ID);
        editor.remove(KEY_ROLE);
        editor.remove(KEY_FIRSTNAME);
        editor.remove(KEY_LASTNAME);
        editor.remove(KEY_EMAIL);
        editor.commit();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGGED_IN, false);
    }

    public void setLoggedIn(boolean loggedIn) {
        editor.putBoolean(IS_LOGGED_IN, loggedIn);
        editor.commit();
    }

    /**
     * The login answer's token as given ("Bearer ..."): sent as the Authorization header.
     */
    public String getKeyBearerToken() {
        return pref.getString(KEY_BEARER_TOKEN, "");
    }

    public void setKeyBearerToken(String token) {
        editor.putString(KEY_BEARER_TOKEN, token);
        editor.commit();
    }

    public String getKeyId() {
        return pref.getString(KEY_ID, "");
    }

    public void setKeyId(String id) {
        editor.putString(KEY_ID, id);
        editor.commit();
    }

    /**
     * 2 admin, 3 agent, 0 when no one is logged in.
     */
    public int getKeyRole() {
        return pref.getInt(KEY_ROLE, 0);
    }

    public void setKeyRole(int role) {
        editor.putInt(KEY_ROLE, role);
        editor.commit();
    }

    public String getKeyFirstname() {
        return pref.getString(KEY_FIRSTNAME, "");
    }

    public void setKeyFirstname(String firstName) {
        editor.putString(KEY_FIRSTNAME, firstName);
        editor.commit();
    }

    public String getKeyLastname() {
        return pref.getString(KEY_LASTNAME, "");
    }

    public void setKeyLastname(String lastName) {
        editor.putString(KEY_LASTNAME, lastName);
        editor.commit();
    }

    public String getKeyEmail() {
        return pref.getString(KEY_EMAIL, "");
    }

    public void setKeyEmail(String email) {
        editor.putString(KEY_EMAIL, email);
        editor.commit();
    }

    // Splash lists: JSON arrays, "[]" until the splash has fetched them

    public String getKeyParty() {
        return pref.getString(KEY_PARTY, "[]");
    }

    public void setKeyParty(String party) {
        editor.putString(KEY_PARTY, party);
        editor.commit();
    }

    public String getKeyIncidentType() {
        return pref.getString(KEY_INCIDENT_TYPE, "[]");
    }

    public void setKeyIncidentType(String incidentType) {
        editor.putString(KEY_INCIDENT_TYPE, incidentType);
        editor.commit();
    }

    public String getKeyPresidentialState() {
        return pref.getString(KEY_PRESIDENTIAL_STATE, "[]");
    }

    public void setKeyPresidentialState(String presidentialState) {
        editor.putString(KEY_PRESIDENTIAL_STATE, presidentialState);
        editor.commit();
    }

    public String getKeyGovernorshipState() {
        return pref.getString(KEY_GOVERNORSHIP_STATE, "[]");
    }

    public void setKeyGovernorshipState(String governorshipState) {
        editor.putString(KEY_GOVERNORSHIP_STATE, governorshipState);
        editor.commit();
    }
}
