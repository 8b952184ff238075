/*
 * Shows one election type's results as a tab inside MyResultsFragment. The type comes from the
 * "electionType" argument read in onCreate. In onCreateView it either lists the parent's
 * presidential (1) or governor (2) results through MyResultAdapter, or shows the "no result" text
 * when that list is empty. The lists belong to the parent and are read only when the view is
 * built, so the fragment must be created with arguments and nested in a MyResultsFragment.
 */
package com.norrino.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrino.android.R;
import com.norrino.android.adapter.MyResultAdapter;
import com.norrino.android.model.MyResult;

import java.util.ArrayList;
import java.util.List;

public class ResultFragment extends Fragment {

    private Activity mActivity;
    private List<MyResult> myResultList;

    private int electionType;

    private RecyclerView rv;
    private TextView tv_no_res_found;

    private MyResultsFragment parentFrag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        myResultList = new ArrayList<>();
        // getInt returns 0 when the key is absent; with 0 neither branch in onCreateView matches,
        // so the view is left as the layout defines it.
        electionType = getArguments().getInt("electionType");
        // The cast requires the parent to be a MyResultsFragment; a fragment placed anywhere else
        // throws here.
        parentFrag = (MyResultsFragment) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_res, container, false);
        tv_no_res_found = (TextView) view.findViewById(R.id.frag_res_tv_no_res_found);
        rv = (RecyclerView) view.findViewById(R.id.frag_res_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(layoutManager);

        // Type 1 uses the presidential list and type 2 the governor list; the empty check toggles
        // between the message and the RecyclerView so only one of them is visible.
        if(electionType == 1){
            if(parentFrag.getPresidentialResultList().isEmpty()){
                tv_no_res_found.setVisibility(View.VISIBLE);
                rv.setVisibility(View.GONE);
            }else {
                tv_no_res_found.setVisibility(View.GONE);
                rv.setVisibility(View.VISIBLE);
                MyResultAdapter adapter = new MyResultAdapter(parentFrag.getPresidentialResultList(), R.layout.rt_my_result, mActivity);
                // The type is set on the public field after construction, so the adapter knows
                // which election's rows it is rendering.
                adapter.electionType = electionType;
                rv.setAdapter(adapter);
            }

        }else if(electionType == 2){
            if(parentFrag.getGovernorResultList().isEmpty()){
                tv_no_res_found.setVisibility(View.VISIBLE);
                rv.setVisibility(View.GONE);
            }else {
                tv_no_res_found.setVisibility(View.GONE);
                rv.setVisibility(View.VISIBLE);
                MyResultAdapter adapter = new MyResultAdapter(parentFrag.getGovernorResultList(), R.layout.rt_my_result, mActivity);
                adapter.electionType = electionType;
                rv.setAdapter(adapter);
            }
        }

        return view;
    }


}
