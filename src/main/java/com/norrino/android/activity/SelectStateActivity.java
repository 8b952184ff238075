/*
 * Shows one level of a location or event-type choice list fetched from a server, and returns the
 * row the user picks to the screen that launched it. onCreate reads the launching intent's extras
 * to decide which list to ask the presenter for: states when there are no extras or an election
 * type is given, otherwise LGAs, wards, polling units or incident types. Through the
 * SelectStateView callbacks, the presenter drives the loader dialog and hands back a response.
 * Each response is parsed into State items held in stateList and bound to a new StateAdapter. A
 * search box filters stateList by name, and tapping a row finishes the activity with RESULT_OK,
 * the item's id and its name.
 */
package com.norrino.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrino.android.R;
import com.norrino.android.adapter.StateAdapter;
import com.norrino.android.model.State;
import com.norrino.android.presenter.SelectStatePresenter;
import com.norrino.android.util.AppAlertDialogs;
import com.norrino.android.util.AppConstants;
import com.norrino.android.util.AppSession;
import com.norrino.android.util.InternetDetect;
import com.norrino.android.util.SimpleDividerItemDecoration;
import com.norrino.android.view.SelectStateView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectStateActivity extends AppCompatActivity implements View.OnClickListener, SelectStateView, StateAdapter.StateAdapterInterface {

    private Activity mActivity;
    private AppSession appSession;
    private TextView tv_title, tv_no_data;
    private RelativeLayout rl_back;
    /**
     * Built on the first showLoader call and reused after that, so repeated loads never stack
     * several dialogs.
     */
    private Dialog mDialog;
    private RecyclerView rv;
    private SelectStatePresenter mPresenter;
    private StateAdapter mAdapter;
    /**
     * Full, unfiltered list for the level on screen. The search filter only reads it, so clearing
     * the query brings every row back. It stays null until a response or one of the all* callbacks
     * fills it, and while it is null the search box does nothing.
     */
    private List<State> stateList;
    private EditText et_search;
    /**
     * Stays 0 unless the caller passes one. 1 or 2 picks which stored list of assigned states
     * stateResponse hides, and any other value hides none.
     */
    private int electionType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_state);
        mActivity = this;
        mPresenter = new SelectStatePresenter(this, mActivity);
        appSession = AppSession.getMySession(mActivity);
        // Views must be bound before the branches below, because every branch writes to tv_title.
        initViews();

        // Keys are tested in this order and the first match wins, so a bundle holding both stateId
        // and lgaId loads LGAs. A non-null bundle with none of these keys makes no request and
        // leaves the list empty.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null)
        {
            tv_title.setText("Select State");
            // With no connection, only the internet dialog appears and no request is sent. The
            // same check guards every branch.
            if (InternetDetect.isConnected(mActivity)) {
                mPresenter.getStates(appSession.getKeyBearerToken());
            } else {
                AppAlertDialogs.showInternetDialog(mActivity);
            }
        }
        else if(bundle.containsKey("electionType"))
        {
            electionType = bundle.getInt("electionType");
            tv_title.setText("Select State");
            if (InternetDetect.isConnected(mActivity)) {
                mPresenter.getStates(appSession.getKeyBearerToken());
            } else {
                AppAlertDialogs.showInternetDialog(mActivity);
            }
        }
        else if (bundle.containsKey("stateId")) {
            // toString() turns an extra of any type into the id string the presenter takes, so an
            // int extra 12 becomes "12".
            String stateId = bundle.get("stateId").toString();
            tv_title.setText("Select LGA");
            if (InternetDetect.isConnected(mActivity)) {
                mPresenter.getLgas(appSession.getKeyBearerToken(), stateId);
            } else {
                AppAlertDialogs.showInternetDialog(mActivity);
            }
        } else if (bundle.containsKey("lgaId")) {
            String lgaId = bundle.get("lgaId").toString();
            tv_title.setText("Select Ward");
            if (InternetDetect.isConnected(mActivity)) {
                mPresenter.getWards(appSession.getKeyBearerToken(), lgaId);
            } else {
                AppAlertDialogs.showInternetDialog(mActivity);
            }
        } else if (bundle.containsKey("wardId")) {
            String wardId = bundle.get("wardId").toString();
            tv_title.setText("Select Polling Unit");
            if (InternetDetect.isConnected(mActivity)) {
                mPresenter.getPollingUnits(appSession.getKeyBearerToken(), wardId);
            } else {
                AppAlertDialogs.showInternetDialog(mActivity);
            }
        }
        else if (bundle.containsKey("incidentTypeId")) {
            tv_title.setText("Select Event Type");
            if (InternetDetect.isConnected(mActivity)) {
                mPresenter.getIncidentType(appSession.getKeyBearerToken());
            } else {
                AppAlertDialogs.showInternetDialog(mActivity);
            }
        }
    }

    private void initViews() {
        tv_title = findViewById(R.id.toolbar_two_tv_title);
        rl_back = findViewById(R.id.toolbar_two_rl_back);
        tv_no_data = findViewById(R.id.act_select_state_tv_no_data);
        et_search = findViewById(R.id.act_select_state_et_search);

        rl_back.setOnClickListener(this);

        rv = findViewById(R.id.act_select_state_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity,
                RecyclerView.VERTICAL, false);
        rv.setLayoutManager(linearLayoutManager);
        rv.setNestedScrollingEnabled(false);
        rv.addItemDecoration(new SimpleDividerItemDecoration(this));

        // Filtering happens on each keystroke in onTextChanged; the other two callbacks are left
        // empty.
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (stateList != null) {
                    // The query is lower-cased and trimmed, then matched as a substring of each
                    // lower-cased name. For example, " La" becomes "la" and keeps "Lagos" and
                    // "Plateau". An empty query matches every name, because contains("") is true.
                    String str = s.toString().toLowerCase().trim();
                    List<State> tempList = new ArrayList<>();
                    for (int i = 0; i < stateList.size(); i++) {
                        if (stateList.get(i).getName().toLowerCase().trim().contains(str)) {
                            tempList.add(stateList.get(i));
                        }
                    }
                    // A new adapter is built over the filtered copy instead of changing stateList.
                    // Rows tapped in a filtered list still reach onAdapterClick through the same
                    // callback.
                    mAdapter = new StateAdapter(SelectStateActivity.this, tempList,
                            R.layout.rowitem_state, mActivity);
                    rv.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the toolbar back area is registered with this listener; any other id falls through
        // to default.
        switch (v.getId()) {
            case R.id.toolbar_two_rl_back:
                AppConstants.hideKeyboard(mActivity);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void showLoader() {
        // The dialog is skipped once the activity is finishing or destroyed, because its window
        // can no longer host one.
        if (!mActivity.isDestroyed() && !mActivity.isFinishing()) {
            if (mDialog == null) {
                mDialog = AppAlertDialogs.showDialog(mActivity, false);
                mDialog.show();
            } else {
                // A dialog that is already showing is left alone, so calling showLoader twice is
                // harmless.
                if (!mDialog.isShowing()) {
                    mDialog.show();
                }
            }
        }
    }

    @Override
    public void hideLoader() {
        // Does nothing if showLoader never ran, because mDialog is still null.
        if (!mActivity.isDestroyed() && !mActivity.isFinishing()) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }

    @Override
    public void stateResponse(int responseCode, String responseBody) {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + responseBody);
        try {
            // Only a 200 response is parsed. The body must be a JSON array of objects, each with
            // "_id" and "name". A missing key throws a JSONException that is only logged at the
            // end: the adapter is not replaced, though stateList may already hold the items parsed
            // before the failure.
            if (responseCode == 200) {
                JSONArray jsonArray = new JSONArray(responseBody);
                if (jsonArray.length() > 0) {
                    stateList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        State s = new State();
                        s.set_id(jsonObject.get("_id").toString());
                        s.setName(jsonObject.get("name").toString());
                        stateList.add(s);
                    }

                    List<State> states = new ArrayList<>();
                    // "[]" is the default, so for an electionType other than 1 or 2 the stored
                    // list is empty and every fetched state is kept.
                    String state = "[]";
                    List<State> stateAssigned = new ArrayList<>();
                    if(electionType == 1)
                    {
                        // The session value is expected to be a JSON array of State objects, which
                        // Gson maps one at a time below.
                        state = appSession.getKeyPresidentialState();
                    }
                    else if(electionType == 2){
                        state = appSession.getKeyGovernorshipState();
                    }

                    try {
                        JSONArray jsonArray1 = new JSONArray(state);
                        Gson gson = new Gson();
                        for (int k = 0; k < jsonArray1.length(); k++) {
                            State stateModel = gson.fromJson(jsonArray1.getJSONObject(k).toString(), State.class);
                            stateAssigned.add(stateModel);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Leave out states already stored for the current election type
                    for (int i = 0; i < stateList.size(); i++) {
                        boolean isAssigned = false;
                        for (int j = 0; j < stateAssigned.size(); j++) {
                            // States are matched by exact, case-sensitive name, not by id. For
                            // example, fetched [Lagos, Kano, Oyo] with stored [{"name":"Kano"}]
                            // leaves Lagos and Oyo.
                            if (stateList.get(i).getName().equals(stateAssigned.get(j).getName())) {
                                isAssigned = true;
                                break;
                            }
                        }
                        if (!isAssigned) {
                            states.add(stateList.get(i));
                        }
                    }


                    // If every state is excluded, the adapter is set with an empty list and
                    // tv_no_data keeps its current visibility.
                    stateList = new ArrayList<>(states);
                    mAdapter = new StateAdapter(this, stateList, R.layout.rowitem_state, mActivity);
                    rv.setAdapter(mAdapter);
                } else {
                    // An empty array leaves stateList and the adapter as they were, which on a
                    // first load means no rows.
                    tv_no_data.setVisibility(View.VISIBLE);
                }
            } else if (responseCode == 401) {
                tv_no_data.setVisibility(View.VISIBLE);
            } else if (responseCode == 406) {
                tv_no_data.setVisibility(View.VISIBLE);
            } else if (responseCode == 500) {
                AppAlertDialogs.showServerErrorDialog(mActivity);
                tv_no_data.setVisibility(View.VISIBLE);
            } else {
                AppAlertDialogs.showTimeOutDialog(mActivity);
                tv_no_data.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            Log.e("JsonException", e.getMessage());
            e.printStackTrace();
        }

    }

    @Override
    public void lgaResponse(int responseCode, String responseBody) {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + responseBody);
        try {
            // Parsed the same way as states, but nothing is excluded; every LGA in the array is
            // shown.
            if (responseCode == 200) {
                JSONArray jsonArray = new JSONArray(responseBody);
                if (jsonArray.length() > 0) {
                    stateList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        State s = new State();
                        s.set_id(jsonObject.get("_id").toString());
                        s.setName(jsonObject.get("name").toString());
                        stateList.add(s);
                    }
                    mAdapter = new StateAdapter(this, stateList, R.layout.rowitem_state, mActivity);
                    rv.setAdapter(mAdapter);
                } else {
                    tv_no_data.setVisibility(View.VISIBLE);
                }
            } else if (responseCode == 401) {
                tv_no_data.setVisibility(View.VISIBLE);
            } else if (responseCode == 406) {
                tv_no_data.setVisibility(View.VISIBLE);
            } else if (responseCode == 500) {
                AppAlertDialogs.showServerErrorDialog(mActivity);
                tv_no_data.setVisibility(View.VISIBLE);
            } else {
                AppAlertDialogs.showTimeOutDialog(mActivity);
                tv_no_data.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            Log.e("JsonException", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void wardResponse(int responseCode, String responseBody) {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + responseBody);
        try {
            // Same parsing as lgaResponse: an array of objects with "_id" and "name", all shown.
            if (responseCode == 200) {
                JSONArray jsonArray = new JSONArray(responseBody);
                if (jsonArray.length() > 0) {
                    stateList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        State s = new State();
                        s.set_id(jsonObject.get("_id").toString());
                        s.setName(jsonObject.get("name").toString());
                        stateList.add(s);
                    }
                    mAdapter = new StateAdapter(this, stateList, R.layout.rowitem_state, mActivity);
                    rv.setAdapter(mAdapter);
                } else {
                    tv_no_data.setVisibility(View.VISIBLE);
                }
            } else if (responseCode == 401) {
                tv_no_data.setVisibility(View.VISIBLE);
            } else if (responseCode == 406) {
                tv_no_data.setVisibility(View.VISIBLE);
            } else if (responseCode == 500) {
                AppAlertDialogs.showServerErrorDialog(mActivity);
                tv_no_data.setVisibility(View.VISIBLE);
            } else {
                AppAlertDialogs.showTimeOutDialog(mActivity);
                tv_no_data.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            Log.e("JsonException", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void pollingUnitResponse(int responseCode, String responseBody) {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + responseBody);
        try {
            if (responseCode == 200) {
                // Unlike the other responses, the body here is a JSON object, and the items sit in
                // its "docs" array. A body without "docs" throws a JSONException, which is logged.
                JSONObject jsonObject1 = new JSONObject(responseBody);
                JSONArray jsonArray = jsonObject1.getJSONArray("docs");
                if (jsonArray.length() > 0) {
                    stateList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        State s = new State();
                        s.set_id(jsonObject.get("_id").toString());
                        s.setName(jsonObject.get("name").toString());
                        stateList.add(s);
                    }
                    mAdapter = new StateAdapter(this, stateList, R.layout.rowitem_state, mActivity);
                    rv.setAdapter(mAdapter);
                } else {
                    tv_no_data.setVisibility(View.VISIBLE);
                }
            } else if (responseCode == 401) {
                tv_no_data.setVisibility(View.VISIBLE);
            } else if (responseCode == 406) {
                tv_no_data.setVisibility(View.VISIBLE);
            } else if (responseCode == 500) {
                AppAlertDialogs.showServerErrorDialog(mActivity);
                tv_no_data.setVisibility(View.VISIBLE);
            } else {
                AppAlertDialogs.showTimeOutDialog(mActivity);
                tv_no_data.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            Log.e("JsonException", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void incidentTypeResponse(int responseCode, String responseBody) {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + responseBody);
        try {
            if (responseCode == 200) {
                // Incident types come back as a plain array, parsed like states but without any
                // exclusion.
                JSONArray jsonArray = new JSONArray(responseBody);
                if (jsonArray.length() > 0) {
                    stateList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        State s = new State();
                        s.set_id(jsonObject.get("_id").toString());
                        s.setName(jsonObject.get("name").toString());
                        stateList.add(s);
                    }
                    mAdapter = new StateAdapter(this, stateList, R.layout.rowitem_state, mActivity);
                    rv.setAdapter(mAdapter);
                } else {
                    tv_no_data.setVisibility(View.VISIBLE);
                }
            } else if (responseCode != 401 && responseCode != 406) {
                if (responseCode == 500) {
                    AppAlertDialogs.showServerErrorDialog(mActivity);
                    tv_no_data.setVisibility(View.VISIBLE);
                } else {
                    AppAlertDialogs.showTimeOutDialog(mActivity);
                    tv_no_data.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            Log.e("JsonException", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void allStates(List<State> stateList) {
        // The incoming list is copied into a new ArrayList, so filtering works on the activity's
        // own list and not on the caller's. No election-type exclusion is applied on this path.
        SelectStateActivity.this.stateList = new ArrayList<>(stateList);
        mAdapter = new StateAdapter(this, SelectStateActivity.this.stateList, R.layout.rowitem_state, mActivity);
        rv.setAdapter(mAdapter);
    }

    @Override
    public void allLGAs(List<State> stateList) {
        // Same as allStates: the copied list becomes the filter source and the adapter data.
        SelectStateActivity.this.stateList = new ArrayList<>(stateList);
        mAdapter = new StateAdapter(this, SelectStateActivity.this.stateList, R.layout.rowitem_state, mActivity);
        rv.setAdapter(mAdapter);
    }

    @Override
    public void allWards(List<State> stateList) {
        // Same copy-and-bind step for wards.
        SelectStateActivity.this.stateList = new ArrayList<>(stateList);
        mAdapter = new StateAdapter(this, SelectStateActivity.this.stateList, R.layout.rowitem_state, mActivity);
        rv.setAdapter(mAdapter);
    }

    @Override
    public void allPolls(List<State> stateList) {
        // Same copy-and-bind step for polling units.
        SelectStateActivity.this.stateList = new ArrayList<>(stateList);
        mAdapter = new StateAdapter(this, SelectStateActivity.this.stateList, R.layout.rowitem_state, mActivity);
        rv.setAdapter(mAdapter);
    }

    @Override
    public void onAdapterClick(String id, String name)
    {
        // The keyboard is hidden before finishing so it does not stay open over the caller's
        // screen.
        AppConstants.hideKeyboard(mActivity);
        Intent intent = new Intent();
        // The id and name are trimmed before being returned under the keys "id" and "name", so "
        // 12 " comes back as "12".
        intent.putExtra("id", id.trim());
        intent.putExtra("name", name.trim());
        setResult(RESULT_OK,intent);
        finish();
    }
}
