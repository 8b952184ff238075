/*
 * Keeps two values about the local database in the DatabasePref shared preferences file, behind
 * one instance shared across the process. setTrue marks the database as updated and records
 * version 1, setFalse clears only that flag, and the two getters read the values back, falling
 * back to true and 1 when nothing was written yet.
 */
package com.norrino.android.util;

import android.content.Context;
import android.content.SharedPreferences;

public class DatabaseSession {
    private static DatabaseSession databaseSession = null;
    // Shared Preferences reference
    SharedPreferences pref;

    // Editor reference for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Sharedpref file name
    private static final String PREF_NAME = "DatabasePref";

    // All Shared Preferences Keys
    private static final String IS_DB_UPDATED = "IsDBUpdated";
    private static final String KEY_DB_VERSION = "DBVersion";

    // Constructor
    private DatabaseSession(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * The first context passed creates the instance and is kept; contexts passed on later calls
     * are ignored.
     */
    public static DatabaseSession getMySession(Context context){
        if(databaseSession == null )
            databaseSession = new DatabaseSession(context);

        return databaseSession;
    }

    public void setTrue(){
        editor.putBoolean(IS_DB_UPDATED, true);
        editor.putInt(KEY_DB_VERSION, 1);
        editor.commit();
    }

    public void setFalse(){
        editor.putBoolean(IS_DB_UPDATED, false);
        editor.commit();
    }

    public boolean isVersionChanged() {
        // True only when a stored version other than 1 exists; setTrue always writes 1, so after
        // it this returns false.
        return pref.getInt(KEY_DB_VERSION, 1) != 1;
    }

    public boolean IsDBUpdated(){
        // Returns true until setFalse has been called at least once.
        return pref.getBoolean(IS_DB_UPDATED, true);
    }
}
