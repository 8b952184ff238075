/*
 * Shows how one chosen party did in a presidential or governorship election. On creation it
 * fetches one page of up to 100 parties into two parallel lists, ids and display names. Tapping
 * the party row opens a single-choice dialog over the names, and the chosen index picks the id for
 * the results request. The presenter answers through getPartiesResponse and
 * getPartyResultResponse. showPartyResult then turns the answer into summary text and one row per
 * state or LGA. Each request needs a connection; without one the internet dialog is shown instead.
 */
package com.norrino.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrino.android.R;
import com.norrino.android.adapter.ResultAdapter;
import com.norrino.android.model.PartyData;
import com.norrino.android.model.PartyResult;
import com.norrino.android.presenter.PartyResultPresenter;
import com.norrino.android.util.AppAlertDialogs;
import com.norrino.android.util.AppConstants;
import com.norrino.android.util.AppSession;
import com.norrino.android.util.InternetDetect;
import com.norrino.android.util.SimpleDividerItemDecoration;
import com.norrino.android.view.PartyResultView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartyResultActivity extends AppCompatActivity implements View.OnClickListener, PartyResultView {

    private Activity mActivity;
    private AppSession appSession;
    private Dialog mDialog;
    private PartyResultPresenter mPresenter;

    /**
     * Defaults to 1. Only 2 selects governorship; any other value is treated as presidential, in
     * both the title and the request.
     */
    private int electionType = 1;
    /**
     * Used only for governorship. An empty string means no state was given, and it blocks the
     * request.
     */
    private String stateId = "";

    /**
     * partyIds and partyNames are filled in step, so index i in both lists refers to the same
     * party.
     */
    private List<String> partyIds = new ArrayList<>();
    private List<String> partyNames = new ArrayList<>();
    /**
     * Stays -1 until a choice is confirmed. Until then the dialog preselects the first entry.
     */
    private int selectedParty = -1;

    private TextView tv_title, tv_party, tv_leading, tv_votes, tv_no_data;
    private RelativeLayout rl_back;
    private LinearLayout ll_party, ll;
    private RecyclerView rv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_party_result);
        mActivity = this;
        appSession = AppSession.getMySession(mActivity);
        mPresenter = new PartyResultPresenter(this, mActivity);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            electionType = extras.getInt("electionType", 1);
            stateId = extras.getString("stateId", "");
            if (stateId == null) {
                stateId = "";
            }
        }

        initViews();

        if (InternetDetect.isConnected(mActivity)) {
            // Sends an empty filter with limit 100 and page 1, so only the first 100 parties the
            // server returns can be chosen.
            Map<String, String> map = new HashMap<>();
            Map<String, Integer> paging = new HashMap<>();
            paging.put("limit", 100);
            paging.put("page", 1);
            mPresenter.getParties(appSession.getKeyBearerToken(), map, paging);
        } else {
            AppAlertDialogs.showInternetDialog(mActivity);
        }
    }

    private void initViews() {
        tv_title = findViewById(R.id.toolbar_two_tv_title);
        rl_back = findViewById(R.id.toolbar_two_rl_back);
        if (electionType == 2) {
            tv_title.setText("Party Results - Governorship");
        } else {
            tv_title.setText("Party Results - Presidential");
        }
        rl_back.setOnClickListener(this);

        ll_party = findViewById(R.id.act_party_result_ll_party);
        tv_party = findViewById(R.id.act_party_result_tv_party);
        ll = findViewById(R.id.act_party_result_ll);
        tv_leading = findViewById(R.id.act_party_result_tv_leading);
        tv_votes = findViewById(R.id.act_party_result_tv_votes);
        tv_no_data = findViewById(R.id.act_party_result_tv_no_data);
        rv = findViewById(R.id.act_party_result_rv);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false);
        rv.setLayoutManager(layoutManager);
        rv.addItemDecoration(new SimpleDividerItemDecoration(mActivity));

        ll_party.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_two_rl_back:
                finish();
                break;

            case R.id.act_party_result_ll_party:
                // Covers both the case where the party answer has not arrived yet and the case
                // where it came back empty.
                if (partyNames.isEmpty()) {
                    Toast.makeText(mActivity, "Party list not found", Toast.LENGTH_SHORT).show();
                    break;
                }
                final String[] names = partyNames.toArray(new String[0]);
                // No item listener is set, so tapping a name only moves the check mark; the choice
                // is read when Ok is pressed.
                new AlertDialog.Builder(mActivity)
                        .setSingleChoiceItems(names, selectedParty < 0 ? 0 : selectedParty, null)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // Example: names "A - Alpha" and "B - Beta". Checking the second
                                // gives selectedParty 1, shows "B - Beta", and requests
                                // partyIds.get(1).
                                selectedParty = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                                tv_party.setText(names[selectedParty]);
                                loadPartyResult();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;
        }
    }

    private void loadPartyResult() {
        if (!InternetDetect.isConnected(mActivity)) {
            AppAlertDialogs.showInternetDialog(mActivity);
            return;
        }
        String partyId = partyIds.get(selectedParty);
        if (electionType == 2) {
            // the state that the results screen shows
            if (stateId.equals("")) {
                Toast.makeText(mActivity, "Please select a state first", Toast.LENGTH_SHORT).show();
                return;
            }
            // Governorship needs the token, the state and the party id; presidential needs only
            // the token and the party id.
            mPresenter.getPartyResultsGovernor(appSession.getKeyBearerToken(), stateId, partyId);
        } else {
            mPresenter.getPartyResultsPresidential(appSession.getKeyBearerToken(), partyId);
        }
    }

    @Override
    public void showLoader() {
        if (!mActivity.isDestroyed() && !mActivity.isFinishing()) {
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
        if (!mActivity.isDestroyed() && !mActivity.isFinishing()) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }

    @Override
    public void getPartiesResponse(int responseCode, String responseBody) {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + responseBody);

        if (responseCode == 200) {
            try {
                // Expects an object with a "docs" array of parties. Both lists are cleared first,
                // so a reload replaces the entries instead of appending.
                JSONArray jsonArray = new JSONObject(responseBody).getJSONArray("docs");
                partyIds.clear();
                partyNames.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject party = jsonArray.getJSONObject(i);
                    partyIds.add(party.get("_id").toString());
                    // Example: short_name "A" and full_name "Alpha" give "A - Alpha".
                    partyNames.add(party.get("short_name").toString() + " - " + party.get("full_name").toString());
                }
                // Only shows the no-data text; it is not hidden here, and showPartyResult sets it
                // again later.
                if (partyNames.isEmpty()) {
                    tv_no_data.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("JSONException", e.getMessage());
            }
        } else if (responseCode == 401 || responseCode == 406) {
            // unauthorized responses are not handled here
        } else if (responseCode == 500) {
            AppAlertDialogs.showServerErrorDialog(mActivity);
        } else {
            AppAlertDialogs.showTimeOutDialog(mActivity);
        }
    }

    @Override
    public void getPartyResultResponse(int responseCode, String responseBody) {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + responseBody);

        if (responseCode == 200) {
            try {
                // The body is parsed as JSON first, so malformed text ends in the catch before
                // Gson maps it to PartyResult.
                JSONObject jsonObject = new JSONObject(responseBody);
                PartyResult partyResult = new Gson().fromJson(jsonObject.toString(), PartyResult.class);
                showPartyResult(partyResult);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("JSONException", e.getMessage());
            }
        } else if (responseCode == 400 || responseCode == 404) {
            try {
                // For 400 and 404 the server's "message" field is shown; if that field is missing,
                // nothing is shown.
                Toast.makeText(mActivity, new JSONObject(responseBody).get("message").toString(), Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (responseCode == 401 || responseCode == 406) {
            // unauthorized responses are not handled here
        } else if (responseCode == 500) {
            AppAlertDialogs.showServerErrorDialog(mActivity);
        } else {
            AppAlertDialogs.showTimeOutDialog(mActivity);
        }
    }

    // Shows the party's figures and its result in each state (presidential) or each LGA (governorship)
    private void showPartyResult(PartyResult partyResult) {
        // One Gson instance is reused for every row.
        Gson gson = new Gson();
        List<PartyData> rows = new ArrayList<>();

        if (electionType == 2) {
            // Governorship figures come straight from the server's totals and percentage.
            tv_leading.setText("Leading in " + partyResult.getLeadingIn() + " of " + partyResult.getTotalLga() + " LGAs");
            tv_votes.setText("Votes in state: " + partyResult.getTotalPartyVoteAtState() + " of "
                    + partyResult.getTotalVoteFallsAtState() + " ("
                    + AppConstants.df2.format(partyResult.getStateWinningPercent()) + "%)");
            if (partyResult.getLgaResult() != null) {
                for (PartyResult.LGAResult lgaResult : partyResult.getLgaResult()) {
                    rows.add(toRow(gson, lgaResult.getLga(), lgaResult.getLgaVote(), lgaResult.getTotalVote(), lgaResult.getResult()));
                }
            }
        } else {
            // Presidential totals are summed from the state rows. Example: states with 300 of 1000
            // and 200 of 800 give "Votes: 500 of 1800". The sums are kept as long.
            long partyVotes = 0, totalVotes = 0;
            if (partyResult.getStateResult() != null) {
                for (PartyResult.StateResult stateResult : partyResult.getStateResult()) {
                    partyVotes += stateResult.getStateVote();
                    totalVotes += stateResult.getTotalVote();
                    rows.add(toRow(gson, stateResult.getState(), stateResult.getStateVote(), stateResult.getTotalVote(), stateResult.getResultPercent()));
                }
            }
            tv_leading.setText("Leading in " + partyResult.getLeadingIn() + " of " + partyResult.getTotalState() + " states");
            tv_votes.setText("Votes: " + partyVotes + " of " + totalVotes);
        }

        ll.setVisibility(View.VISIBLE);
        // The no-data text is shown when there are no rows and hidden otherwise. ll is made
        // visible on every successful answer.
        tv_no_data.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        // A new adapter is set each time, replacing the previous party's rows.
        rv.setAdapter(new ResultAdapter(rows, R.layout.rt_party_data, mActivity));
    }

    // One row of ResultAdapter: the place, its total votes and the party's votes with their percentage
    private static PartyData toRow(Gson gson, String place, long partyVote, long totalVote, double percent) {
        // Reuses PartyData's fields: short_name holds the place and full_name holds the
        // total-votes text. The property names must match PartyData's names, or that field stays
        // unset. Example: place "X" with 300 of 1000 at 30.0 gives short_name "X", full_name
        // "Total votes: 1000" and vote "300".
        JsonObject row = new JsonObject();
        row.addProperty("short_name", place);
        row.addProperty("full_name", "Total votes: " + totalVote);
        row.addProperty("vote", String.valueOf(partyVote));
        row.addProperty("percent", AppConstants.df2.format(percent));
        return gson.fromJson(row, PartyData.class);
    }
}
