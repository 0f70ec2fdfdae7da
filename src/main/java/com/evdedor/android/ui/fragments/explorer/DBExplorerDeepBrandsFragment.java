/*
 * Shows a titled 6-column grid mixing a caller-supplied featured live-stats list with business
 * users fetched from mQueryApi, and opens a profile when a cell is tapped. The caller sets the
 * public fields before the fragment is shown; onViewCreated builds the grid once and starts the
 * fetch, whose callback refills mBizUsers in place. onClick serves both the back button and tagged
 * cells, telling them apart by whether the view carries a tag.
 */
package com.evdedor.android.ui.fragments.explorer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.extensions.DBLoading;
import com.evdedor.android.helpers.utils.DBFragmentHelper;
import com.evdedor.android.models.DBModel;
import com.evdedor.android.models.normal.DBLiveStats;
import com.evdedor.android.ui.adapters.explorer.DBExplorerDeepBrandsAdapter;
import com.evdedor.android.ui.fragments.DBTabBaseFragment;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBExplorerAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * Featured live stats and business users
 */
public class DBExplorerDeepBrandsFragment extends DBTabBaseFragment implements View.OnClickListener {
    /**
     * mTitle, mQueryApi and mFeatured are set by the pushing code and read in initViews and
     * loadData, so they must be assigned before the view is created.
     */
    public String mTitle;
    public String mQueryApi;
    public List<DBLiveStats> mFeatured;
    /**
     * Created once and never replaced; the fetch clears and refills this same instance.
     */
    private List<DBModel> mBizUsers = new ArrayList<>();
    private DBExplorerDeepBrandsAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        mLayoutResId = R.layout.fragment_explorer_deep_brands;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Later view creations skip setup and the fetch, so the lists are not reloaded.
        if (mHasLoaded) {
            return;
        }
        mHasLoaded = true;
        picassoTag = "ExplorerDeepBrands";

        initViews();
        loadData();
    }

    private void initViews() {
        mView.findViewById(R.id.explorer_deep_brands_back_iv).setOnClickListener(this);
        ((TextView) mView.findViewById(R.id.explorer_deep_brands_title_tv)).setText(mTitle);

        // mFeatured is only passed on here; it is never fetched by this fragment.
        mAdapter = new DBExplorerDeepBrandsAdapter(this, mFeatured, mBizUsers);
        final RecyclerView rv = mView.findViewById(R.id.explorer_deep_brands_rv);
        rv.setHasFixedSize(true);
        final GridLayoutManager layoutManager = new GridLayoutManager(mThis, 6);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(final int position) {
                // Span size per adapter view type in a 6-column grid
                switch (mAdapter.getItemViewType(position)) {
                    // Type 0 fills a whole row, type 1 takes 2 of the 6 columns (three per row),
                    // and type 2 takes 3 (two per row).
                    case 0:
                        return 6;
                    case 1:
                        return 2;
                    case 2:
                        return 3;
                    default:
                        return 0;
                }
            }
        });
        rv.setLayoutManager(layoutManager);

        rv.setAdapter(mAdapter);
    }

    private void loadData() {
        DBLoading.show(mThis);
        DBExplorerAPI.callApi(mQueryApi, null, new APICallback<DBModel>() {
            @Override
            public void onCompleted(List<DBModel> dbModels, String error) {
                // The spinner is hidden on either outcome; mBizUsers changes only when handleError
                // returns true.
                DBLoading.hide();
                if (handleError(error)) {
                    mBizUsers.clear();
                    mBizUsers.addAll(dbModels);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(final View v) {
        // Tagged cells carry "featured" or "brands" followed by a list index: "featured3" gives
        // substring(8) = "3", index 3 into mFeatured, and "brands12" gives substring(6) = "12",
        // index 12 into mBizUsers.
        if (v.getTag() != null) {
            String userId = "";
            String tagName = (String) v.getTag();
            if (tagName.contains("featured")) {
                userId = mFeatured.get(Integer.valueOf(tagName.substring(8))).userId;
            } else if (tagName.contains("brands")) {
                userId = mBizUsers.get(Integer.valueOf(tagName.substring(6))).id;
            }
            // A tag matching neither prefix leaves userId empty, so nothing is pushed; the return
            // keeps tagged views out of the id switch below.
            if (!userId.isEmpty()) {
                DBFragmentHelper.pushProfile(mThis, userId);
            }
            return;
        }

        switch (v.getId()) {
            case R.id.explorer_deep_brands_back_iv:
                mThis.popFragment();
                break;
        }
    }
}
