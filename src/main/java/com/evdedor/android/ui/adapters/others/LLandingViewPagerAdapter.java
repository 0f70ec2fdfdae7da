/*
 * Adapts a caller-owned list of search fragments to a ViewPager. The adapter keeps no state beyond
 * the list reference.
 */
package com.evdedor.android.ui.adapters.others;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.evdedor.android.ui.fragments.explorer.FFragmentSearchDuby;

import java.util.List;

/**
 * One ViewPager page per search fragment, in list order.
 */
public class LLandingViewPagerAdapter extends FragmentPagerAdapter {
    private List<FFragmentSearchDuby> fragments;

    /**
     * The list is kept by reference, not copied.
     */
    public LLandingViewPagerAdapter(FragmentManager fm, List<FFragmentSearchDuby> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter asks for a position only when it holds no fragment for it yet, and
        // keeps the returned instance afterwards.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
