/*
 * Shows a titled grid of user results fetched from mQueryApi and opens the tapped user's profile.
 * The caller sets mTitle and mQueryApi before the fragment is shown. onViewCreated sets up the
 * grid and starts the fetch once, and the callback appends the results to mUsers before notifying
 * the adapter.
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
import com.evdedor.android.ui.adapters.explorer.DBExplorerDeepUsersAdapter;
import com.evdedor.android.ui.fragments.DBTabBaseFragment;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBExplorerAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * View users of a query
 */
public class DBExplorerDeepUsersFragment extends DBTabBaseFragment implements View.OnClickListener {
    /**
     * Assigned by the pushing code before the view exists; mTitle goes to the title view and
     * mQueryApi to the fetch.
     */
    public String mTitle;
    public String mQueryApi;
    private List<DBModel> mUsers = new ArrayList<>();
    private DBExplorerDeepUsersAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        mLayoutResId = R.layout.fragment_explorer_deep_users;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Repeat view creations skip setup and the fetch, so mUsers is not loaded twice.
        if (mHasLoaded) {
            return;
        }
        mHasLoaded = true;
        picassoTag = "ExplorerDeepUsers";

        initViews();
        loadData();
    }

    private void initViews() {
        mView.findViewById(R.id.explorer_deep_users_back_iv).setOnClickListener(this);
        ((TextView) mView.findViewById(R.id.explorer_deep_users_title_tv)).setText(mTitle);

        mAdapter = new DBExplorerDeepUsersAdapter(this, mUsers);
        GridView gv = mView.findViewById(R.id.explorer_deep_users_gv);
        gv.setFocusable(false);
        gv.setScrollingCacheEnabled(false);
        gv.setAdapter(mAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The grid position indexes mUsers directly, and that model's id is the profile to
                // open.
                DBFragmentHelper.pushProfile(mThis, mUsers.get(position).id);
            }
        });
    }

    private void loadData() {
        DBLoading.show(mThis);
        // The second argument is the hashtag slot that the dubys fragment fills; this query sends
        // null.
        DBExplorerAPI.callApi(mQueryApi, null, new APICallback<DBModel>() {
            @Override
            public void onCompleted(List<DBModel> dbModels, String error) {
                // On error mUsers is left as it was; a successful result is appended rather than
                // replacing earlier entries.
                DBLoading.hide();
                if (handleError(error)) {
                    mUsers.addAll(dbModels);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.explorer_deep_users_back_iv:
                mThis.popFragment();
                break;
        }
    }
}
