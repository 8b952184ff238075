/*
 * Shows a "My Drafts" screen with two tabs. The tabs swap a child fragment inside one container:
 * PendingReportFragment or PendingResultFragment. The incidents and results saved in
 * DataBaseHelper are counted into two badges, and each badge is hidden when its count is zero. The
 * underline views view_event and view_result mark which tab is active. onResume reloads both draft
 * lists from the database, and the public getters return those lists.
 */
package com.norrino.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.norrino.android.R;
import com.norrino.android.model.CreateIncident;
import com.norrino.android.model.CreateResult;
import com.norrino.android.util.AppSession;
import com.norrino.android.util.DataBaseHelper;

import java.util.List;

public class MyDraftFragment extends Fragment implements View.OnClickListener {

    private Activity                    mActivity;
    private AppSession                  appSession;
    private DataBaseHelper              dataBaseHelper;
    /**
     * Holds the PendingReportFragment added in onCreateView; onClick declares a local variable
     * with the same name, so tab switches never update this field.
     */
    private PendingReportFragment       fragment;

    private TextView                    tv_title, tv_report, tv_results, tv_report_count, tv_result_count;
    private RelativeLayout              rl_back;
    private View                        view_event, view_result;

    /**
     * Filled only in onResume, so it is null until the first resume.
     */
    private List<CreateIncident> createIncidentList;
    private List<CreateResult> createResultList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        appSession = AppSession.getMySession(mActivity);
        dataBaseHelper = new DataBaseHelper(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_my_drafts, container, false);
        tv_title = (TextView) view.findViewById(R.id.toolbar_three_tv_title);
        rl_back = (RelativeLayout) view.findViewById(R.id.toolbar_three_rl_back);

        tv_title.setText("My Drafts");
        rl_back.setOnClickListener(this);

        view_event = view.findViewById(R.id.frag_my_drafts_view_event);
        view_result = view.findViewById(R.id.frag_my_drafts_view_result);
        tv_report = (TextView) view.findViewById(R.id.frag_my_drafts_tv_report);
        tv_results = (TextView) view.findViewById(R.id.frag_my_drafts_tv_results);
        tv_report_count = (TextView) view.findViewById(R.id.frag_my_drafts_tv_report_count);
        tv_result_count = (TextView) view.findViewById(R.id.frag_my_drafts_tv_result_count);
        tv_report.setOnClickListener(this);
        tv_results.setOnClickListener(this);

        // onCreateView runs before onResume, so the badges are filled here to be correct as soon
        // as the layout is inflated.
        setReportCount();
        setResultCount();

        // The pending reports tab is the default and is put into the container each time the view
        // is created.
        fragment = new PendingReportFragment();
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frag_my_drafts_fl_container, fragment);
        fragmentTransaction.commit();

        return view;
    }

    @Override
    public void onClick(View view) {
        // Stays null for the back button, so the replace step below is skipped for it.
        Fragment fragment = null;

        switch (view.getId()) {
            case R.id.frag_my_drafts_tv_report:
                fragment = new PendingReportFragment();
                view_event.setVisibility(View.VISIBLE);
                view_result.setVisibility(View.GONE);
                break;

            case R.id.frag_my_drafts_tv_results:
                fragment = new PendingResultFragment();
                view_result.setVisibility(View.VISIBLE);
                view_event.setVisibility(View.GONE);
                break;

            case R.id.toolbar_three_rl_back:
                mActivity.onBackPressed();
                break;
        }

        if (fragment != null) {
            // Replacing the fragment
            Fragment fragmentExisting = getChildFragmentManager().findFragmentById(R.id.frag_my_drafts_fl_container);
            // Replaces the child only when it is of a different class, so tapping the active tab
            // just resets the underlines. For example, tapping tv_report while
            // PendingReportFragment is shown commits nothing.
            if (!fragment.getClass().getName().equals(fragmentExisting.getClass().getName())) {
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frag_my_drafts_fl_container, fragment);
                fragmentTransaction.commit();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloaded on every resume so that drafts added or removed on another screen show up when
        // the user returns.
        createIncidentList = dataBaseHelper.getAllIncident();
        createResultList = dataBaseHelper.getAllResult();
        setReportCount();
        setResultCount();
    }

    /**
     * Returns the list read in the last onResume, or null if onResume has not run yet.
     */
    public List<CreateIncident> getPendingReports() {
        return createIncidentList;
    }

    public List<CreateResult> getPendingResults() {
        return createResultList;
    }

    public void setReportCount() {
        // The badge is shown only when at least one incident is stored. With 3 drafts it reads
        // "3"; with 0 it is set to GONE and takes no space in the layout.
        if (dataBaseHelper.getAllIncident().size() > 0) {
            tv_report_count.setVisibility(View.VISIBLE);
            tv_report_count.setText(String.valueOf(dataBaseHelper.getAllIncident().size()));
        } else {
            tv_report_count.setVisibility(View.GONE);
        }
    }

    public void setResultCount() {
        // Same rule as the report badge, using the stored results count.
        if (dataBaseHelper.getAllResult().size() > 0) {
            tv_result_count.setVisibility(View.VISIBLE);
            tv_result_count.setText(String.valueOf(dataBaseHelper.getAllResult().size()));
        } else {
            tv_result_count.setVisibility(View.GONE);
        }
    }

}
