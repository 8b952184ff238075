/*
 * Collects a location filter (state, LGA, ward, polling unit) and, in some modes, a sort order, an
 * incident type and an election type, then returns or forwards it. onCreate reads starting values
 * from the launching intent's extras. initViews binds the views and shows each value whose id is
 * non-empty. onClick opens pickers and dialogs, and the pickers' answers come back in
 * onActivityResult, keyed by request codes 11 to 15. Choosing a higher level clears every level
 * below it. In "Result" mode Apply validates the selection and sends it to ViewResultActivity;
 * otherwise Apply and Reset return it to the caller through setResult.
 */
package com.norrino.android.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.norrino.android.R;
import com.norrino.android.util.AppConstants;

/*
 * Activity for displaying filter.
 */
public class FilterActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Held so the anonymous dialog listeners and the Toasts can use the activity as their Context.
     */
    private Activity mActivity;
    private RelativeLayout rl_back;                 // rl_back view.
    private TextView tv_title;                      // tv_title view.
    private TextView tv_reset, tv_apply;            // tv_reset and tv_apply view.

    // filter views.
    private LinearLayout ll_sort_by, ll_incident_type, ll_election_type, ll_state, ll_lga, ll_ward, ll_poll_unit;
    private TextView tv_sort_by, tv_incident_type, tv_election_type, tv_state, tv_lga, tv_ward, tv_poll_unit;

    /**
     * Each level is kept as an id/name pair; an empty id means "not chosen" and is the test used
     * everywhere to decide visibility and whether the next level can be picked.
     */
    private String puName = "", puId = "", wardName = "", wardId = "", lgaName = "", lgaId = "", stateName = "", stateId = "", incidentTypeName = "", incidentTypeId = "";    // filter data variables.
    /**
     * One-based index into AppConstants.sortByArray; the display and the dialog subtract one, so 1
     * selects the first entry.
     */
    private int sortBy = 1;

    /**
     * When true, the sort and incident-type rows are shown, and those values are read from the
     * incoming extras.
     */
    private boolean isRequired = false;
    /**
     * Holds the "from" extra; the value "Result" changes the title and the behaviour of Apply,
     * Reset and the state picker.
     */
    private String from = "";
    /**
     * -1 means no election type was passed and keeps the election row hidden; 1 and 2 are labelled
     * Presidential and Governorship.
     */
    private int electionType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_filter);

        mActivity = this;

        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();

            // electionType is read only when a "from" extra exists; getInt yields 0 if
            // "electionType" itself is absent, and checkValidationResult rejects 0.
            if (extras.containsKey("from")) {
                from = extras.get("from").toString();

                electionType = extras.getInt("electionType");
                Log.e("electionType", "" + electionType);
            }

            // getBoolean defaults to false, so sortBy and the incident type keep their field
            // defaults when the extra is missing.
            isRequired = extras.getBoolean("isRequired");
            if (isRequired) {
                // getting all the data.
                sortBy = extras.getInt("sortBy");
                // The two-argument getString turns a missing key into "" rather than null, which
                // keeps the equals("") checks further on from failing.
                incidentTypeId = extras.getString("incidentTypeId", "");
                incidentTypeName = extras.getString("incidentTypeName", "");
            }

            // getting all the filter data.
            stateId = extras.getString("stateId", "");
            stateName = extras.getString("stateName", "");

            lgaId = extras.getString("lgaId", "");
            lgaName = extras.getString("lgaName", "");

            wardId = extras.getString("wardId", "");
            wardName = extras.getString("wardName", "");

            puId = extras.getString("puId", "");
            puName = extras.getString("puName", "");
        }

        // Views are bound only after every field has been read, because initViews fills the text
        // views from those fields.
        initViews();
    }

    /*
     * it initializes the view.
     */
    private void initViews() {
        rl_back = (RelativeLayout) findViewById(R.id.toolbar_two_rl_back);
        tv_title = (TextView) findViewById(R.id.toolbar_two_tv_title);

        if(from.equals("Result")){
            tv_title.setText("View Results");
        }else {
            tv_title.setText("Filters");
        }
        tv_apply = (TextView) findViewById(R.id.layout_filter_tv_apply);
        tv_reset = (TextView) findViewById(R.id.layout_filter_tv_reset);

        ll_sort_by = (LinearLayout) findViewById(R.id.layout_add_ll_sort_by);
        ll_incident_type = (LinearLayout) findViewById(R.id.layout_add_ll_incident_type);
        ll_election_type = findViewById(R.id.layout_add_ll_election_type);
        ll_state = findViewById(R.id.layout_add_ll_state);
        ll_lga = findViewById(R.id.layout_add_ll_lga);
        ll_ward = findViewById(R.id.layout_add_ll_ward);
        ll_poll_unit = findViewById(R.id.layout_add_ll_poll_unit);


        tv_sort_by = (TextView) findViewById(R.id.layout_add_tv_sort_by);
        tv_election_type = findViewById(R.id.layout_add_tv_election_type);
        tv_incident_type = (TextView) findViewById(R.id.layout_add_tv_incident_type);
        tv_state = findViewById(R.id.layout_add_tv_state);
        tv_lga = findViewById(R.id.layout_add_tv_lga);
        tv_ward = findViewById(R.id.layout_add_tv_ward);
        tv_poll_unit = findViewById(R.id.layout_add_tv_poll_unit);


        // One listener (this) handles every click and onClick routes by view id; the election row
        // is registered further down, and only when an election type was given.
        rl_back.setOnClickListener(this);

        tv_reset.setOnClickListener(this);
        tv_apply.setOnClickListener(this);

        ll_sort_by.setOnClickListener(this);
        ll_incident_type.setOnClickListener(this);

        ll_state.setOnClickListener(this);
        ll_lga.setOnClickListener(this);
        ll_ward.setOnClickListener(this);
        ll_poll_unit.setOnClickListener(this);


        if (isRequired) {
            ll_incident_type.setVisibility(View.VISIBLE);

            if (!incidentTypeId.equals("")) {
                tv_incident_type.setText(incidentTypeName);
                tv_incident_type.setVisibility(View.VISIBLE);
            }
            ll_sort_by.setVisibility(View.VISIBLE);
            tv_sort_by.setVisibility(View.VISIBLE);
            // sortBy is one-based, so sortBy 2 displays sortByArray[1].
            tv_sort_by.setText(AppConstants.sortByArray[sortBy - 1]);

        }

        // Only 1 and 2 get a label; any other value except -1 shows the row and leaves its text
        // view as the layout set it.
        if(electionType != -1){
            ll_election_type.setVisibility(View.VISIBLE);
            ll_election_type.setOnClickListener(this);
            tv_election_type.setAllCaps(true);
            if(electionType == 1){
                tv_election_type.setVisibility(View.VISIBLE);
                tv_election_type.setText("Presidential");
            }else if(electionType == 2){
                tv_election_type.setVisibility(View.VISIBLE);
                tv_election_type.setText("Governorship");
            }
        }

        // Each level label is shown only when its id is non-empty; the name is displayed, while
        // the id is kept for picker requests and results.
        if (!stateId.equals("")) {
            Log.e("stateName", ">>" + stateName);
            tv_state.setText(stateName);
            tv_state.setVisibility(View.VISIBLE);
        }


        if (!lgaId.equals("")) {
            Log.e("stateName", ">>" + lgaName);
            tv_lga.setText(lgaName);
            tv_lga.setVisibility(View.VISIBLE);
        }

        if (!wardId.equals("")) {
            Log.e("stateName", ">>" + wardName);
            tv_ward.setText(wardName);
            tv_ward.setVisibility(View.VISIBLE);
        }
        if (!puId.equals("")) {
            Log.e("stateName", ">>" + puName);
            tv_poll_unit.setText(puName);
            tv_poll_unit.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Result intent shared by the non-Result Apply and Reset branches; the other cases ignore
        // it.
        Intent i = new Intent();
        switch (v.getId()) {

            case R.id.toolbar_two_rl_back:
                finish();
                // The slide-out animation is applied after finish so closing mirrors the opening
                // transition; every exit path repeats it.
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
                break;

            case R.id.layout_filter_tv_apply:

                if (from.equals("Result")) {
                    if (checkValidationResult()) {
                        Intent intent = new Intent(mActivity, ViewResultActivity.class);
                        intent.putExtra("electionType", electionType);
                        intent.putExtra("stateId", stateId);
                        intent.putExtra("stateName", stateName);
                        intent.putExtra("lgaId", lgaId);
                        intent.putExtra("lgaName", lgaName);
                        intent.putExtra("wardId", wardId);
                        intent.putExtra("wardName", wardName);
                        intent.putExtra("puId", puId);
                        intent.putExtra("puName", puName);
                        if (getCallingActivity() != null) { // opened for a result by a results screen
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            // Launched directly, this screen stays on the stack beneath the
                            // results screen.
                            startActivity(intent);
                        }
                    }
                } else {
                    // some data has to be passed back.
                    i.putExtra("sortBy", sortBy);
                    // Every filter value is returned, empty ones included, so the caller can
                    // overwrite its previous filter in full.
                    i.putExtra("incidentTypeId", incidentTypeId);
                    i.putExtra("incidentTypeName", incidentTypeName);

                    i.putExtra("stateId", stateId);
                    i.putExtra("stateName", stateName);

                    i.putExtra("lgaId", lgaId);
                    i.putExtra("lgaName", lgaName);

                    i.putExtra("wardId", wardId);
                    i.putExtra("wardName", wardName);

                    i.putExtra("puId", puId);
                    i.putExtra("puName", puName);

                    // RESULT_OK is sent even when nothing was changed.
                    setResult(RESULT_OK, i);
                    finish();
                    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
                }
                break;

            case R.id.layout_filter_tv_reset:
                // In Result mode, reset clears only the location levels on screen and keeps the
                // activity open; the election type is left as it is.
                if(from.equals("Result")){
                    stateId = "";
                    stateName = "";
                    tv_state.setVisibility(View.GONE);

                    lgaId = "";
                    lgaName = "";
                    tv_lga.setVisibility(View.GONE);

                    wardId = "";
                    wardName = "";
                    tv_ward.setVisibility(View.GONE);

                    puId = "";
                    puName = "";
                    tv_poll_unit.setVisibility(View.GONE);
                }else {
                    // Otherwise reset returns the defaults at once (sortBy 1, every id and name
                    // empty) and closes the screen without a separate Apply.
                    i.putExtra("sortBy", 1);
                    i.putExtra("incidentTypeId", "");
                    i.putExtra("incidentTypeName", "");

                    i.putExtra("stateId", "");
                    i.putExtra("stateName", "");

                    i.putExtra("lgaId", "");
                    i.putExtra("lgaName", "");

                    i.putExtra("wardId", "");
                    i.putExtra("wardName", "");

                    i.putExtra("puId", "");
                    i.putExtra("puName", "");

                    setResult(RESULT_OK, i);
                    finish();
                    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
                }
                break;

            case R.id.layout_add_ll_sort_by:
                String[] options = AppConstants.sortByArray;

                // The dialog preselects sortBy - 1; with a null item listener a tap only moves the
                // check, and the value is read when Ok is pressed.
                new AlertDialog.Builder(mActivity)
                        .setTitle("Sort By")
                        .setSingleChoiceItems(options, (sortBy - 1), null)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // getCheckedItemPosition gives the checked row's index, and
                                // position 1 becomes sortBy 2, keeping the one-based mapping; for
                                // positions from 3 up the label changes but sortBy keeps its old
                                // value.
                                int position = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                                tv_sort_by.setText(AppConstants.sortByArray[position]);
                                if (position == 0)
                                    sortBy = 1;
                                else if (position == 1)
                                    sortBy = 2;
                                else if (position == 2)
                                    sortBy = 3;
                            }
                        })
                        .show();
                break;

            case R.id.layout_add_ll_incident_type:
                // The incident type is picked through SelectStateActivity with request code 11,
                // which is given the current id; the answer is handled in case 11 of
                // onActivityResult.
                startActivityForResult(new Intent(mActivity, SelectStateActivity.class).putExtra("incidentTypeId", incidentTypeId), 11);
                break;

            case R.id.layout_add_ll_election_type:
                // Only one option is offered, and either branch below sets electionType to 2.
                String[] electionTypeOptions = {"Governorship"};
                new AlertDialog.Builder(mActivity)
                        .setSingleChoiceItems(electionTypeOptions, 0, null)
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                int pos = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                                tv_election_type.setVisibility(View.VISIBLE);
                                tv_election_type.setText(electionTypeOptions[pos]);
                                if (pos == 0)
                                    electionType = 2;
                                else
                                    electionType = 2;

                                // Changing the election type clears every location level, because
                                // in Result mode states are requested for a given election type.
                                stateId = "";
                                stateName = "";
                                tv_state.setVisibility(View.GONE);

                                lgaId = "";
                                lgaName = "";
                                tv_lga.setVisibility(View.GONE);

                                wardId = "";
                                wardName = "";
                                tv_ward.setVisibility(View.GONE);

                                puId = "";
                                puName = "";
                                tv_poll_unit.setVisibility(View.GONE);

                            }
                        })
                        .show();
                break;

            case R.id.layout_add_ll_state:
                if (from.equals("Result")) {
                    // In Result mode a state can be picked only after an election type is set; 0
                    // and -1 both count as unset.
                    if (electionType == 0 || electionType == -1) {
                        Toast.makeText(mActivity, "Please Select Election Type", Toast.LENGTH_SHORT).show();
                    } else {
                        startActivityForResult(new Intent(mActivity, SelectStateActivity.class).putExtra("electionType", electionType), 12);
                    }
                } else {
                    // Request codes 12 to 15 stand for state, LGA, ward and polling unit; each
                    // picker for a lower level is given the id of the level above it.
                    startActivityForResult(new Intent(mActivity, SelectStateActivity.class), 12);
                }
                break;

            case R.id.layout_add_ll_lga:
                // Each lower level needs its parent chosen first, which forces the order state,
                // LGA, ward, polling unit.
                if (!stateId.equals(""))
                    startActivityForResult(new Intent(mActivity, SelectStateActivity.class).putExtra("stateId", stateId), 13);
                else
                    Toast.makeText(mActivity, "Please select STATE first", Toast.LENGTH_SHORT).show();
                break;

            case R.id.layout_add_ll_ward:

                if (!lgaId.equals(""))
                    startActivityForResult(new Intent(mActivity, SelectStateActivity.class).putExtra("lgaId", lgaId), 14);
                else
                    Toast.makeText(mActivity, "Please select LGA first", Toast.LENGTH_SHORT).show();
                break;

            case R.id.layout_add_ll_poll_unit:

                if (!wardId.equals(""))
                    startActivityForResult(new Intent(mActivity, SelectStateActivity.class).putExtra("wardId", wardId), 15);
                else
                    Toast.makeText(mActivity, "Please select WARD first", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Shows a Toast and returns false when the selection can't be applied. For example,
     * electionType 1 passes without a state, electionType 2 with stateId "" fails with the
     * mandatory-state message, and 0 fails as unselected.
     */
    private boolean checkValidationResult() {
        if (electionType == 0) {
            Toast.makeText(mActivity, "Please Select Election Type", Toast.LENGTH_SHORT).show();
            return false;
        } else if (electionType == 1) {
            return true;
        } else if (stateId.equals("")) {
            Toast.makeText(mActivity, "State is mandatory for Governorship Election. Please select state", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker leaves every field untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 11:
                    // Each picker returns its choice in the "id" and "name" extras.
                    incidentTypeId = data.getStringExtra("id");
                    incidentTypeName = data.getStringExtra("name");
                    tv_incident_type.setText(incidentTypeName);
                    tv_incident_type.setVisibility(View.VISIBLE);
                    break;

                case 12:
                    stateId = data.getStringExtra("id");
                    stateName = data.getStringExtra("name");
                    tv_state.setText(stateName);
                    tv_state.setVisibility(View.VISIBLE);
                    // A new state invalidates the LGA, ward and polling unit below it, so all
                    // three are cleared and hidden.
                    lgaId = "";
                    lgaName = "";
                    tv_lga.setVisibility(View.GONE);

                    wardId = "";
                    wardName = "";
                    tv_ward.setVisibility(View.GONE);

                    puId = "";
                    puName = "";
                    tv_poll_unit.setVisibility(View.GONE);
                    break;

                case 13:
                    lgaId = data.getStringExtra("id");
                    lgaName = data.getStringExtra("name");
                    tv_lga.setText(lgaName);
                    tv_lga.setVisibility(View.VISIBLE);

                    // A new LGA invalidates the ward and polling unit below it.
                    wardId = "";
                    wardName = "";
                    tv_ward.setVisibility(View.GONE);

                    puId = "";
                    puName = "";
                    tv_poll_unit.setVisibility(View.GONE);
                    break;

                case 14:
                    wardId = data.getStringExtra("id");
                    wardName = data.getStringExtra("name");
                    tv_ward.setText(wardName);
                    tv_ward.setVisibility(View.VISIBLE);

                    // A new ward invalidates only the polling unit.
                    puId = "";
                    puName = "";
                    tv_poll_unit.setVisibility(View.GONE);
                    break;

                // The polling unit is the lowest level, so nothing is cleared.
                case 15:
                    puId = data.getStringExtra("id");
                    puName = data.getStringExtra("name");
                    tv_poll_unit.setText(puName);
                    tv_poll_unit.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The system back action uses the same slide-out animation as the other exit paths.
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }
}
