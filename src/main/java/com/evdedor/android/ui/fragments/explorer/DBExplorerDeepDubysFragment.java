/*
 * Shows a titled grid of dubys loaded from mQueryApi and opens a duby detail view on tap. When the
 * title starts with "#", the rest of it is sent as the hashtag argument. The caller sets mTitle
 * and mQueryApi before the fragment is shown; onViewCreated sets up the grid once and starts the
 * fetch, whose callback refills mDubys and notifies the adapter.
 */
package com.evdedor.android.ui.fragments.explorer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evdedor.android.R;
import com.evdedor.android.helpers.extensions.DBLoading;
import com.evdedor.android.helpers.utils.DBFragmentHelper;
import com.evdedor.android.models.DBModel;
import com.evdedor.android.models.normal.DBDuby;
import com.evdedor.android.ui.adapters.explorer.DBExplorerDeepDubysAdapter;
import com.evdedor.android.ui.fragments.DBTabBaseFragment;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBExplorerAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * View dubys of a query or hashtag
 */
public class DBExplorerDeepDubysFragment extends DBTabBaseFragment implements View.OnClickListener {
    /**
     * Both must be assigned before the view is created; mTitle feeds the title view and the
     * hashtag argument.
     */
    public String mTitle;
    public String mQueryApi;
    private List<DBDuby> mDubys = new ArrayList<>();
    private DBExplorerDeepDubysAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        mLayoutResId = R.layout.fragment_explorer_deep_dubys;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Later view creations skip setup and reloading.
        if (mHasLoaded) {
            return;
        }
        mHasLoaded = true;
        picassoTag = "ExplorerDeepDubys";

        initViews();
        loadData();
    }

    private void initViews() {
        mView.findViewById(R.id.explorer_deep_dubys_back_iv).setOnClickListener(this);
        ((TextView) mView.findViewById(R.id.explorer_deep_dubys_title_tv)).setText(mTitle);

        mAdapter = new DBExplorerDeepDubysAdapter(this, mDubys);
        GridView gv = mView.findViewById(R.id.explorer_deep_dubys_gv);
        gv.setFocusable(false);
        gv.setScrollingCacheEnabled(false);
        gv.setAdapter(mAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Passes the full mDubys list and the tapped index rather than a single duby.
                DBFragmentHelper.pushDubyDetail(mThis, mDubys, position);
            }
        });
    }

    private void loadData() {
        DBLoading.show(mThis);
        // A title such as "#travel" sends hashtag "travel"; any other title, or null, sends null.
        String hashtag = null;
        if (mTitle != null && mTitle.startsWith("#")) {
            hashtag = mTitle.substring(1);
        }
        DBExplorerAPI.callApi(mQueryApi, hashtag, new APICallback<DBModel>() {
            @Override
            public void onCompleted(List<DBModel> dbModels, String error) {
                // Loading is hidden first whether or not the call failed; on failure mDubys keeps
                // its previous content.
                DBLoading.hide();
                if (handleError(error)) {
                    mDubys.clear();
                    // Every returned model must be a DBDuby, otherwise the cast throws
                    // ClassCastException.
                    for (DBModel model : dbModels) {
                        mDubys.add((DBDuby) model);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.explorer_deep_dubys_back_iv:
                mThis.popFragment();
                break;
        }
    }
}
