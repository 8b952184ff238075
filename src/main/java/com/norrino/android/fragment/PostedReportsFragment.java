/*
 * Lists the reports already posted, taken from the parent MyReportsFragment. Tapping a row opens
 * IncidentDetailActivity for that incident. The list is read once in onCreateView, not on resume.
 * It stays in a field so the click handler can map a tapped position to the same element the
 * adapter shows. An adapter is attached even when the list is empty, with a no-data label shown
 * instead.
 */
package com.norrino.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrino.android.R;
import com.norrino.android.activity.IncidentDetailActivity;
import com.norrino.android.adapter.EventAdapter;
import com.norrino.android.model.Incident;
import com.norrino.android.util.RecyclerItemClickListener;

import java.util.List;

public class PostedReportsFragment extends Fragment {


    private RecyclerView rv;
    private TextView tv_no_data;
    /**
     * Captured in onCreate, before the view exists; it serves as the context for the layout
     * manager, the touch listener and the detail intent.
     */
    private Activity mActivity;
    private MyReportsFragment parentFrag;
    /**
     * Shared by the adapter and the click handler, so row position n always refers to element n of
     * this list.
     */
    private List<Incident> incidentList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_posted_reports, container, false);
        tv_no_data = (TextView) view.findViewById(R.id.frag_posted_reports_tv_no_data);
        rv = (RecyclerView) view.findViewById(R.id.frag_posted_reports_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(layoutManager);
        rv.addOnItemTouchListener(new RecyclerItemClickListener(mActivity, rv, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(mActivity, IncidentDetailActivity.class);
                // The id and sub-type name of the tapped incident are passed as extras so the
                // detail screen can identify what to show.
                intent.putExtra("incidentId", incidentList.get(position).get_id());
                intent.putExtra("subIncidentTypeName", incidentList.get(position).getSub_incident_type_name());
                startActivity(intent);
            }

            // Long presses are accepted but do nothing.
            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));
        parentFrag = (MyReportsFragment) getParentFragment();
        // Read only here, so reports posted later are not shown until the view is created again.
        incidentList = parentFrag.getPostedReports();

        // A null list and an empty list are treated alike: both show the label.
        if (incidentList == null || incidentList.isEmpty()) {
            tv_no_data.setVisibility(View.VISIBLE);
        } else {
            tv_no_data.setVisibility(View.GONE);
        }

        // Attached even when the list is null or empty, so the list always has an adapter.
        EventAdapter adapter = new EventAdapter(incidentList, R.layout.rt_inc, mActivity);
        rv.setAdapter(adapter);
        return view;
    }
}
