/*
 * Binds Incident items into RecyclerView rows showing the reporter name, a short description, the
 * incident type label in that type's color, a formatted date, a comment count, a location line, a
 * thumbnail loaded with Picasso and a play icon for incidents that have a video.
 * onCreateViewHolder inflates the caller's row layout, and the view holder caches the child views
 * once. onBindViewHolder sets each displayed field on every bind and covers both outcomes of each
 * choice, so a recycled row does not keep values from an earlier incident.
 */
package com.norrino.android.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrino.android.R;
import com.norrino.android.model.Incident;
import com.norrino.android.util.AppConstants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class EventAdapter extends RecyclerView.Adapter<EventAdapter.RestaurantViewHolder> {

    private List<Incident> incidentList;
    private int rowLayout;
    private Activity mActivity;

    public static class RestaurantViewHolder extends RecyclerView.ViewHolder {
        TextView tv_address,tv_desc,tv_date,tv_view_count,tv_comm_count,tv_name,tv_type_name;
        ImageView im_type,im,im_play;
        public RestaurantViewHolder(View v) {
            super(v);
            tv_address = v.findViewById(R.id.rowitem_incident_tv_address);
            tv_name = v.findViewById(R.id.rowitem_incident_tv_name);
            tv_date = v.findViewById(R.id.rowitem_incident_tv_date);
            tv_desc = v.findViewById(R.id.rowitem_incident_tv_desc);
            tv_type_name = v.findViewById(R.id.rowitem_incident_tv_type_name);
            tv_comm_count = v.findViewById(R.id.rowitem_incident_tv_comm_count);
            tv_view_count = v.findViewById(R.id.rowitem_incident_tv_view_count);
            im_type = v.findViewById(R.id.rowitem_incident_im_type);
            im = v.findViewById(R.id.rowitem_incident_im);
            im_play = v.findViewById(R.id.rowitem_incident_im_play);
        }
    }

    public EventAdapter(List<Incident> incidentList, int rowLayout, Activity mActivity) {
        this.incidentList = incidentList;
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

        holder.tv_address.setText(computeAddress(incidentList.get(position)));

        // Anonymous incidents show the value of getAnonymous() where other incidents show the
        // user's name.
        if(incidentList.get(position).isAnonymous()){
            holder.tv_name.setText(incidentList.get(position).getAnonymous());
        }else{
            holder.tv_name.setText(incidentList.get(position).getUser_name());
        }

        holder.tv_desc.setText(incidentList.get(position).getShort_description());

        holder.tv_type_name.setText(incidentList.get(position).getIncident_type_name());
        // Color.parseColor throws IllegalArgumentException unless the type color is a string it
        // accepts, such as "#RRGGBB".
        holder.tv_type_name.setTextColor(Color.parseColor(incidentList.get(position).getIncident_type_color()));

        holder.tv_date.setText(AppConstants.convertUTCDate(incidentList.get(position).getCreatedAt()));

        // If AppConstants.format throws for the count, the plain number is shown instead, so one
        // bad value does not stop the row from binding.
        try{
            holder.tv_comm_count.setText(AppConstants.format(incidentList.get(position).getComments()));
        }catch (Exception e){
            holder.tv_comm_count.setText(String.valueOf(incidentList.get(position).getComments()));
        }

        // An empty image URL loads the bundled placeholder directly; otherwise the placeholder
        // shows only until the remote image arrives. Both paths crop to 200x200, and onlyScaleDown
        // keeps a smaller image from being enlarged.
        if(incidentList.get(position).getImage_url().equals("")){
            Picasso.get().load(R.drawable.image_placeholder).resize(200, 200).centerCrop().onlyScaleDown()
                    .into(holder.im);
        }else {
            Picasso.get().load(incidentList.get(position).getImage_url()).resize(200, 200).centerCrop().onlyScaleDown()
                    .placeholder(R.drawable.image_placeholder)
                    .into(holder.im);
        }

        // Visibility is set in both branches because a recycled row may still be showing the play
        // icon from a previous incident.
        if(incidentList.get(position).getVideo_url().equals("")){
            holder.im_play.setVisibility(View.GONE);
        }else{
            holder.im_play.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before incidents are loaded.
        return incidentList == null ? 0 : incidentList.size();
    }

    /**
     * Joins the non-empty LGA and state with ", ": LGA "X" and state "Y" give "X, Y", an empty LGA
     * gives "Y", and both empty give an empty string.
     */
    private String computeAddress(Incident incident){
        List<String> addressComponent = new ArrayList<>();
        if(!incident.getLga().equals("")){
            addressComponent.add(incident.getLga());
        }
        if(!incident.getState().equals("")){
            addressComponent.add(incident.getState());
        }
        return TextUtils.join(", ", addressComponent);
    }
}
