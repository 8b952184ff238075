/*
 * Lets the user pick an incident type and subtype from the list cached in the session, and returns
 * the choice to the calling activity. initViews parses the cached JSON array with Gson into
 * IncidentType objects, each holding its subcategories, and shows them as the groups and children
 * of an expandable list. Tapping a child sets RESULT_OK with the group's and child's ids and
 * names, then finishes. The back button finishes without setting a result. If the cached text is
 * not a JSON array, or the array is empty, a no-data message is shown instead of the list.
 */
package com.norrino.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norrino.android.R;
import com.norrino.android.adapter.ExpandableListAdapterTwo;
import com.norrino.android.model.IncidentType;
import com.norrino.android.util.AppConstants;
import com.norrino.android.util.AppSession;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncidentTypeActivity extends AppCompatActivity implements View.OnClickListener {

    private Activity mActivity;
    private AppSession appSession;
    private ExpandableListView elv;
    /**
     * Filled in the same order as the JSON array, so a group position from the list indexes
     * straight into it.
     */
    private List<IncidentType> incidentTypeList;
    private TextView tv_no_data, tv_title;
    private RelativeLayout rl_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_inc_type);
        mActivity = this;
        appSession = AppSession.getMySession(mActivity);
        initViews();
    }

    private void initViews() {
        tv_title = findViewById(R.id.toolbar_two_tv_title);
        tv_title.setText("Select Event Type");
        rl_back = findViewById(R.id.toolbar_two_rl_back);
        rl_back.setOnClickListener(this);
        tv_no_data = findViewById(R.id.act_inc_type_tv_no_data);

        elv = findViewById(R.id.act_inc_type_elv);
        elv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false leaves expanding and collapsing groups to the list's default
                // handling.
                return false;
            }
        });
        elv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

            }
        });
        elv.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {

            }
        });
        elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent();
                // The caller reads the choice from these four extras; childPosition indexes the
                // tapped group's getSubCategories list.
                intent.putExtra("incTypeId", incidentTypeList.get(groupPosition).get_id());
                intent.putExtra("incTypeName", incidentTypeList.get(groupPosition).getName());
                intent.putExtra("subIncTypeId", incidentTypeList.get(groupPosition).getSubCategories().get(childPosition).get_id());
                intent.putExtra("subIncTypeName", incidentTypeList.get(groupPosition).getSubCategories().get(childPosition).getName());
                // A result with data is set only on this path; leaving by back gives the caller
                // the default canceled result.
                setResult(RESULT_OK, intent);
                finish();
                return false;
            }
        });

        String incidentTypeJson = appSession.getKeyIncidentType();
        try {
            JSONArray jsonArray = new JSONArray(incidentTypeJson);
            Log.e("CHECPINT", jsonArray.toString());
            incidentTypeList = new ArrayList<>();
            Gson googleJson = new Gson();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Each element is turned back into text and mapped by Gson onto IncidentType by
                // field name, so keys with no matching field are ignored.
                IncidentType incidentType = googleJson.fromJson(jsonObject.toString(), IncidentType.class);
                incidentTypeList.add(incidentType);
            }

            if (incidentTypeList == null) {
                tv_no_data.setVisibility(View.VISIBLE);
            } else if (incidentTypeList.isEmpty()) {
                tv_no_data.setVisibility(View.VISIBLE);
            } else {
                elv.setAdapter(new ExpandableListAdapterTwo(mActivity, incidentTypeList));
                tv_no_data.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            tv_no_data.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_two_rl_back:
                AppConstants.hideKeyboard(mActivity);
                finish();
                break;
        }
    }
}
