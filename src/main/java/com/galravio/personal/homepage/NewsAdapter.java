/*
 * Pages through a fixed list of fragments, one per position, in list order.
 */
package com.galravio.personal.homepage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galravio.main.BaseFragment;

import java.util.List;

/** The home page's carousel: one page per fragment. */
public class NewsAdapter extends FragmentPagerAdapter {
    private final List<BaseFragment> fragments;

    public NewsAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter keeps each made fragment in the manager, so this is asked once per
        // position while the pages live.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
