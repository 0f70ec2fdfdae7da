/*
 * Lists the current user's favorite dubys in a grid and opens a detail screen for a tapped item.
 * The list is fetched once, when the view is first created, and the result replaces any earlier
 * contents. While a detail screen is open, its favorite callback records dubys that were
 * unfavorited in a pending list; onResume then removes them from the grid in one pass, so the grid
 * only changes once the user comes back. Favoriting a duby again before returning takes it off the
 * pending list, so it stays.
 */
package com.evdedor.android.ui.fragments.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.Nullable;

import com.evdedor.android.R;
import com.evdedor.android.helpers.extensions.DBLoading;
import com.evdedor.android.helpers.utils.DBFragmentHelper;
import com.evdedor.android.models.DBModel;
import com.evdedor.android.models.normal.DBDuby;
import com.evdedor.android.ui.adapters.explorer.DBExplorerDeepDubysAdapter;
import com.evdedor.android.ui.fragments.DBTabBaseFragment;
import com.evdedor.android.ui.fragments.home.DBDubyDetailFragment;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBProfileAPI;

import java.util.ArrayList;
import java.util.List;

public class DBFavDubysFragment extends DBTabBaseFragment {

    /**
     * Backing list shared with the adapter; it is changed in place and the adapter notified, never
     * replaced by a new list.
     */
    private List<DBDuby> mDubys = new ArrayList<>();
    /**
     * Dubys unfavorited on the detail screen, held here until onResume removes them from the grid.
     */
    private List<DBDuby> mDubysToRemove = new ArrayList<>();
    private DBExplorerDeepDubysAdapter mAdapter;

    // ************************************************************************************
    // ** O V E R R I D E   M E T H O D S
    // ************************************************************************************

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mLayoutResId = R.layout.fragment_fav_dubys;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        if (mHasLoaded)
            return;

        mHasLoaded = true;
        picassoTag = "FavDubys";

        initViews();

        loadDubys();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Skipping when nothing is pending avoids a needless redraw on every resume.
        if (!mDubysToRemove.isEmpty()) {
            // removeAll drops every element equal to a pending duby, so each pending duby
            // disappears from the grid however often it appears.
            mDubys.removeAll(mDubysToRemove);
            mDubysToRemove.clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    // ************************************************************************************
    // ** U S E R   A C T I O N   E V E N T S
    // ************************************************************************************

    // initialize views
    private void initViews() {

        View backIv = mView.findViewById(R.id.backImageView);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mThis.popFragment();
            }
        });

        mAdapter = new DBExplorerDeepDubysAdapter(this, mDubys);
        GridView gridView = (GridView) mView.findViewById(R.id.dubysGridView);
        gridView.setFocusable(false);
        gridView.setScrollingCacheEnabled(false);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                moveToDubyDetails(position);
            }
        });
    }

    // Load my dubys
    private void loadDubys() {

        DBLoading.show(mThis);

        DBProfileAPI.getFavDubys(new APICallback<DBDuby>() {
            @Override
            public void onCompleted(List<DBDuby> results, String error) {

                DBLoading.hide();
                if (handleError(error)) {

                    // Clearing first makes the result replace rather than extend the list; each
                    // result is cast to DBDuby, so this call must return only dubys.
                    mDubys.clear();
                    for (DBModel model : results)
                        mDubys.add((DBDuby) model);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    // Move to duby details
    private void moveToDubyDetails(int index) {

        // The whole list and the tapped index are handed over, and the returned detail fragment
        // gets its favorite listener right after being pushed.
        DBDubyDetailFragment fragment = DBFragmentHelper.pushDubyDetail(mThis, mDubys, index);
        fragment.mFavoriteListener = new DBDubyDetailFragment.OnFavoriteListener() {
            @Override
            public void onDubyHasFavorited(DBDuby duby, boolean isFavorited) {
                // Example: unfavoriting adds the duby, favoriting it again removes it, so after
                // off then on the pending list is empty and the duby stays in the grid.
                if (isFavorited) {
                    mDubysToRemove.remove(duby);
                } else {
                    mDubysToRemove.add(duby);
                }
            }
        };
    }
}
