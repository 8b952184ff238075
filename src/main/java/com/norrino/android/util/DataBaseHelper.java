/*
 * Stores incident reports and election result sheets in one local SQLite file, each kind in its
 * own table with an integer id key and a created_at text stamp. Every public method opens the
 * database itself through getWritableDatabase or getReadableDatabase, so callers need no separate
 * open step before create, get, update or delete. Create methods copy a model object's getters
 * into ContentValues and add the current time. Get methods map each cursor row back onto a new
 * model object by column name. Update methods write the same columns as create, matched on the
 * model's id, without touching created_at. onCreate, onUpgrade and dropTable all build the schema
 * from the same two CREATE strings.
 */
package com.norrino.android.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.norrino.android.model.CreateIncident;
import com.norrino.android.model.CreateResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The platform SQLiteOpenHelper opens AppDB.sqlite on the first get...Database call and runs
 * onCreate when the file has no schema, or onUpgrade when the stored version is lower than the one
 * passed to super.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
    private Context mContext;
    /**
     * Tag for the SELECT statements logged by the get methods.
     */
    private static final String LOG = "DataBaseHelper";

    /**
     * The table names are also written as literals in dropTable, deleteTable and onUpgrade, so
     * renaming a constant here needs those strings changed too.
     */
    private static final String TABLE_INCIDENT = "incident";
    private static final String TABLE_RESULT = "result";

    /**
     * Shared by both tables; declared INTEGER PRIMARY KEY, so SQLite fills it on insert when no
     * value is given, and the create methods return that value.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_STATE_NAME = "state_name";
    private static final String KEY_STATE_ID = "state_id";
    private static final String KEY_LGA_NAME = "lga_name";
    private static final String KEY_LGA_ID = "lga_id";
    private static final String KEY_WARD_NAME = "ward_name";
    private static final String KEY_WARD_ID = "ward_id";
    private static final String KEY_POLLING_UNIT_NAME = "pu_name";
    private static final String KEY_POLLING_UNIT_ID = "pu_id";
    private static final String KEY_INCIDENT_TYPE_ID = "inc_type_id";
    private static final String KEY_INCIDENT_TYPE_NAME = "inc_type_name";
    private static final String KEY_SUB_INCIDENT_TYPE_ID = "sub_inc_type_id";
    private static final String KEY_SUB_INCIDENT_TYPE_NAME = "sub_inc_type_name";
    /**
     * Stored as INTEGER and read back with getInt, unlike the text-typed id and name columns
     * around it.
     */
    private static final String KEY_MEDIA_TYPE = "media_type";
    private static final String KEY_MEDIA_PATH = "media_path";
    private static final String KEY_NOTE = "note";
    /**
     * Both flags are INTEGER columns written from the model's int getters and read back with
     * getInt.
     */
    private static final String KEY_IS_ANONYMOUS = "IsAnonymous";
    private static final String KEY_IS_READY = "IsReady";

    /**
     * Only the result table uses the columns from here down to total_votes; the voter counts and
     * vote total are TEXT columns, so they are stored and returned as strings.
     */
    private static final String KEY_ELECTION_TYPE = "election_type";
    private static final String KEY_PARTIES_DATA = "parties_data";
    private static final String KEY_REGISTERED_VOTERS = "reg_voters";
    private static final String KEY_ACCREDITED_VOTERS = "accredited_voters";
    private static final String KEY_TOTAL_VOTES = "total_votes";

    /**
     * Declared DATETIME but always filled with the text produced by getDateTime, so sorting or
     * comparing it as a string follows the "yyyy-MM-dd HH:mm:ss" layout.
     */
    private static final String KEY_CREATED_AT = "created_at";

    /**
     * IF NOT EXISTS lets onCreate run against a database that already has this table without
     * raising an error, which deleteTable relies on.
     */
    private static final String CREATE_TABLE_INCIDENT = "CREATE TABLE IF NOT EXISTS "
            + TABLE_INCIDENT + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_STATE_ID     + " TEXT," + KEY_STATE_NAME     + " TEXT,"
            + KEY_LGA_ID       + " TEXT," + KEY_LGA_NAME       + " TEXT,"
            + KEY_WARD_ID      + " TEXT," + KEY_WARD_NAME      + " TEXT,"
            + KEY_POLLING_UNIT_ID    + " TEXT," + KEY_POLLING_UNIT_NAME    + " TEXT,"
            + KEY_INCIDENT_TYPE_ID   + " TEXT," + KEY_INCIDENT_TYPE_NAME   + " TEXT,"
            + KEY_SUB_INCIDENT_TYPE_ID + " TEXT," + KEY_SUB_INCIDENT_TYPE_NAME + " TEXT,"
            + KEY_MEDIA_TYPE + " INTEGER," + KEY_MEDIA_PATH + " TEXT,"
            + KEY_NOTE + " TEXT," + KEY_IS_ANONYMOUS + " INTEGER,"
            + KEY_IS_READY      + " INTEGER,"
            + KEY_CREATED_AT    + " DATETIME"  + ")";

    /**
     * Shares the location, media_path, note and IsReady columns with the incident table, but has
     * no media_type or IsAnonymous column and adds the election and vote columns.
     */
    private static final String CREATE_TABLE_RESULT = "CREATE TABLE IF NOT EXISTS "
            + TABLE_RESULT + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_ELECTION_TYPE        + " INTEGER,"
            + KEY_STATE_ID             + " TEXT," + KEY_STATE_NAME       + " TEXT,"
            + KEY_LGA_ID               + " TEXT," + KEY_LGA_NAME         + " TEXT,"
            + KEY_WARD_ID              + " TEXT," + KEY_WARD_NAME        + " TEXT,"
            + KEY_POLLING_UNIT_ID      + " TEXT," + KEY_POLLING_UNIT_NAME+ " TEXT,"
            + KEY_PARTIES_DATA         + " TEXT," + KEY_REGISTERED_VOTERS+ " TEXT,"
            + KEY_ACCREDITED_VOTERS    + " TEXT," + KEY_TOTAL_VOTES      + " TEXT,"
            + KEY_MEDIA_PATH           + " TEXT," + KEY_NOTE             + " TEXT,"
            + KEY_IS_READY             + " INTEGER,"
            + KEY_CREATED_AT           + " DATETIME" + ")";

    public DataBaseHelper(Context context) {
        // Version 1 is what SQLiteOpenHelper compares with the stored version; raising it triggers
        // onUpgrade, which drops both tables together with all their rows.
        super(context, "AppDB.sqlite", null, 1);
        mContext = context;
    }

    /**
     * Removes both tables with every row and recreates them empty; with an empty table SQLite
     * hands out ids from 1 again.
     */
    public void dropTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS incident");
        db.execSQL("DROP TABLE IF EXISTS result");

        onCreate(db);
    }

    /**
     * Deletes every row but keeps the table definitions; because of IF NOT EXISTS the onCreate
     * call afterwards finds both tables present and changes nothing.
     */
    public void deleteTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM incident");
        db.execSQL("DELETE FROM result");

        onCreate(db);
    }

    /**
     * Runs once when the database file has no schema yet; both tables are created on the same
     * connection passed in.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.e("onCreate DB", "YES");

        db.execSQL(CREATE_TABLE_INCIDENT);
        db.execSQL(CREATE_TABLE_RESULT);
    }

    /**
     * Any version change discards all stored incidents and results, since both tables are dropped
     * before being recreated from the current schema strings.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.e("onUpgrade DB", "YES");

        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS incident");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS result");

        onCreate(sqLiteDatabase);
    }

    /*
     * Creating an incident
     */
    public long createIncident(CreateIncident createIncident) {
        // The id column is not put, so SQLite assigns the next row id, for example 1 in an empty
        // table; insert returns that id, or -1 when the row could not be written.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_STATE_NAME, createIncident.getState_name());
        values.put(KEY_STATE_ID, createIncident.getState_id());
        values.put(KEY_LGA_NAME, createIncident.getLga_name());
        values.put(KEY_LGA_ID, createIncident.getLga_id());
        values.put(KEY_WARD_NAME, createIncident.getWard_name());
        values.put(KEY_WARD_ID, createIncident.getWard_id());
        values.put(KEY_POLLING_UNIT_NAME, createIncident.getPu_name());
        values.put(KEY_POLLING_UNIT_ID, createIncident.getPolling_unit_id());
        values.put(KEY_INCIDENT_TYPE_ID, createIncident.getInc_type_id());
        values.put(KEY_INCIDENT_TYPE_NAME, createIncident.getInc_type_name());
        values.put(KEY_SUB_INCIDENT_TYPE_ID, createIncident.getSub_inc_type_id());
        values.put(KEY_SUB_INCIDENT_TYPE_NAME, createIncident.getSub_inc_type_name());
        values.put(KEY_MEDIA_TYPE, createIncident.getMedia_type());
        values.put(KEY_MEDIA_PATH, createIncident.getMedia_path());
        values.put(KEY_NOTE, createIncident.getNote());
        values.put(KEY_IS_ANONYMOUS, createIncident.getIsAnnonymous());
        values.put(KEY_IS_READY, createIncident.getIsReady());

        // created_at is set only here and in createResult, from the device clock at insert time.
        values.put(KEY_CREATED_AT, getDateTime());

        // insert row
        return db.insert(TABLE_INCIDENT, null, values);
    }

    /**
     * Same flow as createIncident for the result table: no id is put, created_at is stamped now,
     * and the return value is the new row id or -1.
     */
    public long createResult(CreateResult createResult) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ELECTION_TYPE, createResult.getElection_type());
        values.put(KEY_STATE_NAME, createResult.getState_name());
        values.put(KEY_LGA_NAME, createResult.getLga_name());
        values.put(KEY_WARD_NAME, createResult.getWard_name());
        values.put(KEY_POLLING_UNIT_NAME, createResult.getPolling_unit_name());
        values.put(KEY_STATE_ID, createResult.getState_id());
        values.put(KEY_LGA_ID, createResult.getLga_id());
        values.put(KEY_WARD_ID, createResult.getWard_id());
        values.put(KEY_POLLING_UNIT_ID, createResult.getPolling_unit_id());
        values.put(KEY_PARTIES_DATA, createResult.getParties_data());
        values.put(KEY_REGISTERED_VOTERS, createResult.getReg_voters());
        values.put(KEY_ACCREDITED_VOTERS, createResult.getAcc_voters());
        values.put(KEY_TOTAL_VOTES, createResult.getTotal_votes());
        values.put(KEY_MEDIA_PATH, createResult.getMedia_path());
        values.put(KEY_NOTE, createResult.getNote());
        values.put(KEY_IS_READY, createResult.getIsReady());

        values.put(KEY_CREATED_AT, getDateTime());

        // insert row
        return db.insert(TABLE_RESULT, null, values);
    }

    /*
     * get single incident
     */
    public CreateIncident getIncident(long incident_id) {
        // Looks up one row by id and returns it as a new model object, or null when no row has
        // that id.
        SQLiteDatabase db = this.getReadableDatabase();

        // The id is a long, so concatenation yields plain digits, for example 7 gives "WHERE id =
        // 7".
        String selectQuery = "SELECT  * FROM " + TABLE_INCIDENT + " WHERE " + KEY_ID + " = " + incident_id;

        Log.e(LOG, selectQuery);

        Cursor c = db.rawQuery(selectQuery, null);

        // moveToFirst is false when the query returned no rows; the cursor is closed before
        // returning null, so callers must handle a null result.
        if (c != null && !c.moveToFirst()) {
            c.close();
            return null;
        }

        // Columns are located by name with getColumnIndex, so this mapping keeps working if column
        // order in the table changes, as long as the names match.
        CreateIncident incident = new CreateIncident();
        // The id is read with getInt, so it fits the model only while row ids stay within int
        // range.
        incident.setId(c.getInt(c.getColumnIndex(KEY_ID)));
        incident.setState_name(c.getString(c.getColumnIndex(KEY_STATE_NAME)));
        incident.setState_id(c.getString(c.getColumnIndex(KEY_STATE_ID)));
        incident.setLga_name(c.getString(c.getColumnIndex(KEY_LGA_NAME)));
        incident.setLga_id(c.getString(c.getColumnIndex(KEY_LGA_ID)));
        incident.setWard_name(c.getString(c.getColumnIndex(KEY_WARD_NAME)));
        incident.setWard_id(c.getString(c.getColumnIndex(KEY_WARD_ID)));
        incident.setPu_name(c.getString(c.getColumnIndex(KEY_POLLING_UNIT_NAME)));
        incident.setPolling_unit_id(c.getString(c.getColumnIndex(KEY_POLLING_UNIT_ID)));
        incident.setInc_type_id(c.getString(c.getColumnIndex(KEY_INCIDENT_TYPE_ID)));
        incident.setInc_type_name(c.getString(c.getColumnIndex(KEY_INCIDENT_TYPE_NAME)));
        incident.setSub_inc_type_id(c.getString(c.getColumnIndex(KEY_SUB_INCIDENT_TYPE_ID)));
        incident.setSub_inc_type_name(c.getString(c.getColumnIndex(KEY_SUB_INCIDENT_TYPE_NAME)));
        incident.setMedia_type(c.getInt(c.getColumnIndex(KEY_MEDIA_TYPE)));
        incident.setMedia_path(c.getString(c.getColumnIndex(KEY_MEDIA_PATH)));
        incident.setNote(c.getString(c.getColumnIndex(KEY_NOTE)));
        incident.setIsAnnonymous(c.getInt(c.getColumnIndex(KEY_IS_ANONYMOUS)));
        incident.setIsReady(c.getInt(c.getColumnIndex(KEY_IS_READY)));
        // created_at comes back as the stored text string, not as a parsed date.
        incident.setCreated_at(c.getString(c.getColumnIndex(KEY_CREATED_AT)));
        // The cursor is closed only after every field has been copied, because the getters read
        // from its current row.
        c.close();

        return incident;
    }

    /**
     * Mirrors getIncident for the result table: null when the id is absent, otherwise every result
     * column copied onto a new CreateResult.
     */
    public CreateResult getResult(long result_id) {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT  * FROM " + TABLE_RESULT + " WHERE " + KEY_ID + " = " + result_id;

        Log.e(LOG, selectQuery);

        Cursor c = db.rawQuery(selectQuery, null);

        if (c != null && !c.moveToFirst()) {
            c.close();
            return null;
        }

        CreateResult result = new CreateResult();
        result.setId(c.getInt(c.getColumnIndex(KEY_ID)));

        result.setElection_type(c.getInt(c.getColumnIndex(KEY_ELECTION_TYPE)));
        result.setState_name(c.getString(c.getColumnIndex(KEY_STATE_NAME)));
        result.setLga_name(c.getString(c.getColumnIndex(KEY_LGA_NAME)));
        result.setWard_name(c.getString(c.getColumnIndex(KEY_WARD_NAME)));
        result.setPolling_unit_name(c.getString(c.getColumnIndex(KEY_POLLING_UNIT_NAME)));

        result.setState_id(c.getString(c.getColumnIndex(KEY_STATE_ID)));
        result.setLga_id(c.getString(c.getColumnIndex(KEY_LGA_ID)));
        result.setWard_id(c.getString(c.getColumnIndex(KEY_WARD_ID)));
        result.setPolling_unit_id(c.getString(c.getColumnIndex(KEY_POLLING_UNIT_ID)));

        result.setParties_data(c.getString(c.getColumnIndex(KEY_PARTIES_DATA)));
        result.setReg_voters(c.getString(c.getColumnIndex(KEY_REGISTERED_VOTERS)));
        result.setAcc_voters(c.getString(c.getColumnIndex(KEY_ACCREDITED_VOTERS)));
        result.setTotal_votes(c.getString(c.getColumnIndex(KEY_TOTAL_VOTES)));

        result.setMedia_path(c.getString(c.getColumnIndex(KEY_MEDIA_PATH)));
        result.setNote(c.getString(c.getColumnIndex(KEY_NOTE)));
        result.setIsReady(c.getInt(c.getColumnIndex(KEY_IS_READY)));
        result.setCreated_at(c.getString(c.getColumnIndex(KEY_CREATED_AT)));
        c.close();

        return result;
    }

    /**
     * Reads every incident row with no WHERE or ORDER BY, so the list follows whatever order
     * SQLite returns; an empty table gives an empty list, not null.
     */
    public List<CreateIncident> getAllIncident() {
        List<CreateIncident> createIncidents = new ArrayList<CreateIncident>();
        String selectQuery = "SELECT  * FROM " + TABLE_INCIDENT;

        Log.e(LOG, selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            // The do-while runs only after moveToFirst succeeded, so the first row is read before
            // moveToNext is tried and the loop ends when no rows remain.
            do {
                CreateIncident incident = new CreateIncident();
                incident.setId(c.getInt(c.getColumnIndex(KEY_ID)));
                incident.setState_name(c.getString(c.getColumnIndex(KEY_STATE_NAME)));
                incident.setState_id(c.getString(c.getColumnIndex(KEY_STATE_ID)));
                incident.setLga_name(c.getString(c.getColumnIndex(KEY_LGA_NAME)));
                incident.setLga_id(c.getString(c.getColumnIndex(KEY_LGA_ID)));
                incident.setWard_name(c.getString(c.getColumnIndex(KEY_WARD_NAME)));
                incident.setWard_id(c.getString(c.getColumnIndex(KEY_WARD_ID)));
                incident.setPu_name(c.getString(c.getColumnIndex(KEY_POLLING_UNIT_NAME)));
                incident.setPolling_unit_id(c.getString(c.getColumnIndex(KEY_POLLING_UNIT_ID)));
                incident.setInc_type_id(c.getString(c.getColumnIndex(KEY_INCIDENT_TYPE_ID)));
                incident.setInc_type_name(c.getString(c.getColumnIndex(KEY_INCIDENT_TYPE_NAME)));
                incident.setSub_inc_type_id(c.getString(c.getColumnIndex(KEY_SUB_INCIDENT_TYPE_ID)));
                incident.setSub_inc_type_name(c.getString(c.getColumnIndex(KEY_SUB_INCIDENT_TYPE_NAME)));
                incident.setMedia_type(c.getInt(c.getColumnIndex(KEY_MEDIA_TYPE)));
                incident.setMedia_path(c.getString(c.getColumnIndex(KEY_MEDIA_PATH)));
                incident.setNote(c.getString(c.getColumnIndex(KEY_NOTE)));
                incident.setIsAnnonymous(c.getInt(c.getColumnIndex(KEY_IS_ANONYMOUS)));
                incident.setIsReady(c.getInt(c.getColumnIndex(KEY_IS_READY)));
                incident.setCreated_at(c.getString(c.getColumnIndex(KEY_CREATED_AT)));

                // Each row gets its own CreateIncident instance, so entries in the returned list
                // never share state.
                createIncidents.add(incident);
            } while (c.moveToNext());
        }
        // Closed after the loop whether or not any rows were read.
        c.close();
        return createIncidents;
    }

    /**
     * Same pattern as getAllIncident for the result table: every row, unordered, and an empty list
     * when the table is empty.
     */
    public List<CreateResult> getAllResult() {
        List<CreateResult> createResults = new ArrayList<CreateResult>();
        String selectQuery = "SELECT  * FROM " + TABLE_RESULT;

        Log.e(LOG, selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                CreateResult result = new CreateResult();
                result.setId(c.getInt(c.getColumnIndex(KEY_ID)));

                result.setElection_type(c.getInt(c.getColumnIndex(KEY_ELECTION_TYPE)));
                result.setState_name(c.getString(c.getColumnIndex(KEY_STATE_NAME)));
                result.setLga_name(c.getString(c.getColumnIndex(KEY_LGA_NAME)));
                result.setWard_name(c.getString(c.getColumnIndex(KEY_WARD_NAME)));
                result.setPolling_unit_name(c.getString(c.getColumnIndex(KEY_POLLING_UNIT_NAME)));

                result.setState_id(c.getString(c.getColumnIndex(KEY_STATE_ID)));
                result.setLga_id(c.getString(c.getColumnIndex(KEY_LGA_ID)));
                result.setWard_id(c.getString(c.getColumnIndex(KEY_WARD_ID)));
                result.setPolling_unit_id(c.getString(c.getColumnIndex(KEY_POLLING_UNIT_ID)));

                result.setParties_data(c.getString(c.getColumnIndex(KEY_PARTIES_DATA)));
                result.setReg_voters(c.getString(c.getColumnIndex(KEY_REGISTERED_VOTERS)));
                result.setAcc_voters(c.getString(c.getColumnIndex(KEY_ACCREDITED_VOTERS)));
                result.setTotal_votes(c.getString(c.getColumnIndex(KEY_TOTAL_VOTES)));

                result.setMedia_path(c.getString(c.getColumnIndex(KEY_MEDIA_PATH)));
                result.setNote(c.getString(c.getColumnIndex(KEY_NOTE)));
                result.setIsReady(c.getInt(c.getColumnIndex(KEY_IS_READY)));
                result.setCreated_at(c.getString(c.getColumnIndex(KEY_CREATED_AT)));

                createResults.add(result);
            } while (c.moveToNext());
        }
        c.close();

        return createResults;
    }

    /*
     * Updating an incident
     */
    public int updateIncident(CreateIncident createIncident) {
        // Overwrites every column except id and created_at on the row whose id equals the model's
        // getId; returns how many rows changed, which is 0 when no such row exists.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_STATE_NAME, createIncident.getState_name());
        values.put(KEY_STATE_ID, createIncident.getState_id());
        values.put(KEY_LGA_NAME, createIncident.getLga_name());
        values.put(KEY_LGA_ID, createIncident.getLga_id());
        values.put(KEY_WARD_NAME, createIncident.getWard_name());
        values.put(KEY_WARD_ID, createIncident.getWard_id());
        values.put(KEY_POLLING_UNIT_NAME, createIncident.getPu_name());
        values.put(KEY_POLLING_UNIT_ID, createIncident.getPolling_unit_id());
        values.put(KEY_INCIDENT_TYPE_ID, createIncident.getInc_type_id());
        values.put(KEY_INCIDENT_TYPE_NAME, createIncident.getInc_type_name());
        values.put(KEY_SUB_INCIDENT_TYPE_ID, createIncident.getSub_inc_type_id());
        values.put(KEY_SUB_INCIDENT_TYPE_NAME, createIncident.getSub_inc_type_name());
        values.put(KEY_MEDIA_TYPE, createIncident.getMedia_type());
        values.put(KEY_MEDIA_PATH, createIncident.getMedia_path());
        values.put(KEY_NOTE, createIncident.getNote());
        values.put(KEY_IS_ANONYMOUS, createIncident.getIsAnnonymous());
        values.put(KEY_IS_READY, createIncident.getIsReady());

        // updating row
        return db.update(TABLE_INCIDENT, values, KEY_ID + " = ?", new String[]{String.valueOf(createIncident.getId())});
    }

    /**
     * Same as updateIncident for the result table: all columns except id and created_at are
     * rewritten, and the return value is the count of matched rows.
     */
    public int updateResult(CreateResult createResult) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ELECTION_TYPE, createResult.getElection_type());
        values.put(KEY_STATE_NAME, createResult.getState_name());
        values.put(KEY_LGA_NAME, createResult.getLga_name());
        values.put(KEY_WARD_NAME, createResult.getWard_name());
        values.put(KEY_POLLING_UNIT_NAME, createResult.getPolling_unit_name());
        values.put(KEY_STATE_ID, createResult.getState_id());
        values.put(KEY_LGA_ID, createResult.getLga_id());
        values.put(KEY_WARD_ID, createResult.getWard_id());
        values.put(KEY_POLLING_UNIT_ID, createResult.getPolling_unit_id());
        values.put(KEY_PARTIES_DATA, createResult.getParties_data());
        values.put(KEY_REGISTERED_VOTERS, createResult.getReg_voters());
        values.put(KEY_ACCREDITED_VOTERS, createResult.getAcc_voters());
        values.put(KEY_TOTAL_VOTES, createResult.getTotal_votes());
        values.put(KEY_MEDIA_PATH, createResult.getMedia_path());
        values.put(KEY_NOTE, createResult.getNote());
        values.put(KEY_IS_READY, createResult.getIsReady());

        // updating row
        return db.update(TABLE_RESULT, values, KEY_ID + " = ?", new String[]{String.valueOf(createResult.getId())});
    }

    /*
     * Deleting an incident
     */
    public void deleteIncident(long incidentId) {
        // Removes the row with this id; a missing id deletes nothing, and the count returned by
        // delete is not passed back.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_INCIDENT, KEY_ID + " = ?", new String[]{String.valueOf(incidentId)});
    }

    /**
     * Result-table counterpart of deleteIncident, with the same silent outcome for an unknown id.
     */
    public void deleteResult(long resultId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_RESULT, KEY_ID + " = ?", new String[]{String.valueOf(resultId)});
    }

    /**
     * Closes the helper's connection; a later call to any method here gets a connection again
     * through getWritableDatabase or getReadableDatabase.
     */
    public void closeDB() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }

    /**
     * get datetime
     */
    private String getDateTime() {
        // Builds a new formatter on each call, so no formatter instance is shared between threads;
        // the pattern gives local time in 24-hour form with seconds.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }
}
