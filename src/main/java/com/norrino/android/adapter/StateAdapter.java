/*
 * Lists states by name and reports a tap on a name to the listener, passing that state's id and
 * name so the caller can react to the choice. The listener is given to the constructor and kept
 * for every row.
 */
package com.norrino.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrino.android.R;
import com.norrino.android.model.State;

import java.util.List;

public class StateAdapter extends RecyclerView.Adapter<StateAdapter.RestaurantViewHolder> {

    private List<State> stateList;
    private int rowLayout;
    private Activity mActivity;
    private StateAdapterInterface mListener;

    /**
     * Callers implement this to receive the state that was tapped, as its id and display name.
     */
    public interface StateAdapterInterface{
        void onAdapterClick(String id, String name);
    }

    public StateAdapter(StateAdapterInterface mListener,List<State> stateList, int rowLayout, Activity mActivity) {
        this.mListener = mListener;
        this.stateList = stateList;
        this.rowLayout = rowLayout;
        this.mActivity = mActivity;
    }

    public static class RestaurantViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;

        public RestaurantViewHolder(View v) {
            super(v);
            tv_name = v.findViewById(R.id.rowitem_state_tv_name);
        }
    }

    @Override
    public RestaurantViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(rowLayout, viewGroup, false);
        return new RestaurantViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RestaurantViewHolder holder, final int position) {
        holder.tv_name.setText(stateList.get(position).getName());
        // The click listener is set on the name view only, so just taps on that view are reported.
        // It is set again on every bind, so a recycled row reports its current state.
        holder.tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured when the row is bound, so it must still index the same
                // state when the tap happens.
                mListener.onAdapterClick(stateList.get(position).get_id(), stateList.get(position).getName());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows instead of failing.
        return (stateList == null) ? 0 : stateList.size();
    }


}
