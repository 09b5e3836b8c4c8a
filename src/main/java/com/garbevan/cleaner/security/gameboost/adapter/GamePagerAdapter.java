/*
 * Serves a fixed list of prebuilt page views to a ViewPager, taking each page title from a
 * parallel list at the same index. instantiateItem attaches the view at that position and returns
 * the view itself as the page key, which is why isViewFromObject can compare by identity;
 * destroyItem detaches the same view. The page count comes from the views list alone, so the
 * titles list needs at least as many entries.
 */
package com.garbevan.cleaner.security.gameboost.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class GamePagerAdapter extends PagerAdapter {
    private List<String> titles;
    private List<View> views;

    public GamePagerAdapter(List<String> titles, List<View> views) {
        this.titles = titles;
        this.views = views;
    }

    @Override
    public int getCount() {
        return this.views != null ? this.views.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(this.views.get(position));
        return this.views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(this.views.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
