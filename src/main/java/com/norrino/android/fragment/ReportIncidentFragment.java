/*
 * Collects a four-level location (state, LGA, ward, polling unit) before reporting an event, then
 * hands it on inside a CreateIncident. Each level's row starts SelectStateOfflineActivity for a
 * result, with request codes 12 to 15, passing the id chosen at the level above. onActivityResult
 * stores the returned id and name and clears every lower level, so a child choice never outlives a
 * changed parent. Proceed needs only a state: it fills the one CreateIncident made in onCreate
 * with the selections plus empty defaults and sends it to ReportIncidentActivity.
 */
package com.norrino.android.fragment;

import android.app.Activity;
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

import androidx.fragment.app.Fragment;

import com.norrino.android.R;
import com.norrino.android.activity.ReportIncidentActivity;
import com.norrino.android.activity.SelectStateOfflineActivity;
import com.norrino.android.model.CreateIncident;
import com.norrino.android.util.DataBaseHelper;

public class ReportIncidentFragment extends Fragment implements View.OnClickListener {

    private TextView tv_title;
    private RelativeLayout rl_back;
    private Activity mActivity;

    /**
     * An empty name means "not chosen yet"; onClick checks these names to decide whether the next
     * level may be opened.
     */
    private String stateName = "", lgaName = "", wardName = "", pollUnitName = ""; // selected names from list
    /**
     * Ids are sent to the picker as the parent of the next level and copied into the incident on
     * Proceed.
     */
    private String stateId = "", lgaId = "", wardId = "", pollUnitId = ""; // user ids which are selected by user.
    private Button bt_proceed;

    /**
     * One instance, created in onCreate with id -1, is reused; every Proceed overwrites all of its
     * other fields before sending it.
     */
    private CreateIncident createIncident;
    private LinearLayout ll_state, ll_lga, ll_ward, ll_poll_unit;
    private TextView tv_state, tv_lga, tv_ward, tv_poll_unit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();
        dataBaseHelper = new DataBaseHelper(mActivity);
        createIncident = new CreateIncident();
        // Nothing in this fragment changes the id afterwards, so every incident sent from here
        // carries -1.
        createIncident.setId(-1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_repo_inci, container, false);
        bt_proceed = (Button) view.findViewById(R.id.frag_repo_inci_bt_proceed);

        tv_title = (TextView) view.findViewById(R.id.toolbar_three_tv_title);
        rl_back = (RelativeLayout) view.findViewById(R.id.toolbar_three_rl_back);

        ll_state = view.findViewById(R.id.layout_add_ll_state);
        ll_lga = (LinearLayout) view.findViewById(R.id.layout_add_ll_lga);
        ll_ward = view.findViewById(R.id.layout_add_ll_ward);
        ll_poll_unit = view.findViewById(R.id.layout_add_ll_poll_unit);

        tv_state = (TextView) view.findViewById(R.id.layout_add_tv_state);
        tv_lga = (TextView) view.findViewById(R.id.layout_add_tv_lga);
        tv_ward = (TextView) view.findViewById(R.id.layout_add_tv_ward);
        tv_poll_unit = view.findViewById(R.id.layout_add_tv_poll_unit);

        // The toolbar title is set in code for this screen rather than taken from the layout.
        tv_title.setText("Report Event");

        bt_proceed.setOnClickListener(this);
        rl_back.setOnClickListener(this);

        ll_state.setOnClickListener(this);
        ll_lga.setOnClickListener(this);
        ll_ward.setOnClickListener(this);
        ll_poll_unit.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.layout_add_ll_state:
                Intent stateIntent = new Intent(mActivity, SelectStateOfflineActivity.class);
                // Request code 12 marks a state pick; the state picker gets no parent id, unlike
                // codes 13 to 15 below.
                startActivityForResult(stateIntent, 12);
                break;

