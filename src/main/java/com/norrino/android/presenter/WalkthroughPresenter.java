/*
 * Supplies the walkthrough pages as three parallel lists built fresh on each call: images, titles
 * and descriptions. The same index in each list belongs to the same page, so a change to one list
 * needs the matching entry in the other two.
 */
package com.norrino.android.presenter;

import android.app.Activity;

import com.norrino.android.R;
import com.norrino.android.view.BaseView;

import java.util.ArrayList;
import java.util.List;

/**
 * The walkthrough pages: one image, title and description each (report events, send results, view results).
 */
public class WalkthroughPresenter extends BasePresenter {
    private BaseView mView;
    private Activity mActivity;

    public WalkthroughPresenter(BaseView mView, Activity mActivity) {
        super(mView, mActivity);
        this.mView = mView;
        this.mActivity = mActivity;
    }

    /**
     * Returns drawable resource ids, not images; the caller loads them.
     */
    public List<Integer> getImageList() {
        List<Integer> imageList = new ArrayList<>();
        imageList.add(R.drawable.walkthrough_one);
        imageList.add(R.drawable.walkthrough_two);
        imageList.add(R.drawable.walkthrough_three);
        return imageList;
    }

    /**
     * Each title is resolved through mActivity, so it follows the activity's current locale.
     */
    public List<String> getTitleList() {
        List<String> titleList = new ArrayList<>();
        titleList.add(mActivity.getString(R.string.walkthrough_title_one));
        titleList.add(mActivity.getString(R.string.walkthrough_title_two));
        titleList.add(mActivity.getString(R.string.walkthrough_title_three));
        return titleList;
    }

    /**
     * Kept in the same page order as getImageList and getTitleList.
     */
    public List<String> getDescriptionList() {
        List<String> descriptionList = new ArrayList<>();
        descriptionList.add(mActivity.getString(R.string.walkthrough_desc_one));
        descriptionList.add(mActivity.getString(R.string.walkthrough_desc_two));
        descriptionList.add(mActivity.getString(R.string.walkthrough_desc_three));
        return descriptionList;
    }
}
