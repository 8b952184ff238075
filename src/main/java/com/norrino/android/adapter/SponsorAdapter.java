/*
 * Shows sponsor images through Picasso, each resized to 200 by 200 with a centre crop.
 * onlyScaleDown stops smaller images from being enlarged. A sponsor with an empty image URL gets
 * the local placeholder image, and a remote image shows the same placeholder while it loads.
 */
package com.norrino.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrino.android.R;
import com.norrino.android.model.Sponsors;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SponsorAdapter extends RecyclerView.Adapter<SponsorAdapter.RestaurantViewHolder> {

    private List<Sponsors> sponsorsList;
    private int rowLayout;
    private Activity mActivity;

    public SponsorAdapter(List<Sponsors> sponsorsList, int rowLayout, Activity mActivity) {
        this.sponsorsList = sponsorsList;
        this.rowLayout = rowLayout;
        this.mActivity = mActivity;
    }

    public static class RestaurantViewHolder extends RecyclerView.ViewHolder {
        ImageView iv;

        public RestaurantViewHolder(View v) {
            super(v);
            iv = v.findViewById(R.id.rt_sponsor_iv);
        }
    }

    @Override
    public RestaurantViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(rowLayout, viewGroup, false);
        return new RestaurantViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RestaurantViewHolder holder, final int position) {
        // An empty URL loads the placeholder drawable instead of requesting a blank path. The URL
        // must be non-null, since equals is called on it.
        if (sponsorsList.get(position).getImage_URL().equals(""))
            Picasso.get().load(R.drawable.image_placeholder).resize(200, 200)
                    .centerCrop().onlyScaleDown()
                    .into(holder.iv);
        else
            Picasso.get().load(sponsorsList.get(position).getImage_URL()).resize(200, 200)
                    .centerCrop().onlyScaleDown()
                    .placeholder(R.drawable.image_placeholder)
                    .into(holder.iv);
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows instead of failing.
        return (sponsorsList == null) ? 0 : sponsorsList.size();
    }


}
