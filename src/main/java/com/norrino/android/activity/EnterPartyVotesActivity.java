/*
 * Collects per-party vote counts for one place (state, LGA, ward or polling unit) carried in a
 * CreateResult extra, checks them, and forwards the completed CreateResult to SendResultActivity.
 * On creation it reads the place and asks the presenter for the registered voter count and the
 * local party list. When online and not reopening a draft, it also asks the server for a result
 * already posted at that level. The presenter answers through the view callbacks, which set
 * registeredVoters, partyList and the adapter. The proceed button validates against those values
 * before copying the votes into the CreateResult.
 */
package com.norrino.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrino.android.R;
import com.norrino.android.adapter.MainAdapter;
import com.norrino.android.model.CreateResult;
import com.norrino.android.model.Party;
import com.norrino.android.model.Result;
import com.norrino.android.presenter.EnterPartyVotesPresenter;
import com.norrino.android.util.AppAlertDialogs;
import com.norrino.android.util.AppConstants;
import com.norrino.android.util.AppSession;
import com.norrino.android.util.InternetDetect;
import com.norrino.android.view.EnterPartyVotesView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnterPartyVotesActivity extends AppCompatActivity implements View.OnClickListener, EnterPartyVotesView {

    private Activity mActivity;
    private AppSession appSession;
    private Dialog mDialog;
    private EnterPartyVotesPresenter mPresenter;

    /**
     * Value of the "From" extra. "PendingResult" reopens a saved draft: accredited voters and
     * party votes are prefilled from the CreateResult and the server lookup is skipped.
     */
    private String From = "";
    private CreateResult createResult;
    /**
     * 1 gives the Presidential title, 2 the Governorship title, and any other value a plain title.
     * The value is passed to every presenter call.
     */
    private int electionType = 0;

    /**
     * An empty string means the level was not chosen. These are never null, because valueOf maps
     * null to "".
     */
    private String stateName = "", lgaName = "", wardName = "", puName = "";
    private String stateId = "", lgaId = "", wardId = "", puId = "";

    /**
     * Stays 0 until getTotalVotersLocally runs. Until then checkValidation rejects any accredited
     * count above 0.
     */
    private long registeredVoters = 0;
    /**
     * Null until getPartiesResponseLocally runs. The adapter shows these same Party objects, and
     * their vote strings are read on proceed.
     */
    private List<Party> partyList;
    private MainAdapter mAdapter;

    private TextView tv_title, tv_add, tv_reg_voters, tv_proceed;
    private RelativeLayout rl_back;
    private EditText et_acc_voters;
    private RecyclerView rv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_enter_party_votes);
        mActivity = this;
        appSession = AppSession.getMySession(mActivity);
        mPresenter = new EnterPartyVotesPresenter(this, mActivity);

        Bundle extras = getIntent().getExtras();
        // Both extras are required; without "From" the toString call throws.
        From = extras.get("From").toString();
        createResult = extras.getParcelable("CreateResult");

        stateName = valueOf(createResult.getState_name());
        lgaName = valueOf(createResult.getLga_name());
        wardName = valueOf(createResult.getWard_name());
        puName = valueOf(createResult.getPolling_unit_name());

        stateId = valueOf(createResult.getState_id());
        lgaId = valueOf(createResult.getLga_id());
        wardId = valueOf(createResult.getWard_id());
        puId = valueOf(createResult.getPolling_unit_id());

        electionType = createResult.getElection_type();

        initViews();
        initData();
    }

    private void initViews() {
        tv_title = findViewById(R.id.toolbar_two_tv_title);
        rl_back = findViewById(R.id.toolbar_two_rl_back);
        if (electionType == 1) {
            tv_title.setText("Enter Votes - Presidential");
        } else if (electionType == 2) {
            tv_title.setText("Enter Votes - Governorship");
        } else {
            tv_title.setText("Enter Votes");
        }
        rl_back.setOnClickListener(this);

        tv_add = findViewById(R.id.act_enter_party_votes_tv_add);
        tv_reg_voters = findViewById(R.id.act_enter_party_votes_tv_reg_voters);
        et_acc_voters = findViewById(R.id.act_enter_party_votes_et_acc_voters);
        tv_proceed = findViewById(R.id.act_enter_party_votes_tv_proceed);
        rv = findViewById(R.id.act_enter_party_votes_rv);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false);
        rv.setLayoutManager(layoutManager);

        // Uses the names read in onCreate, so initViews must run after they are set.
        tv_add.setText(computeFullAddress());
        tv_proceed.setOnClickListener(this);
    }

    private void initData() {
        // registered voters of the deepest place chosen, from the offline database
        if (!puId.equals("")) {
            mPresenter.getTotalVotePULocally(puId, electionType);
        } else if (!wardId.equals("")) {
            mPresenter.getTotalVoteWardLocally(wardId, electionType);
        } else if (!lgaId.equals("")) {
            mPresenter.getTotalVoteLGALocally(lgaId, electionType);
        } else if (!stateId.equals("")) {
            mPresenter.getTotalVoteStateLocally(stateId, electionType);
        }

        // Only drafts restore accredited voters here; for other starts the server answer may fill
        // the field.
        if (From.equals("PendingResult")) {
            et_acc_voters.setText(valueOf(createResult.getAcc_voters()));
        }

        // Parties are requested before the server lookup. getResultDetailReponse fills votes only
        // once partyList exists, so an answer that arrives earlier sets only accredited voters.
        mPresenter.getPartiesLocally(false);

        // a result already posted at this level fills the form
        if (!From.equals("PendingResult") && InternetDetect.isConnected(mActivity)) {
            Map<String, String> map = new HashMap<>();
            // Only the single deepest place name is sent. For example, ward "W" with an empty unit
            // gives {"ward":"W"}.
            if (!puName.equalsIgnoreCase("")) {
                map.put("poll", puName);
            } else if (!wardName.equalsIgnoreCase("")) {
                map.put("ward", wardName);
            } else if (!lgaName.equalsIgnoreCase("")) {
                map.put("lga", lgaName);
            } else if (!stateName.equalsIgnoreCase("")) {
                map.put("state", stateName);
            }
            mPresenter.getResultDetail(appSession.getKeyBearerToken(), map, electionType);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_two_rl_back:
                finish();
                break;

            case R.id.act_enter_party_votes_tv_proceed:
                AppConstants.hideKeyboard(mActivity);
                // checkValidation has already parsed every vote as a non-negative long, so the
                // parseLong calls below cannot throw NumberFormatException.
                if (checkValidation()) {
                    long totalVotes = 0;
                    JSONArray partiesData = new JSONArray();
                    try {
                        for (int i = 0; i < partyList.size(); i++) {
                            // Example: votes "120" and " 80 " give totalVotes 200 and two entries,
                            // with vote 120 and vote 80, each keyed by the party's short name.
                            long vote = Long.parseLong(partyList.get(i).getVote().trim());
                            totalVotes += vote;
                            JSONObject partyData = new JSONObject();
                            partyData.put("party", partyList.get(i).getShort_name());
                            partyData.put("vote", vote);
                            partiesData.put(partyData);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    createResult.setParties_data(partiesData.toString());
                    createResult.setReg_voters(String.valueOf(registeredVoters));
                    // Parsing and reprinting normalises the text, so "0250" is stored as "250".
                    createResult.setAcc_voters(String.valueOf(Long.parseLong(et_acc_voters.getText().toString().trim())));
                    createResult.setTotal_votes(String.valueOf(totalVotes));

                    startActivity(new Intent(mActivity, SendResultActivity.class)
                            .putExtra("From", From)
                            .putExtra("CreateResult", createResult));
                }
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast. Example: with 500
     * registered, 300 accredited and votes of 200 and 150, every check passes until the total of
     * 350 exceeds 300.
     */
    private boolean checkValidation() {
        String accStr = et_acc_voters.getText().toString().trim();
        if (accStr.equals("")) {
            Toast.makeText(mActivity, "Please enter accredited voters", Toast.LENGTH_SHORT).show();
            return false;
        }

        long accreditedVoters;
        try {
            accreditedVoters = Long.parseLong(accStr);
        } catch (NumberFormatException e) {
            Toast.makeText(mActivity, "Please enter a valid number of accredited voters", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (accreditedVoters > registeredVoters) {
            Toast.makeText(mActivity, "Accredited voters cannot be more than registered voters", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (partyList == null || partyList.isEmpty()) {
            Toast.makeText(mActivity, "Party list not found", Toast.LENGTH_SHORT).show();
            return false;
        }

        long totalVotes = 0;
        for (int i = 0; i < partyList.size(); i++) {
            Party party = partyList.get(i);
            // A null vote becomes "", which fails to parse. Like a negative entry such as "-5", it
            // ends up below 0 and is rejected, with the party's full name shown in the toast.
            String vote = party.getVote() == null ? "" : party.getVote().trim();
            long partyVote;
            try {
                partyVote = Long.parseLong(vote);
            } catch (NumberFormatException e) {
                partyVote = -1;
            }
            if (partyVote < 0) {
                Toast.makeText(mActivity, "Please enter valid votes for " + party.getFull_name(), Toast.LENGTH_SHORT).show();
                return false;
            }
            totalVotes += partyVote;
        }

        if (totalVotes > accreditedVoters) {
            Toast.makeText(mActivity, "Total votes cannot be more than accredited voters", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Empty levels are skipped, but the state is always added first. Example: state "S", LGA "L",
     * with ward and unit empty, gives "S - L".
     */
    private String computeFullAddress() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(stateName);
        if (!lgaName.equals(""))
            stringBuilder.append(" - " + lgaName);
        if (!wardName.equals(""))
            stringBuilder.append(" - " + wardName);
        if (!puName.equals(""))
            stringBuilder.append(" - " + puName);
        return stringBuilder.toString();
    }

    /**
     * Maps null to "" so that the later equals("") checks never meet null.
     */
    private static String valueOf(String value) {
        return value == null ? "" : value;
    }

    @Override
    public void showLoader() {
        // Leaves the window alone while the activity is finishing or destroyed. One dialog is
        // created on first use and reused after that.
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
    public void getTotalVotersLocally(long total) {
        // checkValidation compares accredited voters against this value.
        registeredVoters = total;
        tv_reg_voters.setText(String.valueOf(registeredVoters));
    }

    @Override
    public void getPartiesResponseLocally(List<Party> sessionParties, boolean updateDb) {
        // Rebuilt on every call, so a repeated answer replaces the list rather than adding to it.
        partyList = new ArrayList<>();
        String partiesData = valueOf(createResult.getParties_data());

        // The draft path keeps only the parties named in the draft, in the draft's order. If the
        // JSON breaks partway, the parties parsed so far stay and the rest are dropped.
        if (From.equals("PendingResult") && !partiesData.equals("")) {
            // the draft's parties and votes; names from the session's party list
            try {
                JSONArray jsonArray = new JSONArray(partiesData);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String shortName = jsonObject.get("party").toString();
                    Party party = findParty(sessionParties, shortName);
                    if (party == null) {
                        party = new Party();
                        party.setShort_name(shortName);
                        party.setFull_name(shortName);
                    }
                    // findParty returns the session list's own object, so the vote is written onto
                    // that object.
                    party.setVote(String.valueOf(jsonObject.getLong("vote")));
                    partyList.add(party);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("JSONException", e.getMessage());
            }
        } else if (sessionParties != null) {
            partyList.addAll(sessionParties);
        }

        // The adapter is created together with partyList, so whenever partyList is non-null
        // mAdapter is too; getResultDetailReponse relies on this.
        mAdapter = new MainAdapter(partyList, R.layout.rt_send_result, mActivity);
        rv.setAdapter(mAdapter);
    }

    /**
     * Linear search by exact, case-sensitive short name. The first match wins; it returns null for
     * a null list or when nothing matches.
     */
    private static Party findParty(List<Party> parties, String shortName) {
        if (parties != null) {
            for (Party party : parties) {
                if (shortName.equals(party.getShort_name())) {
                    return party;
                }
            }
        }
        return null;
    }

    @Override
    public void getResultDetailReponse(int responseCode, String responseBody) {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + responseBody);

        if (responseCode == 200) {
            try {
                // A 200 whose "data" is missing or not an object throws JSONException, and the
                // form is left as it was.
                JSONObject jsonObject = new JSONObject(responseBody).getJSONObject("data");
                Result result = new Gson().fromJson(jsonObject.toString(), Result.class);

                et_acc_voters.setText(String.valueOf(result.getAccredited()));
                if (result.getResults() != null && partyList != null) {
                    for (Result.PartyData partyData : result.getResults()) {
                        // Party codes from the server are matched against short names; codes with
                        // no match are ignored.
                        Party party = findParty(partyList, partyData.getParty());
                        if (party != null) {
                            party.setVote(String.valueOf(partyData.getVote()));
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                // nothing posted at this level yet
                Log.e("JSONException", e.getMessage());
            }
        } else if (responseCode == 401 || responseCode == 406) {
            // unauthorized responses are not handled here
        } else if (responseCode == 500) {
            // A 500 shows the server error dialog; any other code except 401 and 406 shows the
            // time-out dialog.
            AppAlertDialogs.showServerErrorDialog(mActivity);
        } else {
            AppAlertDialogs.showTimeOutDialog(mActivity);
        }
    }
}
