/*
 * Serves a fixed set of pre-built views as ViewPager pages, each paired with the title at the same
 * index, so titles must be at least as long as views. The view itself is the page key, which is
 * why matching is by identity.
 */
package com.garbevan.cleaner.security.appmanager.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class TabPagerAdapter extends PagerAdapter {

    private List<String> titles;
    private List<View> views;

    public TabPagerAdapter(List<String> titles, List<View> views) {
        this.titles = titles;
        this.views = views;
    }

    @Override
    public int getCount() {
        return this.views != null ? this.views.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view as its key, so the page and its key are the same
        // object.
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page is added to the container and returned as the key that destroyItem later
        // removes.
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

}
