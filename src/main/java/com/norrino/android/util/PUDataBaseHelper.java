/*
 * Gives read access to a prepackaged SQLite database of places in four nested levels: state, LGA,
 * ward and polling unit. Each child row points to its parent by id. copyDatabase closes the
 * helper's connection and replaces the database file with the asset of the same name, and every
 * later query reopens it through getReadableDatabase. The list methods share getPlaces and return
 * id and name pairs sorted by name; the vote methods share getSum to add up registered voters over
 * joins; getIndex reads a place's idx column. onCreate and onUpgrade do nothing, so the tables
 * exist only once a copy has been made.
 */
package com.norrino.android.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.norrino.android.model.State;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The offline database of places (states, LGAs, wards, polling units), copied from assets/PUDB.sqlite
 * by SplashActivity (src/main/sqlite/PUDB.sql makes that file).
 */
public class PUDataBaseHelper extends SQLiteOpenHelper {
    private static final String LOG = "PUDataBaseHelper";

    /**
     * One name serves both as the database file the helper opens and as the asset copied into it.
     */
    private static final String DATABASE_NAME = "PUDB.sqlite";
    private static final int DATABASE_VERSION = 1;

    /**
     * The tables form a chain: lgas.state_id, wards.lga_id and polling_units.ward_id each hold the
     * id of the parent row, which the joins below rely on.
     */
    private static final String TABLE_STATE = "states";
    private static final String TABLE_LGA = "lgas";
    private static final String TABLE_WARD = "wards";
    private static final String TABLE_POLLING_UNIT = "polling_units";

    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_INDEX = "idx";
    private static final String KEY_STATE_ID = "state_id";
    private static final String KEY_LGA_ID = "lga_id";
    private static final String KEY_WARD_ID = "ward_id";
    private static final String KEY_REGISTERED_VOTERS = "registered_voters";

