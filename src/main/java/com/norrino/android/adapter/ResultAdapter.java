/*
 * Shows one row per party with its short name, its full name and its vote count followed by the
 * percentage in brackets, so a vote of 120 at 40 percent reads "120 (40%)". The rows come from the
 * list given to the constructor, which is kept in a static field.
 */
package com.norrino.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrino.android.R;
import com.norrino.android.model.PartyData;

import java.util.List;

public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.RestaurantViewHolder> {

    /**
     * This field is static, so each new adapter replaces the list that every instance, and any
     * other code reading ResultAdapter.partyDataList, sees.
     */
    public static List<PartyData> partyDataList;
    private int rowLayout;
    private Activity mActivity;


    public ResultAdapter(List<PartyData> partyDataList, int rowLayout, Activity mActivity) {
        this.partyDataList = partyDataList;
        this.rowLayout = rowLayout;
        this.mActivity = mActivity;
    }

    public static class RestaurantViewHolder extends RecyclerView.ViewHolder {
        TextView tv_short_name, tv_full_name, tv_result;

        public RestaurantViewHolder(View v) {
            super(v);
            tv_short_name = v.findViewById(R.id.rt_party_data_tv_short_name);
            tv_full_name = v.findViewById(R.id.rt_party_data_tv_full_name);
            tv_result = v.findViewById(R.id.rt_party_data_tv_result);
        }
    }

    @Override
    public RestaurantViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(rowLayout, viewGroup, false);
        return new RestaurantViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RestaurantViewHolder holder, final int position) {
        holder.tv_short_name.setText(partyDataList.get(position).getShort_name());
        holder.tv_full_name.setText(partyDataList.get(position).getFull_name());
        // The vote and percent values are turned into text by string concatenation, so they appear
        // exactly as the model returns them.
        holder.tv_result.setText(partyDataList.get(position).getVote()+" ("+partyDataList.get(position).getPercent()+"%)");
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows instead of failing.
        return (partyDataList == null) ? 0 : partyDataList.size();
    }


}
