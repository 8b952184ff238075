/*
 * Lists the user's results by state, LGA, ward and polling unit, and when a row is tapped it
 * starts EnterPartyVotesActivity with a CreateResult prefilled from that row. Each level below
 * state may be null, and both the row text and the prefilled fields fall back to empty names for
 * missing levels. electionType is read at tap time, so it must be set before a row is tapped for
 * its value to reach CreateResult.
 */
package com.norrino.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrino.android.R;
import com.norrino.android.activity.EnterPartyVotesActivity;
import com.norrino.android.model.CreateResult;
import com.norrino.android.model.MyResult;

import java.util.List;

public class MyResultAdapter extends RecyclerView.Adapter<MyResultAdapter.RestaurantViewHolder> {

    /**
     * Public so that the caller can set it; it is copied into each CreateResult when a row is
     * tapped.
     */
    public int electionType;

    private List<MyResult> myResultList;
    private int rowLayout;
    private Activity mActivity;

    public static class RestaurantViewHolder extends RecyclerView.ViewHolder {
        TextView tv_state,tv_lga,tv_ward,tv_pu,tv_add;

        public RestaurantViewHolder(View v) {
            super(v);
            tv_state = v.findViewById(R.id.rt_my_result_tv_state);
            tv_lga = v.findViewById(R.id.rt_my_result_tv_lga);
            tv_ward = v.findViewById(R.id.rt_my_result_tv_ward);
            tv_pu = v.findViewById(R.id.rt_my_result_tv_pu);
            tv_add = v.findViewById(R.id.rt_my_result_tv_add);
        }
    }

    public MyResultAdapter(List<MyResult> myResultList, int rowLayout, Activity mActivity) {
        this.myResultList = myResultList;
        this.rowLayout = rowLayout;
        this.mActivity = mActivity;
    }

    @Override
    public RestaurantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        return new RestaurantViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RestaurantViewHolder holder, final int position) {
        // The state is read without a null check, so every MyResult must have one.
        holder.tv_state.setText(myResultList.get(position).getState().getName());
        // Missing lower levels are set to empty text so a recycled row does not show another
        // result's names.
        if(myResultList.get(position).getLga() != null){
            holder.tv_lga.setText(myResultList.get(position).getLga().getName());
        } else {
            holder.tv_lga.setText("");
        }
        if(myResultList.get(position).getWard()  != null){
            holder.tv_ward.setText(myResultList.get(position).getWard().getName());
        } else {
            holder.tv_ward.setText("");
        }
        if(myResultList.get(position).getPolling_unit()  != null){
            holder.tv_pu.setText(myResultList.get(position).getPolling_unit().getName());
        } else {
            holder.tv_pu.setText("");
        }
        holder.tv_add.setText(computeFullAddress(myResultList.get(position)));

        // A new listener is set on each bind and captures this row's position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CreateResult createResult = new CreateResult();

                MyResult myResult = myResultList.get(position);

                createResult.setElection_type(electionType);

                createResult.setState_name(myResult.getState().getName());
                createResult.setState_id(myResult.getState().get_id());

                // For a missing level only the name is set to empty; the id setter is not called,
                // so that id keeps whatever default CreateResult gives it.
                if(myResult.getLga() == null){
                    createResult.setLga_name("");
                } else{
                    createResult.setLga_name(myResult.getLga().getName());
                    createResult.setLga_id(myResult.getLga().get_id());
                }

                if(myResult.getWard() == null){
                    createResult.setWard_name("");
                }else {
                    createResult.setWard_name(myResult.getWard().getName());
                    createResult.setWard_id(myResult.getWard().get_id());
                }

                if(myResult.getPolling_unit() == null){
                    createResult.setPolling_unit_name("");
                }else{
                    createResult.setPolling_unit_name(myResult.getPolling_unit().getName());
                    // The polling unit id is uppercased before it is stored, unlike the other ids.
                    createResult.setPolling_unit_id(myResult.getPolling_unit().get_id().toUpperCase());
                }

                // The remaining fields start blank, except that the registered voter count is "0"
                // and isReady is 3.
                createResult.setParties_data("");
                createResult.setReg_voters("0");
                createResult.setAcc_voters("");
                createResult.setTotal_votes("");
                createResult.setMedia_path("");
                createResult.setNote("");
                createResult.setIsReady(3);

                // The CreateResult is passed as the "CreateResult" extra, along with "From" set to
                // "SendResult".
                mActivity.startActivity(new Intent(mActivity, EnterPartyVotesActivity.class).putExtra("From", "SendResult").putExtra("CreateResult", createResult));
            }
        });
    }

    @Override
    public int getItemCount() {
        return myResultList == null ? 0 : myResultList.size();
    }

    /**
     * Joins the levels that are present with " - " after the state: state S, LGA L, no ward and
     * polling unit P give "S - L - P".
     */
    private String computeFullAddress(MyResult myResult) {
        StringBuilder address = new StringBuilder();
        address.append(myResult.getState().getName());

        if (myResult.getLga() != null) {
            address.append(" - " + myResult.getLga().getName());
        }

        if (myResult.getWard() != null) {
            address.append(" - " + myResult.getWard().getName());
        }

        if (myResult.getPolling_unit() != null) {
            address.append(" - " + myResult.getPolling_unit().getName());
        }

        return address.toString();
    }
}
