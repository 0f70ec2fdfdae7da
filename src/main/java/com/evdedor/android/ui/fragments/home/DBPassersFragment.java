/*
 * Shows the users returned for one item id in a vertical list and pages through them. The first
 * page loads when the view is first created, and later pages load when the user pulls up at the
 * bottom of the list. Each request asks for up to LIMIT users, starting at the number already
 * held. The result is appended to the list the adapter shares, and pull-up is enabled only when a
 * full page came back.
 */
package com.evdedor.android.ui.fragments.home;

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
import com.evdedor.android.webapis.DBUserAPI;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

public class DBPassersFragment extends DBTabBaseFragment implements View.OnClickListener {

    /**
     * Page size for each request, and also the threshold that decides whether pull-up stays
     * enabled after a load.
     */
    private final int LIMIT = 100;

    /**
     * Id sent with every request; it must be assigned before the view is created, since the first
     * load starts in onViewCreated.
     */
    public String mDubyId;
    /**
     * The same list instance is handed to the adapter, so appending here and calling
     * notifyDataSetChanged is how new rows appear.
     */
    private List<DBUser> mUsers = new ArrayList<>();
    private DBUsersAdapter mAdapter;
    private SwipyRefreshLayout mRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mLayoutResId = R.layout.fragment_passers;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Once mHasLoaded is set, a later onViewCreated skips wiring the views and reloading,
        // which keeps the rows already fetched.
        if(mHasLoaded) return;
        mHasLoaded = true;

        picassoTag = "PassersImage";

        initViews();
        loadPassers(false);
    }

    private void initViews() {
        mView.findViewById(R.id.backIv).setOnClickListener(this);

        RecyclerView recyclerView = mView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mThis, LinearLayoutManager.VERTICAL, false));
        mAdapter = new DBUsersAdapter(mThis, mUsers, true);
        recyclerView.setAdapter(mAdapter);

        initRefreshLayout();
    }

    private void initRefreshLayout() {
        mRefreshLayout = mView.findViewById(R.id.refresh);
        mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
        mRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if(direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    loadPassers(true);
                }
            }
        });
        // Starts disabled so no pull-up is possible before the first page arrives; the request
        // callback turns it on only after a full page.
        mRefreshLayout.setEnabled(false);
        mRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    /**
     * noLoading is true for pull-up loads, where the refresh spinner is already showing, so the
     * full-screen loader appears only for the first load. The offset is mUsers.size(), so once 100
     * users are held the next request starts at 100.
     */
    private void loadPassers(boolean noLoading) {
        if(!noLoading) DBLoading.show(mThis);

        DBUserAPI.getPassers(mDubyId, mUsers.size(), LIMIT, new APICallback<DBUser>() {
            @Override
            public void onCompleted(List<DBUser> dbUsers, String error) {
                DBLoading.hide();
                // Both indicators are cleared before the error check, so a failed request still
                // stops the spinners.
                mRefreshLayout.setRefreshing(false);

                // When handleError returns false, the list is left unchanged and pull-up keeps its
                // previous enabled state.
                if(!handleError(error)) return;
                mUsers.addAll(dbUsers);
                mAdapter.notifyDataSetChanged();
                // A short page means the end was reached: 100 results keep pull-up on, while 37
                // turn it off.
                mRefreshLayout.setEnabled(dbUsers.size() >= LIMIT);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backIv: {
                mThis.popFragment();
            } break;
        }
    }
}
