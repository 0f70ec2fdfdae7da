/*
 * Hosts a search field above a pager of five FFragmentSearchDuby pages. The first four pages are
 * tied to tab buttons by resource id, and tapping a button switches the pager. Each page selection
 * recolors the old and new tab and asks the selected page to search. The fifth page has button id
 * 0, so it has no tab and is reached only by submitting the search field, which sends the query
 * there. On each resume a lock overlay is shown or hidden from the tab bar's lock state for this
 * tab.
 */
package com.evdedor.android.ui.fragments.explorer;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.evdedor.android.App;
import com.evdedor.android.R;
import com.evdedor.android.helpers.utils.DBKeyboard;
import com.evdedor.android.ui.adapters.others.LLandingViewPagerAdapter;
import com.evdedor.android.ui.fragments.DBTabBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ExploreFragment extends DBTabBaseFragment
        implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager viewPager;
    private LLandingViewPagerAdapter pageAdapter;
    /**
     * A page's index is its pager position, and index 4 is the results page that
     * callFragmentSearch uses.
     */
    private List<FFragmentSearchDuby> fragments;
    private EditText searchKeyTV;
    private FrameLayout mLockFl;
    public int activeTab = 1;
    private ImageView mSearchIv;
    /**
     * Starts at 0 to match the pager's first page, so the first page change recolors the correct
     * tab.
     */
    private int lastPageIndex = 0;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        mLayoutResId = R.layout.fragment_explore;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mHasLoaded)
            return;
        mHasLoaded = true;
        picassoTag = "ExploreImage";

        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        App.setScreenSize(mThis);
        // Checked on every resume, so the overlay follows lock changes made while this fragment
        // was not shown.
        boolean isLock = mThis.mTabBar.isExploreLocked(false);
        mLockFl.setVisibility(isLock ? View.VISIBLE : View.GONE);
    }

    private void initViews() {
        mLockFl = (FrameLayout) mView.findViewById(R.id.explore_lock_fl);
        mView.findViewById(R.id.reset_search_but).setOnClickListener(this);
        mSearchIv = (ImageView) mView.findViewById(R.id.reset_search_iv);
        searchKeyTV = (EditText) mView.findViewById(R.id.search_key);
        searchKeyTV.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the cancel icon while there is text. The reset button clears the text,
                // which turns the icon back into the search icon.
                mSearchIv.setImageResource(searchKeyTV.getText().toString().isEmpty()
                        ? R.drawable.search
                        : R.drawable.ic_cancel);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };

        searchKeyTV.addTextChangedListener(textWatcher);
        // Only the keyboard's search action starts a search; returning false leaves other actions
        // to default handling.
        searchKeyTV.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    callFragmentSearch();
                    return true;
                }
                return false;
            }
        });

        viewPager = (ViewPager) mView.findViewById(R.id.viewpager);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        fragments = getFragments();
        pageAdapter = new LLandingViewPagerAdapter(mThis.getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pageAdapter);
        activeTab = 0;
        viewPager.addOnPageChangeListener(this);

        // Pages with button id 0 get no tab listener, and id is a final copy of the loop index for
        // the click callback.
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i).buttonId != 0) {
                final int id = i;
                View view = mView.findViewById(fragments.get(i).buttonId);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewPager.setCurrentItem(id);
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.reset_search_but)
            searchKeyTV.setText("");
    }

    private void callFragmentSearch() {
        // 4 is the position of the tabless results page built last in getFragments.
        int pos = 4;
        FFragmentSearchDuby fTop = fragments.get(pos);
        DBKeyboard.hideFrom(mThis, searchKeyTV);

        String key = searchKeyTV.getText().toString().trim();
        // A query with neither a leading # nor @ gets @ prepended, and the field shows that. The
        // length check counts the prefix: "ab" becomes "@ab" (3) and is searched, while "a"
        // becomes "@a" and an empty field becomes "@", both of which clear the page.
        if (!key.startsWith("#") && !key.startsWith("@")) {
            key = "@" + key;
            searchKeyTV.setText(key);
        }

        if (key.length() > 2) {
            fTop.page = 0;
            fTop.doSearch(key);
        } else {
            fTop.clear();
        }

        // Switching to the page fires onPageSelected, which calls doSearch(true); when the page is
        // already current, that call is made here, so the page searches in both cases.
        if (viewPager.getCurrentItem() != pos) {
            viewPager.setCurrentItem(pos);
        }else {
            fTop.doSearch(true);
        }
    }

    private List<FFragmentSearchDuby> getFragments() {
        List<FFragmentSearchDuby> fragments = new ArrayList<FFragmentSearchDuby>();
        fragments.add(FFragmentSearchDuby.newInstance(R.id.trending_but));
        fragments.add(FFragmentSearchDuby.newInstance(R.id.recent_but));
        fragments.add(FFragmentSearchDuby.newInstance(R.id.featured_but));
        fragments.add(FFragmentSearchDuby.newInstance(R.id.topusers_but));
        // Button id 0 marks the results page, which has no tab button.
        fragments.add(FFragmentSearchDuby.newInstance(0));

        return fragments;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        DBKeyboard.hideFrom(mThis, searchKeyTV);

        // The previous tab turns olive green and the new one white; the tabless results page is
        // skipped on both sides.
        if (fragments.get(lastPageIndex).buttonId != 0) {
            View view = mView.findViewById(fragments.get(lastPageIndex).buttonId);
            if (view != null) {
                Button tab = (Button) view;
                tab.setTextColor(getResources().getColor(R.color.olive_green));
            }
        }
        if (fragments.get(i).buttonId != 0) {
            View view = mView.findViewById(fragments.get(i).buttonId);
            if (view != null) {
                Button tab = (Button) view;
                tab.setTextColor(getResources().getColor(R.color.white));
            }
        }

        lastPageIndex = i;

        FFragmentSearchDuby f = fragments.get(i);
        // Exceptions from the page's search are printed and not rethrown, so page selection
        // continues.
        try {
            f.doSearch(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }
}
