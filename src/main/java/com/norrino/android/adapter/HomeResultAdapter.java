/*
 * Pages a ViewPager through VoteResult items, each page showing a pie chart of party percentages
 * with a title, a description and a detail link. instantiateItem inflates a page, styles the
 * chart, fills it from the result, adds the page to the container and returns the view itself as
 * the page key, and destroyItem removes that view again. The detail link opens ViewResultFragment
 * through the hosting HomeActivity. No pager state is saved or restored.
 */
package com.norrino.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import com.norrino.android.R;
import com.norrino.android.activity.HomeActivity;
import com.norrino.android.fragment.ViewResultFragment;
import com.norrino.android.model.Party;
import com.norrino.android.model.VoteResult;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.ArrayList;
import java.util.List;

public class HomeResultAdapter extends PagerAdapter {

    private Context mcontext;
    private LayoutInflater inflater;
    private List<VoteResult> voteResultList;

    public HomeResultAdapter(Context context,List<VoteResult> voteResultList) {
        this.mcontext = context;
        this.voteResultList = voteResultList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view that instantiateItem returned, so it can be removed from the
        // container directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return voteResultList.size();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View view = inflater.inflate(R.layout.rowitem_result, container, false);

        PieChart pc = view.findViewById(R.id.rowitem_result_pc);
        TextView tv_title = view.findViewById(R.id.rowitem_result_tv_title);
        TextView tv_desc = view.findViewById(R.id.rowitem_result_tv_desc);
        TextView tv_detail = view.findViewById(R.id.rowitem_result_tv_detail);

        settingChartProperty(pc);

        /**
         * Setting Data
         */
        setData(pc,voteResultList.get(position),0f);
        tv_title.setText(voteResultList.get(position).getTitle());
        tv_desc.setText(voteResultList.get(position).getDescription());

        // The click handler casts the context to HomeActivity, so the adapter must be built with
        // that activity as its context.
        tv_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new ViewResultFragment();

                // Only pages after the first pass the state id and the title to the fragment; the
                // first page opens it with no arguments.
                if(position > 0){
                    Bundle bundle = new Bundle();
                    bundle.putString("stateId", voteResultList.get(position).getState_id());
                    bundle.putString("stateName", voteResultList.get(position).getTitle());
                    fragment.setArguments(bundle);
                }

                ((HomeActivity) mcontext).pushFragment(fragment);
            }
        });

        // Adds the page to the container at child index 0 before returning it as the page key.
        container.addView(view, 0);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the view itself, so the check compares the view with the returned
        // object.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Returning null here and ignoring restoreState means pages are always rebuilt from
     * voteResultList.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    /**
     * Gives each chart a donut look with a white hole at 45 percent of the radius inside a
     * translucent ring at 50. It has no description, legend, rotation or tap highlighting, and its
     * white slice labels use text size 10.
     */
    private void settingChartProperty(PieChart pc) {
        pc.getDescription().setEnabled(false);
        pc.setExtraOffsets(0.f, 0.f, 0.f, 0.f);
        pc.setDragDecelerationFrictionCoef(0.95f);
        pc.setCenterTextSize(10f);
        pc.setDrawHoleEnabled(true);
        pc.setHoleColor(Color.WHITE);
        pc.setTransparentCircleColor(Color.WHITE);
        pc.setTransparentCircleAlpha(110);
        pc.setHoleRadius(45f);
        pc.setTransparentCircleRadius(50f);
        pc.setDrawCenterText(true);
        pc.setRotationAngle(0);
        pc.setRotationEnabled(false);
        pc.setHighlightPerTapEnabled(false);
        pc.setEntryLabelColor(Color.WHITE);
        pc.setEntryLabelTextSize(10f);
        pc.setDrawEntryLabels(true);

        Legend l = pc.getLegend();
        l.setEnabled(false);
    }

    /**
     * Builds one slice per party in list order, using the parsed percent string as the value and
     * the short name as the label. colors[i] holds party i's color, so slices and colors stay
     * paired. A percent of "42.5" becomes a slice of 42.5, and a non-numeric string makes
     * Float.parseFloat throw NumberFormatException.
     */
    private void setData(PieChart pc, VoteResult vr, float rangex) {

        ArrayList<PieEntry> entries = new ArrayList<>();
        int[] colors = new int[vr.getPartyList().size()];
        for (int i = 0; i < vr.getPartyList().size(); i++) {
            Party party = vr.getPartyList().get(i);
            entries.add(new PieEntry(Float.parseFloat(party.getPercent()), party.getShort_name()));
            colors[i] = Color.parseColor(party.getColor_hash());
        }

        PieDataSet dataSet = new PieDataSet(entries, "");

        dataSet.setSliceSpace(1f);
        dataSet.setSelectionShift(5f);

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(8f);
        data.setValueTextColor(Color.WHITE);
        // Slice values are not drawn, so only the short-name labels appear on the slices.
        data.setDrawValues(false);
        pc.setData(data);

        // A collated percent of 40 makes the center read "40% Result Collated".
        pc.setCenterText(vr.getVoteSubmitedPercent() + "% Result Collated");

        pc.invalidate();
    }
}
