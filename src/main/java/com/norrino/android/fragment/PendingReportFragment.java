/*
 * Shows the pending incident reports held by the parent fragment as a vertical list, and shows a
 * no-data label when there are none. onCreateView binds the views and remembers the parent only
 * when it is a MyDraftFragment. onResume then reads the list again each time. With a draft parent
 * it uses getPendingReports; otherwise it casts the parent to MyReportsFragment and uses
 * getUnsavedReports. It then rebuilds the adapter so the rows match the current data.
 */
package com.norrino.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrino.android.R;
import com.norrino.android.adapter.PendingEventAdapter;
import com.norrino.android.model.CreateIncident;
import com.norrino.android.util.SimpleDividerItemDecoration;

import java.util.List;

public class PendingReportFragment extends Fragment {

    private RecyclerView rv;
    private TextView tv_no_data;
    /**
     * Non-null only when the parent is a MyDraftFragment; null makes onResume use
     * MyReportsFragment, and it is passed to the adapter as null.
     */
    private MyDraftFragment parentFrag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_pend_report, container, false);
        tv_no_data = (TextView) view.findViewById(R.id.frag_pend_report_tv_no_data);
        rv = (RecyclerView) view.findViewById(R.id.frag_pend_report_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(layoutManager);
        // Turns off nested scrolling so the list does not take part in nested scrolls with an
        // enclosing scrolling view.
        rv.setNestedScrollingEnabled(false);
        rv.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        if (getParentFragment() instanceof MyDraftFragment) parentFrag = (MyDraftFragment) getParentFragment();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume so reports added or removed while this screen was hidden appear
        // without recreating the view.
        List<CreateIncident> list = parentFrag != null ? parentFrag.getPendingReports() : ((MyReportsFragment) getParentFragment()).getUnsavedReports();
        if(list == null){
            tv_no_data.setVisibility(View.VISIBLE);
        }else if(list.isEmpty()){
            tv_no_data.setVisibility(View.VISIBLE);
            // Clearing the adapter stops rows from an earlier non-empty list staying visible under
            // the no-data label.
            rv.setAdapter(null);
        }else {
            tv_no_data.setVisibility(View.GONE);
            // A fresh adapter is built on every resume rather than updating the old one.
            PendingEventAdapter adapter = new PendingEventAdapter(list, R.layout.rowitem_pend_report, getActivity(),parentFrag);
            rv.setAdapter(adapter);
        }
    }
}
