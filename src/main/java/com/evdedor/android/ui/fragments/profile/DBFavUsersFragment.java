/*
 * Shows the current user's favorite users in a vertical list that loads page by page. The first
 * page loads when the view is first created, behind a full-screen loading indicator; later pages
 * load when the user pulls up at the bottom of the list, using the swipe layout's own spinner
 * instead. Each request asks for LIMIT rows starting at the count already loaded and appends the
 * results. Bottom pulling is enabled only after a full page comes back, which is how the end of
 * the list is detected.
 */
package com.evdedor.android.ui.fragments.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.extensions.DBLoading;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.adapters.DBUsersAdapter;
import com.evdedor.android.ui.fragments.DBTabBaseFragment;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBProfileAPI;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

public class DBFavUsersFragment extends DBTabBaseFragment implements View.OnClickListener {

    // ************************************************************************************
    // ** M Y   V I E W S
    // ************************************************************************************
    SwipyRefreshLayout mRefreshLayout;

    // ************************************************************************************
    // ** M Y   V A R I A B L E S
    // ************************************************************************************
    private final int LIMIT = 100;
    /**
     * Doubles as the paging cursor: its size is the offset sent with the next request, so it must
     * only grow by appended pages.
     */
    private List<DBUser> mFavUsers = new ArrayList<>();
    private DBUsersAdapter mAdapter;

    // ************************************************************************************
    // ** O V E R R I D E   M E T H O D S
    // ************************************************************************************

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mLayoutResId = R.layout.fragment_fav_users;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        if (mHasLoaded)
            return;

        mHasLoaded = true;
        picassoTag = "FavUsersImage";

        initViews();

        // false marks the initial load, which shows the loading overlay rather than the pull
        // spinner.
        loadFavUsers(false);
    }

    // ************************************************************************************
    // ** U S E R   A C T I O N   E V E N T S
    // ************************************************************************************

    private void initViews() {
        // Back
        mView.findViewById(R.id.fav_users_backIv).setOnClickListener(this);

        // Recycler View
        RecyclerView recyclerView = (RecyclerView) mView.findViewById(R.id.fav_users_recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mThis, LinearLayoutManager.VERTICAL, false));
        mAdapter = new DBUsersAdapter(mThis, mFavUsers, false);
        recyclerView.setAdapter(mAdapter);

        // Refresh Layout
        initRefreshLayout();
    }

    // Initialize refresh layout
    private void initRefreshLayout() {

        mRefreshLayout = (SwipyRefreshLayout) mView.findViewById(R.id.fav_users_refresh);
        // Only pulling from the bottom is allowed, so the gesture means load more rather than
        // reload.
        mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
        mRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {

                if (direction == SwipyRefreshLayoutDirection.BOTTOM)
                    loadFavUsers(true);
            }
        });
        // Pulling stays off until a page comes back with a full LIMIT of rows.
        mRefreshLayout.setEnabled(false);
        mRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }

    // Load fav users
    private void loadFavUsers(boolean isRefresh) {

        if (!isRefresh) {
            DBLoading.show(mThis);
        }

        // Example: after a first page of 100 rows the next request uses offset 100 and limit 100.
        DBProfileAPI.getFavUsers(DBUser.getCurUser().id, mFavUsers.size(), LIMIT, new APICallback<DBUser>() {

            @Override
            public void onCompleted(List<DBUser> results, String error) {

                // Both indicators are cleared before the error check, so neither stays on after a
                // failed request.
                DBLoading.hide();
                mRefreshLayout.setRefreshing(false);

                if (handleError(error)) {

                    mFavUsers.addAll(results);
                    mAdapter.notifyDataSetChanged();
                    // With 100 rows returned, pulling stays on for another page; with 40, the
                    // total reaches 140 and pulling turns off. A last page of exactly 100 leaves
                    // pulling on, and the next pull returns fewer rows and turns it off. On error
                    // this line is skipped and the previous state stays.
                    mRefreshLayout.setEnabled(results.size() >= LIMIT);
                }
            }
        });
    }

    // ************************************************************************************
    // ** ON CLICK LISTENER
    // ************************************************************************************

    // implement View.OnClickListener
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.fav_users_backIv:
                mThis.popFragment();
                break;
            default:
                break;
        }
    }
}
