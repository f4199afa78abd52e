/*
 * Pager adapter over a fixed list of prebuilt page views. instantiateItem adds the list's view to
 * the pager and returns the view itself as the page key. isViewFromObject matches that key by
 * identity, and destroyItem removes the view again.
 */
package com.melsator.txapp.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.melsator.txapp.view.JazzyViewPager;

import java.util.List;

/**
 * Pages of the face panel: page i is the i-th view of the list, shown in the given pager.
 */
public class FacePageAdeapter extends PagerAdapter {

    private List<View> m_lsViews;
    private JazzyViewPager m_viewPager;

    public FacePageAdeapter(List<View> lv, JazzyViewPager viewPager) {
        m_lsViews = lv;
        m_viewPager = viewPager;
    }

    @Override
    public int getCount() {
        return m_lsViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = m_lsViews.get(position);
        // A page view can have only one parent; it is taken back if it is still attached.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Pages are added to the pager given at construction rather than to the container
        // argument.
        m_viewPager.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        m_viewPager.removeView((View) object);
    }
}
