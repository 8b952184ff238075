/*
 * Backs an ExpandableListView with a two-level list in which each IncidentType is a group and its
 * sub-categories are the children. Group rows show the bold type name and an expand or collapse
 * arrow. Child rows show the sub-category name and an image that is visible only while that
 * sub-category is selected. Counts and lookups read the list on every call, so changes to
 * selection appear once the list view redraws.
 */
package com.norrino.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrino.android.R;
import com.norrino.android.model.IncidentType;

import java.util.List;

public class ExpandableListAdapterTwo extends BaseExpandableListAdapter {
    private Context context;
    private List<IncidentType> incidentTypeList;

    public ExpandableListAdapterTwo(Context context, List<IncidentType> incidentTypeList) {
        this.context = context;
        this.incidentTypeList = incidentTypeList;
    }

    @Override
    public Object getChild(int parentPosition, int childPosition) {
        return incidentTypeList.get(parentPosition).getSubCategories().get(childPosition);
    }

    /**
     * Ids are plain positions, which matches hasStableIds returning false: an id follows its
     * position when the list changes.
     */
    @Override
    public long getChildId(int parentPosition, int childPosition) {
        return childPosition;
    }

    /**
     * A recycled convertView is reused as it is, so the name and image visibility are set on every
     * call to overwrite what the row showed before.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.rt_incident_sub, null);
        }

        TextView tv = convertView.findViewById(R.id.rt_incident_sub_tv_name);
        ImageView im = convertView.findViewById(R.id.rt_incident_sub_im);

        tv.setText(incidentTypeList.get(groupPosition).getSubCategories().get(childPosition).getName());

        // Both branches set visibility so a reused row does not keep the selection mark of a
        // different sub-category.
        if(incidentTypeList.get(groupPosition).getSubCategories().get(childPosition).isSelected()){
            im.setVisibility(View.VISIBLE);
        }else{
            im.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int parentPosition) {
        return incidentTypeList.get(parentPosition).getSubCategories().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return incidentTypeList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return incidentTypeList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int parentPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.rowitem_cat_two, null);

        }

            TextView tv = convertView.findViewById(R.id.rowitem_cat_two_tv_cat_name);
            ImageView im = convertView.findViewById(R.id.im_indicator);

            // The bold typeface is applied on every call, so recycled and freshly inflated group
            // rows look the same.
            tv.setTypeface(null, Typeface.BOLD);
            tv.setText(incidentTypeList.get(parentPosition).getName());

            // The arrow follows the isExpanded flag supplied by the list view, not anything stored
            // in the adapter's data.
            if (isExpanded) {
                im.setImageResource(R.drawable.ic_expand_less);
            } else {
                // Either group does not have sub items or it is not expanded
                im.setImageResource(R.drawable.ic_expand_more);
            }



        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Every child is selectable, so the list can deliver a child click for each sub-category.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
