/*
 * Shows a list of Comment items in a RecyclerView, one inflated row per comment with the author
 * name, the text and a formatted date. The caller supplies both the list and the row layout
 * resource, and that layout must contain the three TextView ids the view holder looks up.
 */
package com.norrino.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrino.android.R;
import com.norrino.android.model.Comment;
import com.norrino.android.util.AppConstants;

import java.util.LinkedList;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.RestaurantViewHolder> {

    private LinkedList<Comment> commentList;
    private int rowLayout;
    private Activity mActivity;

    public static class RestaurantViewHolder extends RecyclerView.ViewHolder {
        TextView tv_text,tv_date,tv_name;

        public RestaurantViewHolder(View v) {
            super(v);
            tv_text = v.findViewById(R.id.rowitem_comment_tv_text);
            tv_date = v.findViewById(R.id.rowitem_comment_tv_date);
            tv_name = v.findViewById(R.id.rowitem_comment_tv_name);
        }
    }

    /**
     * Keeps the caller's list reference, so later changes to that list appear only after the
     * caller notifies the adapter.
     */
    public CommentAdapter(LinkedList<Comment> commentList, int rowLayout, Activity mActivity) {
        this.commentList = commentList;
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
        holder.tv_name.setText(commentList.get(position).getName());
        holder.tv_text.setText(commentList.get(position).getText());
        // The stored date goes through AppConstants.convertUTCDate before display instead of being
        // shown as stored.
        holder.tv_date.setText(AppConstants.convertUTCDate(commentList.get(position).getDate()));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any comments are
        // loaded.
        return commentList == null ? 0 : commentList.size();
    }

}
