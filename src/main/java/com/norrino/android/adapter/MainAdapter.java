/*
 * Shows one row per party with its full name and an editable vote field, and writes each edit back
 * into the matching Party through setVote. The list field is public and edits land in its Party
 * objects, so the list holds the votes as they were typed.
 */
package com.norrino.android.adapter;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrino.android.R;
import com.norrino.android.model.Party;

import java.util.List;

public class MainAdapter extends RecyclerView.Adapter<MainAdapter.RestaurantViewHolder> {

    public List<Party> partyList;
    private int rowLayout;
    private Activity mActivity;

    public static class RestaurantViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        EditText et_votes;
        // Watcher attached for the currently bound position
        TextWatcher watcher;

        public RestaurantViewHolder(View v) {
            super(v);
            tv_name = v.findViewById(R.id.rt_send_result_tv_name);
            et_votes = v.findViewById(R.id.rt_send_result_et_votes);
        }
    }

    public MainAdapter(List<Party> partyList, int rowLayout, Activity mActivity) {
        this.partyList = partyList;
        this.rowLayout = rowLayout;
        this.mActivity = mActivity;
    }

    @Override
    public RestaurantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        return new RestaurantViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RestaurantViewHolder holder, int position) {
        final int pos = position;

        // Removing the previous watcher first stops the setText below from writing this row's new
        // value into the party the holder was bound to before.
        if (holder.watcher != null) {
            holder.et_votes.removeTextChangedListener(holder.watcher);
        }

        holder.tv_name.setText(partyList.get(position).getFull_name());
        holder.et_votes.setText(partyList.get(position).getVote());

        // The new watcher is added only after setText and captures this bind's position, so each
        // keystroke stores the field's full current text in the Party at that position.
        holder.watcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                partyList.get(pos).setVote(holder.et_votes.getText().toString());
            }
        };
        holder.et_votes.addTextChangedListener(holder.watcher);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound until parties are supplied.
        return partyList == null ? 0 : partyList.size();
    }

}