            case R.id.layout_add_ll_lga:
                // Gated on the name, not the id; for example, once a state is chosen its stateId
                // travels as the "stateId" extra and the result returns under code 13.
                if (!stateName.equals("")) {
                    Intent lgaIntent = new Intent(mActivity, SelectStateOfflineActivity.class).putExtra("stateId", stateId);
                    startActivityForResult(lgaIntent, 13);
                } else {
                    Toast.makeText(mActivity, "Please select STATE first", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.layout_add_ll_ward:
                // Because a new state pick clears lgaName, this row refuses to open again until an
                // LGA has been re-chosen under that state.
                if (!lgaName.equals("")) {
                    Intent wardIntent = new Intent(mActivity, SelectStateOfflineActivity.class).putExtra("lgaId", lgaId);
                    startActivityForResult(wardIntent, 14);
                } else {
                    Toast.makeText(mActivity, "Please select LGA first", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.layout_add_ll_poll_unit:
                // Same rule one level down: the polling-unit picker opens only after a ward is
                // chosen, and receives its wardId.
                if (!wardName.equals("")) {
                    Intent pUnitIntent = new Intent(mActivity, SelectStateOfflineActivity.class).putExtra("wardId", wardId);
                    startActivityForResult(pUnitIntent, 15);
                } else {
                    Toast.makeText(mActivity, "Please select WARD first", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.frag_repo_inci_bt_proceed:
                // Only the state is mandatory; LGA, ward and polling unit may still be empty
                // strings and are sent as such.
                if (stateName.equals("")) {
                    Toast.makeText(mActivity, "Please Select State To Proceed", Toast.LENGTH_SHORT).show();
                } else {

                    //proceed with these hierachy
                    createIncident.setState_name(stateName);
                    createIncident.setState_id(stateId);
                    createIncident.setLga_name(lgaName);
                    createIncident.setLga_id(lgaId);
                    createIncident.setWard_name(wardName);
                    createIncident.setWard_id(wardId);
                    createIncident.setPu_name(pollUnitName);
                    createIncident.setPolling_unit_id(pollUnitId);
                    // Type, sub-type, media, note and flags are reset to empty or 0 on every
                    // Proceed, so values from an earlier send through the shared object are not
                    // carried along.
                    createIncident.setInc_type_id("");
                    createIncident.setInc_type_name("");
                    createIncident.setSub_inc_type_id("");
                    createIncident.setSub_inc_type_name("");
                    createIncident.setMedia_type(0);
                    createIncident.setMedia_path("");
                    createIncident.setNote("");
                    createIncident.setIsAnnonymous(0);
                    createIncident.setIsReady(0);
                    // putExtra accepts the CreateIncident only as a Serializable or Parcelable, so
                    // the receiver gets it through the intent; "From" marks this screen as the
                    // origin.
                    startActivity(new Intent(mActivity, ReportIncidentActivity.class).putExtra("From", "ReportIncident").putExtra("CreateIncident", createIncident));
                }
                break;

            case R.id.toolbar_three_rl_back:
                // Back is delegated to the host activity's own back handling.
                mActivity.onBackPressed();
                break;
        }
    }

    private DataBaseHelper dataBaseHelper;
    /*this is only for selection purpose*/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("requestCode",">>>"+requestCode);
        // A cancelled or failed pick (any result other than RESULT_OK) leaves every selection and
        // label as it was.
        if (resultCode == Activity.RESULT_OK) {


            switch (requestCode) {
                case 12:
                    // The picker returns its choice as the "id" and "name" extras for every level.
                    stateId = data.getStringExtra("id"); // user is selecting the state  & so holding data for later use
                    stateName = data.getStringExtra("name");
                    tv_state.setText(stateName);
                    tv_state.setVisibility(View.VISIBLE);
                    /*now clear next layers as they are dependent on above layer*/
                    lgaId = "";
                    lgaName = "";
                    tv_lga.setVisibility(View.GONE);

                    wardId = "";
                    wardName = "";
                    tv_ward.setVisibility(View.GONE);

                    pollUnitId = "";
                    pollUnitName = "";
                    tv_poll_unit.setVisibility(View.GONE);
                    break;

                case 13:
                    lgaId = data.getStringExtra("id"); // user is selecting the LGA  & so holding data for later use
                    lgaName = data.getStringExtra("name");
                    tv_lga.setText(lgaName);
                    tv_lga.setVisibility(View.VISIBLE);

                    /*now clear next layers as they are dependent on above layer*/

                    wardId = "";
                    wardName = "";
                    tv_ward.setVisibility(View.GONE);

                    pollUnitId = "";
                    pollUnitName = "";
                    tv_poll_unit.setVisibility(View.GONE);
                    break;

                case 14:
                    wardId = data.getStringExtra("id"); // user is selecting the ward  & so holding data for later use
                    wardName = data.getStringExtra("name");
                    tv_ward.setText(wardName);
                    tv_ward.setVisibility(View.VISIBLE);

                    /*now clear next layers as they are dependent on above layer*/
                    pollUnitId = "";
                    pollUnitName = "";
                    tv_poll_unit.setVisibility(View.GONE);
                    break;

                case 15:
                    // The polling unit is the lowest level, so nothing below it needs clearing.
                    pollUnitId = data.getStringExtra("id"); // user is selecting the polling unit  & so holding data for later use
                    pollUnitName = data.getStringExtra("name");
                    tv_poll_unit.setText(pollUnitName);
                    tv_poll_unit.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
}
