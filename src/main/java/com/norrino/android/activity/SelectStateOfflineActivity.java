/*
 * Shows a searchable list of places to pick from: states, LGAs, wards or polling units, chosen by
 * which intent extra is present. onCreate asks SelectStatePresenter for the list. The presenter
 * calls back showLoader/hideLoader and one of allStates, allLGAs, allWards or allPolls. Each
 * callback stores the entries in stateList and installs a fresh StateAdapter. Typing in the search
 * box rebuilds the adapter from a filtered copy of stateList. Tapping a row returns its id and
 * name to the caller with RESULT_OK and finishes the screen.
 */
package com.norrino.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.norrino.android.util.SimpleDividerItemDecoration;
import com.norrino.android.view.SelectStateView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectStateOfflineActivity extends AppCompatActivity implements View.OnClickListener, SelectStateView, StateAdapter.StateAdapterInterface {

    /**
     * Loader dialog is created lazily by showLoader and reused for every later show and hide.
     */
    private Activity mActivity;
    private AppSession appSession;
    private Dialog mDialog;
    private SelectStatePresenter mPresenter;

    private TextView tv_title;
    private RelativeLayout rl_back;

    private TextView tv_no_data;
    private EditText et_search;
    private RecyclerView rv;

    private StateAdapter mAdapter;
    /**
     * Full list for the current level; it stays null until the first presenter callback arrives.
     */
    private List<State> stateList;

    /**
     * Selects which session JSON allStates compares against: 1 reads the presidential key, 2 the
     * governorship key, and 0 or any other value compares against nothing.
     */
    private int electionType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_state);
        mActivity = this;
        mPresenter = new SelectStatePresenter(this, mActivity);
        appSession = AppSession.getMySession(mActivity);
        initViews();

        Bundle bundle = getIntent().getExtras();
        // With no extras the screen lists states. Otherwise the keys are tested in the order
        // electionType, stateId, lgaId, wardId, and the first one present wins, so a bundle
        // holding both stateId and lgaId loads LGAs. A bundle with none of these keys loads
        // nothing and leaves the title as the layout sets it.
        if (bundle == null) {
            tv_title.setText("Select State");
            mPresenter.getStates();
        } else {
            if (bundle.containsKey("electionType")) {
                electionType = bundle.getInt("electionType");
                tv_title.setText("Select State");
                mPresenter.getStates();
            } else if (bundle.containsKey("stateId")) {
                // The extra is read through toString, so an int extra of 12 is passed on as "12".
                String stateId = bundle.get("stateId").toString();
                tv_title.setText("Select LGA");
                mPresenter.getLGAs(stateId);
            } else if (bundle.containsKey("lgaId")) {
                String lgaId = bundle.get("lgaId").toString();
                tv_title.setText("Select Ward");
                mPresenter.getWards(lgaId);
            } else if (bundle.containsKey("wardId")) {
                String wardId = bundle.get("wardId").toString();
                tv_title.setText("Select Polling Unit");
                mPresenter.getPolls(wardId);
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

        LinearLayoutManager mLayoutManager =
                new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false);
        rv.setLayoutManager(mLayoutManager);
        rv.setNestedScrollingEnabled(false);
        rv.addItemDecoration(new SimpleDividerItemDecoration(this));

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing before any list has arrived does nothing, because stateList is still
                // null.
                if (stateList != null) {
                    // Query and names are both lowercased and trimmed, so "  Ka" becomes "ka" and
                    // matches "Kano" and "Kaduna". An empty query matches every entry, because
                    // contains("") is true.
                    String charText = s.toString().toLowerCase().trim();
                    List<State> filteredList = new ArrayList<>();
                    for (int i = 0; i < stateList.size(); i++) {
                        if (stateList.get(i).getName().toLowerCase().trim().contains(charText)) {
                            filteredList.add(stateList.get(i));
                        }
                    }

                    // The filter builds a new list and leaves stateList unchanged, so deleting
                    // characters brings back entries hidden by earlier keystrokes.
                    mAdapter = new StateAdapter(SelectStateOfflineActivity.this, filteredList,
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
        switch (v.getId()) {
            case R.id.toolbar_two_rl_back:
                AppConstants.hideKeyboard(mActivity);
                finish();
                break;
        }
    }

    @Override
    public void showLoader() {
        // A dialog is never shown on an activity that is finishing or destroyed. The existing
        // dialog is reused instead of creating a second one.
        if ((!mActivity.isDestroyed()) && (!mActivity.isFinishing())) {
            if (mDialog == null) {
                mDialog = AppAlertDialogs.showDialog(mActivity, false);
                mDialog.show();
            } else if (!mDialog.isShowing()) {
                mDialog.show();
            }
        }
    }

    @Override
    public void hideLoader() {
        if ((!mActivity.isDestroyed()) && (!mActivity.isFinishing())) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }

    @Override
    public void allStates(List<State> list) {
        // The presenter's list is copied into a new ArrayList, so the filtering below does not
        // change the caller's list.
        stateList = new ArrayList<>(list);

        List<State> finalStateList = new ArrayList<>();
        List<State> compareStateList = new ArrayList<>();

        // The "[]" default leaves compareStateList empty for electionType 0, so every state is
        // kept.
        String json = "[]";
        if (electionType == 1) {
            json = appSession.getKeyPresidentialState();
        } else if (electionType == 2) {
            json = appSession.getKeyGovernorshipState();
        }

        JSONArray jsonArray;
        // If the JSON fails to parse, the exception is logged. compareStateList then keeps only
        // the entries read before the failure, and the state list still gets built.
        try {
            jsonArray = new JSONArray(json);
            Gson gson = new Gson();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Each array element is mapped to a State with Gson; only its name is used in the
                // comparison below.
                State mState = gson.fromJson(jsonObject.toString(), State.class);
                compareStateList.add(mState);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Keep only the states not already listed for this election type
        for (int i = 0; i < stateList.size(); i++) {
            boolean isPresent = false;
            for (int j = 0; j < compareStateList.size(); j++) {
                // The match is an exact, case-sensitive name comparison, not an id match. If the
                // session array holds "Lagos", the state "Lagos" is dropped, but "lagos" would not
                // be.
                if (stateList.get(i).getName().equals(compareStateList.get(j).getName())) {
                    isPresent = true;
                    break;
                }
            }
            if (!isPresent) {
                finalStateList.add(stateList.get(i));
            }
        }

        // stateList is replaced by the reduced list, so searching only ever shows states that
        // survived the exclusion.
        stateList = new ArrayList<>(finalStateList);

        mAdapter = new StateAdapter(this, stateList, R.layout.rowitem_state, mActivity);
        rv.setAdapter(mAdapter);
    }

    @Override
    public void allLGAs(List<State> list) {
        // LGAs, wards and polls are shown as received, with no session-based exclusion.
        stateList = new ArrayList<>(list);

        mAdapter = new StateAdapter(this, stateList, R.layout.rowitem_state, mActivity);
        rv.setAdapter(mAdapter);
    }

    @Override
    public void allWards(List<State> list) {
        stateList = new ArrayList<>(list);

        mAdapter = new StateAdapter(this, stateList, R.layout.rowitem_state, mActivity);
        rv.setAdapter(mAdapter);
    }

    @Override
    public void allPolls(List<State> list) {
        stateList = new ArrayList<>(list);

        mAdapter = new StateAdapter(this, stateList, R.layout.rowitem_state, mActivity);
        rv.setAdapter(mAdapter);
    }

    @Override
    public void onAdapterClick(String id, String name) {
        AppConstants.hideKeyboard(mActivity);
        Intent mIntent = new Intent();
        // Id and name are trimmed before returning. The caller reads them from the "id" and "name"
        // extras of the result intent.
        mIntent.putExtra("id", id.trim());
        mIntent.putExtra("name", name.trim());
        setResult(RESULT_OK, mIntent);
        finish();
    }

    /**
     * Raw response callbacks from SelectStateView do nothing here; lists reach this screen through
     * the all* methods.
     */
    @Override
    public void stateResponse(int responseCode, String responseBody) {
    }

    @Override
    public void lgaResponse(int responseCode, String responseBody) {
    }

    @Override
    public void wardResponse(int responseCode, String responseBody) {
    }

    @Override
    public void pollingUnitResponse(int responseCode, String responseBody) {
    }

    @Override
    public void incidentTypeResponse(int responseCode, String responseBody) {
    }
}
