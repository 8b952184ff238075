/*
 * Collects an election type and a chain of location picks (state, LGA, ward, polling unit), then
 * passes a partly filled CreateResult to EnterPartyVotesActivity. The election type can come from
 * two toggle buttons or from a dialog, and both write the same electionType field. Each location
 * row opens SelectStateOfflineActivity with its own request code. The state row sends the election
 * type and each lower row sends its parent's id. onActivityResult stores the returned id and name
 * and clears every level below the one that changed. Proceed checks the session role first: role 2
 * must reach a polling unit, role 3 needs only a state, and other roles do nothing.
 */
package com.norrino.android.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.norrino.android.R;
import com.norrino.android.activity.EnterPartyVotesActivity;
import com.norrino.android.activity.SelectStateOfflineActivity;
import com.norrino.android.model.CreateResult;
import com.norrino.android.util.AppSession;
import com.norrino.android.util.DataBaseHelper;

/**
 * The fragment is its own click listener, so every tappable view goes to onClick, which switches
 * on the view id.
 */
public class SendResultFragment extends Fragment implements View.OnClickListener {

    /**
     * Cached in onCreate and used as the context for Toasts, dialogs, intents, resources and back
     * navigation.
     */
    private Activity mActivity;
    private AppSession appSession;

    private RelativeLayout rl_back;

    private TextView tv_proceed, tv_title;
    private Button bt_state_elec, bt_pres_elec;

    /**
     * Rows are the tap targets for each pick; the matching TextViews show the chosen name and are
     * set to GONE when a pick is cleared.
     */
    private LinearLayout ll_election_type, ll_state, ll_lga, ll_ward, ll_poll_unit;

    private TextView tv_election_type, tv_state, tv_lga, tv_ward, tv_poll_unit;


    /**
     * An empty string marks "not selected"; onClick and both validators test these names against
     * "", so they must be reset to "", not null, when a level is cleared.
     */
    private String stateName = "", lgaName = "", wardName = "", pollUnitName = "";

    private String stateId = "", lgaId = "", wardId = "", pollUnitId = "";
    private DataBaseHelper dataBaseHelper;

    /**
     * 0 means no type chosen and blocks the state pick; the presidential button sets 1, while the
     * state button and the dialog set 2.
     */
    private int electionType=0;
    /**
     * One instance per fragment, filled again on each Proceed tap and sent as an intent extra.
     */
    private CreateResult createResult;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        appSession = AppSession.getMySession(mActivity);
        dataBaseHelper = new DataBaseHelper(mActivity);
        createResult=new CreateResult();
        // Nothing later in this class resets the id, so every object sent on carries -1.
        createResult.setId(-1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.frag_send_res, container, false);

        tv_title = root.findViewById(R.id.toolbar_three_tv_title);
        rl_back = root.findViewById(R.id.toolbar_three_rl_back);
        tv_proceed = (TextView) root.findViewById(R.id.act_send_res_tv_proceed);
        bt_state_elec = root.findViewById(R.id.frag_send_res_bt_state_elec);
        bt_pres_elec = root.findViewById(R.id.frag_send_res_bt_pres_elec);
        bt_state_elec.setOnClickListener(this);
        bt_pres_elec.setOnClickListener(this);

        ll_election_type = root.findViewById(R.id.layout_add_ll_election_type);
        ll_state = root.findViewById(R.id.layout_add_ll_state);
        ll_lga = root.findViewById(R.id.layout_add_ll_lga);
        ll_ward = root.findViewById(R.id.layout_add_ll_ward);
        ll_poll_unit = root.findViewById(R.id.layout_add_ll_poll_unit);

        tv_election_type = root.findViewById(R.id.layout_add_tv_election_type);
        tv_state = root.findViewById(R.id.layout_add_tv_state);
        tv_lga = root.findViewById(R.id.layout_add_tv_lga);
        tv_ward = root.findViewById(R.id.layout_add_tv_ward);
        tv_poll_unit = root.findViewById(R.id.layout_add_tv_poll_unit);

        tv_title.setText("Send Result");

        tv_election_type.setAllCaps(true);

        tv_proceed.setOnClickListener(this);
        rl_back.setOnClickListener(this);


        ll_election_type.setVisibility(View.VISIBLE);
        ll_election_type.setOnClickListener(this);
        ll_state.setOnClickListener(this);
        ll_lga.setOnClickListener(this);
        ll_ward.setOnClickListener(this);
        ll_poll_unit.setOnClickListener(this);

        return root;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The two buttons act as a toggle: the tapped one gets the solid background and white
            // text, the other the outline style and dark text. Only electionType changes; existing
            // location picks are kept.
            case R.id.frag_send_res_bt_state_elec:
                bt_state_elec.setBackgroundResource(R.drawable.br_rnd_primary_solid_primary);
                bt_state_elec.setTextColor(mActivity.getResources().getColor(R.color.colorWhite));
                bt_pres_elec.setBackgroundResource(R.drawable.br_rnd_primary);
                bt_pres_elec.setTextColor(mActivity.getResources().getColor(R.color.colorPrimaryDark));
                electionType=2;
                break;

