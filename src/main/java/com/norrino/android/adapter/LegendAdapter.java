/*
 * Lists parties as legend rows, each with the short name, the vote percent and a swatch in the
 * party's color. The row layout passed in must give the swatch view a GradientDrawable background,
 * because binding casts that background to recolor it.
 */
package com.norrino.android.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrino.android.R;
import com.norrino.android.model.Party;

import java.util.List;

public class LegendAdapter extends RecyclerView.Adapter<LegendAdapter.RestaurantViewHolder> {

    private List<Party> partyList;
    private int rowLayout;
    private Activity mActivity;

    public static class RestaurantViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name,tv_vote_percent;
        ImageView iv_color;

        public RestaurantViewHolder(View v) {
            super(v);
            iv_color = v.findViewById(R.id.rt_legend_iv_color);
            tv_name = v.findViewById(R.id.rt_legend_tv_name);
            tv_vote_percent = v.findViewById(R.id.rt_legend_tv_vote_percent);

        }
    }

    public LegendAdapter(List<Party> partyList, int rowLayout, Activity mActivity) {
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
    public void onBindViewHolder(RestaurantViewHolder holder, final int position) {
        holder.tv_name.setText(partyList.get(position).getShort_name());
        // A percent of "42.5" is shown as "42.5 %". The swatch then gets both its stroke and its
        // fill in the party color, and the stroke width is the margin_3 dimension in pixels,
        // truncated to an int.
        holder.tv_vote_percent.setText(partyList.get(position).getPercent()+" %");
        ((GradientDrawable)holder.iv_color.getBackground()).setStroke((int) mActivity.getResources().getDimension(R.dimen.margin_3), Color.parseColor(partyList.get(position).getColor_hash()));
        ((GradientDrawable)holder.iv_color.getBackground()).setColor(Color.parseColor(partyList.get(position).getColor_hash()));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no legend rows are created until parties are supplied.
        return partyList == null ? 0 : partyList.size();
    }

}
