/*
 * Pages a ViewPager through drawable resource ids, one page per list entry, each inflated from the
 * walkthrough row layout; the page view doubles as the key object the pager tracks.
 */
package com.norrino.android.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.norrino.android.R;

import java.util.List;

public class WalkthroughAdapter extends PagerAdapter {

    private List<Integer> imageList;
    private Context mcontext;
    private LayoutInflater inflater;

    public WalkthroughAdapter(Context mcontext,List<Integer> imageList) {
        this.mcontext = mcontext;
        this.imageList = imageList;
        inflater = LayoutInflater.from(mcontext);
    }

    @Override
    public void destroyItem(final ViewGroup collection, final int position, final Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        // attachToRoot is false because the view is added to the pager explicitly below.
        View imageLayout = inflater.inflate(R.layout.rowitem_walkthrough, viewGroup, false);
        ImageView iv = (ImageView)imageLayout.findViewById(R.id.rowitem_walkthrough_im);
        // Each list entry must be a drawable resource id, which is shown as the background.
        iv.setBackgroundResource(imageList.get(position));
        viewGroup.addView(imageLayout, 0);
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the page view itself as its key.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // No pager state is saved, and restoreState ignores its input.
        return null;
    }
}