            case R.id.frag_send_res_bt_pres_elec:
                bt_pres_elec.setBackgroundResource(R.drawable.br_rnd_primary_solid_primary);
                bt_pres_elec.setTextColor(mActivity.getResources().getColor(R.color.colorWhite));
                bt_state_elec.setBackgroundResource(R.drawable.br_rnd_primary);
                bt_state_elec.setTextColor(mActivity.getResources().getColor(R.color.colorPrimaryDark));
                electionType=1;
                break;

            // Each lower level is guarded by its parent's name, and the request code (13 here)
            // must match the case in onActivityResult. For example, tapping LGA before any state
            // shows a Toast and launches nothing.
            case R.id.layout_add_ll_lga:
                if (!stateName.equals("")) {
                    startActivityForResult(new Intent(mActivity, SelectStateOfflineActivity.class)
                            .putExtra("stateId", stateId), 13);
                } else
                    Toast.makeText(mActivity, "Please select STATE first", Toast.LENGTH_SHORT).show();
                break;

            case R.id.layout_add_ll_ward:
                if (!lgaName.equals("")) {
                    startActivityForResult(new Intent(mActivity, SelectStateOfflineActivity.class)
                            .putExtra("lgaId", lgaId), 14);
                } else
                    Toast.makeText(mActivity, "Please select LGA first", Toast.LENGTH_SHORT).show();
                break;

            case R.id.layout_add_ll_poll_unit:
                if (!wardName.equals("")) {
                    startActivityForResult(new Intent(mActivity, SelectStateOfflineActivity.class)
                            .putExtra("wardId", wardId), 15);
                } else
                    Toast.makeText(mActivity, "Please select WARD first", Toast.LENGTH_SHORT).show();
                break;

            case R.id.layout_add_ll_state:
                // The state row depends on the election type rather than a parent location, and
                // the picker receives that type.
                if (electionType != 0) {
                    startActivityForResult(new Intent(mActivity, SelectStateOfflineActivity.class)
                            .putExtra("electionType", electionType), 12);
                }else
                    Toast.makeText(mActivity, "Please Select Election Type", Toast.LENGTH_SHORT).show();
                break;

            case R.id.layout_add_ll_election_type:
                // Only one option is offered, so the checked position is 0 and the array index in
                // the OK handler stays in range.
                final String type_elec[] = new String[]{"Governorship"};
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                // The item listener is null and item 0 is preselected, so the choice is read only
                // when OK is pressed.
                builder.setSingleChoiceItems(type_elec, 0, null)
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                                tv_election_type.setVisibility(View.VISIBLE);
                                tv_election_type.setText(type_elec[selectedPosition]);
                                if (selectedPosition == 0)
                                    electionType = 2;
                                else
                                    electionType = 2;