    public PUDataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * No tables are created here, so a database opened before any copy is empty and the queries
     * below fail on a missing table; copyDatabase must have run first.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // the tables come with the copied database
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // a new database is copied over by SplashActivity (DatabaseSession)
    }

    /**
     * it copies assets/PUDB.sqlite over the app's database file; true on success.
     */
    public boolean copyDatabase(Context context) {
        // the connection that getWritableDatabase() opened must not outlive the file it was opened on
        close();
        // This is the same path the helper opens, so the copy lands where later queries read.
        File dbFile = context.getDatabasePath(DATABASE_NAME);
        // deleteDatabase also removes the journal and WAL side files, so nothing left over from
        // the old file is applied to the new one.
        SQLiteDatabase.deleteDatabase(dbFile);
        // The databases folder may not exist yet on a first run, and FileOutputStream does not
        // create folders.
        dbFile.getParentFile().mkdirs();

        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(DATABASE_NAME);
            out = new FileOutputStream(dbFile);
            // Copies in 8192-byte pieces until read returns -1 at the end of the stream; a
            // 20000-byte asset takes three reads, of 8192, 8192 and 3616 bytes.
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            out.flush();
            // The finally block still closes both streams after this return.
            return true;
        } catch (IOException e) {
            // The old file is already deleted by this point and a partly written copy may remain,
            // so false means the places cannot be relied on until a copy succeeds.
            Log.e(LOG, "Copy database: " + e.getMessage());
            return false;
        } finally {
            // Errors while closing are only printed and never change the value already returned.
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public List<State> getAllStates() {
        return getPlaces("SELECT " + KEY_ID + ", " + KEY_NAME + " FROM " + TABLE_STATE
                + " ORDER BY " + KEY_NAME, null);
    }

    /**
     * The parent id is bound as a ? argument rather than pasted into the SQL; an unknown id gives
     * an empty list.
     */
    public List<State> getAllLGAs(String stateId) {
        return getPlaces("SELECT " + KEY_ID + ", " + KEY_NAME + " FROM " + TABLE_LGA
                + " WHERE " + KEY_STATE_ID + " = ? ORDER BY " + KEY_NAME, new String[]{stateId});
    }

    public List<State> getAllWards(String lgaId) {
        return getPlaces("SELECT " + KEY_ID + ", " + KEY_NAME + " FROM " + TABLE_WARD
                + " WHERE " + KEY_LGA_ID + " = ? ORDER BY " + KEY_NAME, new String[]{lgaId});
    }

    public List<State> getAllPolls(String wardId) {
        return getPlaces("SELECT " + KEY_ID + ", " + KEY_NAME + " FROM " + TABLE_POLLING_UNIT
                + " WHERE " + KEY_WARD_ID + " = ? ORDER BY " + KEY_NAME, new String[]{wardId});
    }

    /*
     * registered voters under a place; the election type (second argument) does not change them
     */
    public long getTotalVoteState(String stateUid, int electionType) {
        // Joins up the chain so each polling unit is counted under the state of its LGA; for
        // example, units of 300 and 200 voters in two wards of one LGA in the state give 500.
        return getSum("SELECT SUM(p." + KEY_REGISTERED_VOTERS + ") FROM " + TABLE_POLLING_UNIT + " p"
                + " JOIN " + TABLE_WARD + " w ON p." + KEY_WARD_ID + " = w." + KEY_ID
                + " JOIN " + TABLE_LGA + " l ON w." + KEY_LGA_ID + " = l." + KEY_ID
                + " WHERE l." + KEY_STATE_ID + " = ?", stateUid);
    }

    /**
     * One join is enough because a ward row already carries its LGA id.
     */
    public long getTotalVoteLGA(String lgaUid, int electionType) {
        return getSum("SELECT SUM(p." + KEY_REGISTERED_VOTERS + ") FROM " + TABLE_POLLING_UNIT + " p"
                + " JOIN " + TABLE_WARD + " w ON p." + KEY_WARD_ID + " = w." + KEY_ID
                + " WHERE w." + KEY_LGA_ID + " = ?", lgaUid);
    }

    /**
     * The ward level needs no join, since polling_units holds ward_id itself.
     */
    public long getTotalVoteWard(String wardUid, int electionType) {
        return getSum("SELECT SUM(" + KEY_REGISTERED_VOTERS + ") FROM " + TABLE_POLLING_UNIT
                + " WHERE " + KEY_WARD_ID + " = ?", wardUid);
    }

    /**
     * Matches a single unit by its own id, so the sum is just that unit's registered_voters.
     */
    public long getTotalVotePU(String puUid, int electionType) {
        return getSum("SELECT SUM(" + KEY_REGISTERED_VOTERS + ") FROM " + TABLE_POLLING_UNIT
                + " WHERE " + KEY_ID + " = ?", puUid);
    }

    /**
     * it gives the stable number of a place at its level (1 state, 2 LGA, 3 ward, 4 polling unit),
     * which the result SMS carries; -1 when the place is not found.
     */
    public int getIndex(String id, int level) {
        // The level picks the table: getIndex(id, 3) reads wards.idx, while level 5 returns -1
        // without any query.
        String table;
        if (level == 1) {
            table = TABLE_STATE;
        } else if (level == 2) {
            table = TABLE_LGA;
        } else if (level == 3) {
            table = TABLE_WARD;
        } else if (level == 4) {
            table = TABLE_POLLING_UNIT;
        } else {
            return -1;
        }
        // A null id returns -1 here, since it cannot be bound as a query argument.
        if (id == null)
            return -1;

        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT " + KEY_INDEX + " FROM " + table + " WHERE " + KEY_ID + " = ?", new String[]{id});
        try {
            // Only the first matching row is read; no row means -1.
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    private List<State> getPlaces(String selectQuery, String[] args) {
        List<State> places = new ArrayList<>();
        // Only the SQL text is logged, at error level; the bound ids are not.
        Log.e(LOG, selectQuery);

        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, args);
        try {
            // Column 0 is the id and column 1 the name, the order in which all four list queries
            // select them; each row becomes a State, whatever its level.
            while (c.moveToNext()) {
                State state = new State();
                state.set_id(c.getString(0));
                state.setName(c.getString(1));
                places.add(state);
            }
        } finally {
            c.close();
        }
        return places;
    }

    private long getSum(String selectQuery, String uid) {
        // A null uid gives 0 without a query, because rawQuery refuses a null bind argument.
        if (uid == null)
            return 0;

        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{uid});
        try {
            // SUM always returns exactly one row, so moveToFirst succeeds even when nothing
            // matches; that row then holds SQL NULL rather than a number.
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }
}