                                // Setting the type by dialog clears all four location levels and
                                // hides their labels, so the whole chain has to be picked again.
                                stateId = "";
                                stateName = "";
                                tv_state.setText(stateName);
                                tv_state.setVisibility(View.GONE);
                                lgaId = "";
                                lgaName = "";
                                tv_lga.setText(lgaName);
                                tv_lga.setVisibility(View.GONE);
                                wardId = "";
                                wardName = "";
                                tv_ward.setText(wardName);
                                tv_ward.setVisibility(View.GONE);
                                pollUnitId = "";
                                pollUnitName = "";
                                tv_poll_unit.setText(pollUnitName);
                                tv_poll_unit.setVisibility(View.GONE);

                            }
                        })
                        .show();
                break;

            case R.id.act_send_res_tv_proceed:
                // Role 2 must complete the full chain; role 3 uses the lighter check; any other
                // role makes Proceed do nothing.
                if (appSession.getKeyRole()==2){
                    if (checkValidation()) {
                        createResult.setElection_type(electionType);
                        // Names are taken from the TextViews, which onActivityResult keeps equal
                        // to the stored name fields.
                        createResult.setState_name(tv_state.getText().toString());
                        createResult.setLga_name(tv_lga.getText().toString());
                        createResult.setWard_name(tv_ward.getText().toString());
                        createResult.setPolling_unit_name(tv_poll_unit.getText().toString());

                        createResult.setState_id(stateId);
                        createResult.setLga_id(lgaId);
                        createResult.setWard_id(wardId);
                        createResult.setPolling_unit_id(pollUnitId);


                        // Vote-related fields are reset to blanks, with registered voters "0" and
                        // isReady 3, before the object goes to the vote entry screen under the
                        // "CreateResult" extra, marked as coming from "SendResult".
                        createResult.setParties_data("");
                        createResult.setReg_voters("0");
                        createResult.setAcc_voters("");
                        createResult.setTotal_votes("");
                        createResult.setMedia_path("");
                        createResult.setNote("");
                        createResult.setIsReady(3);
                        startActivity(new Intent(mActivity, EnterPartyVotesActivity.class).putExtra("From", "SendResult").putExtra("CreateResult",createResult));
                    }
                }else if (appSession.getKeyRole()==3){
                    // The same object is built here, but it is checked only for a state, so LGA,
                    // ward and polling unit may be sent as empty strings.
                    if (checkValidationTwo()) {
                        createResult.setElection_type(electionType);
                        createResult.setState_name(tv_state.getText().toString());
                        createResult.setLga_name(tv_lga.getText().toString());
                        createResult.setWard_name(tv_ward.getText().toString());
                        createResult.setPolling_unit_name(tv_poll_unit.getText().toString());

                        createResult.setState_id(stateId);
                        createResult.setLga_id(lgaId);
                        createResult.setWard_id(wardId);
                        createResult.setPolling_unit_id(pollUnitId);


                        createResult.setParties_data("");
                        createResult.setReg_voters("0");
                        createResult.setAcc_voters("");
                        createResult.setTotal_votes("");
                        createResult.setMedia_path("");
                        createResult.setNote("");
                        createResult.setIsReady(3);
                        startActivity(new Intent(mActivity, EnterPartyVotesActivity.class).putExtra("From", "SendResult").putExtra("CreateResult",createResult));
                    }
                }
                break;


            case R.id.toolbar_three_rl_back:
                mActivity.onBackPressed();
                break;

        }
    }


    /**
     * Checking only the polling unit is enough because that row opens only after a ward is chosen,
     * a ward only after an LGA, and an LGA only after a state. Any change higher up clears it
     * again. Returns false at the first failure after showing one Toast.
     */
    private boolean checkValidation() {
        boolean val = true;
        if (electionType==0) {
            Toast.makeText(mActivity, "Please Select Election Type", Toast.LENGTH_SHORT).show();
            val = false;
        } else if (pollUnitName.equals("")) {
            Toast.makeText(mActivity, "Please Select All Fields To Proceed", Toast.LENGTH_SHORT).show();
            val = false;
        }

        return val;
    }

    /**
     * Requires only an election type and a state; the later levels are optional here.
     */
    private boolean checkValidationTwo() {
        boolean val = true;
        if (electionType==0) {
            Toast.makeText(mActivity, "Please Select Election Type", Toast.LENGTH_SHORT).show();
            val = false;
        } else if (stateName.equals("")) {
            Toast.makeText(mActivity, "State is mandatory for Governorship Election. Please select state", Toast.LENGTH_LONG).show();
            val = false;
        }
        return val;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("requestCode", ">>>" + requestCode);

        // Results other than RESULT_OK are ignored, so cancelling a picker keeps the previous
        // choice and does not clear anything.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                // The polling unit is the last level, so nothing below it needs clearing.
                case 15:
                    pollUnitId = data.getStringExtra("id");
                    pollUnitName = data.getStringExtra("name");

                    tv_poll_unit.setText(pollUnitName);
                    tv_poll_unit.setVisibility(View.VISIBLE);
                    break;

                // A new state clears LGA, ward and polling unit. For example, after a full chain
                // under one state, picking another leaves only the state filled, so role 2
                // validation fails until the lower levels are picked again.
                case 12:
                    stateId = data.getStringExtra("id");
                    stateName = data.getStringExtra("name");
                    tv_state.setText(stateName);
                    tv_state.setVisibility(View.VISIBLE);
                    Log.e("State_Name", stateName);

                    lgaId = "";
                    lgaName = "";
                    tv_lga.setText(lgaName);
                    tv_lga.setVisibility(View.GONE);
                    wardId = "";
                    wardName = "";
                    tv_ward.setText(wardName);
                    tv_ward.setVisibility(View.GONE);
                    pollUnitId = "";
                    pollUnitName = "";
                    tv_poll_unit.setText(pollUnitName);
                    tv_poll_unit.setVisibility(View.GONE);
                    break;

                // A new LGA keeps the state but clears ward and polling unit.
                case 13:
                    lgaId = data.getStringExtra("id");
                    lgaName = data.getStringExtra("name");
                    tv_lga.setText(lgaName);
                    tv_lga.setVisibility(View.VISIBLE);

                    wardId = "";
                    wardName = "";
                    tv_ward.setText(wardName);
                    tv_ward.setVisibility(View.GONE);
                    pollUnitId = "";
                    pollUnitName = "";
                    tv_poll_unit.setText(pollUnitName);
                    tv_poll_unit.setVisibility(View.GONE);
                    break;

                // A new ward clears only the polling unit below it.
                case 14:
                    wardId = data.getStringExtra("id");
                    wardName = data.getStringExtra("name");
                    tv_ward.setText(wardName);
                    tv_ward.setVisibility(View.VISIBLE);

                    pollUnitId = "";
                    pollUnitName = "";
                    tv_poll_unit.setText(pollUnitName);
                    tv_poll_unit.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
