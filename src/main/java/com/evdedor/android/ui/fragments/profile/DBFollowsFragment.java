/*
 * Lists either the followers or the followings of the user in mUser, switching between the two
 * with a pair of tab-like views. Selecting a tab marks it, clears the list and requests the first
 * page for that direction. The direction is read back from the followers view's selection state,
 * so changeType must set the selection before loading. The adapter is told once, at view creation,
 * whether mUser is the signed-in user.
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
import com.evdedor.android.ui.views.DBBottomLineView;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBUserAPI;

import java.util.ArrayList;
import java.util.List;

public class DBFollowsFragment extends DBTabBaseFragment implements View.OnClickListener {

    // ************************************************************************************
    // ** M Y   V A R I A B L E S
    // ************************************************************************************
    public DBUser mUser;
    /**
     * Filled in place by loadFollowUsers; the adapter holds this same list.
     */
    private List<DBUser> mFollowUsers = new ArrayList<>();
    private DBUsersAdapter mAdapter;

    // ************************************************************************************
    // ** M Y   V I E W S
    // ************************************************************************************
    DBBottomLineView mFollowersView;

    DBBottomLineView mFollowingsView;

    // ************************************************************************************
    // ** I N I T
    // ************************************************************************************

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mLayoutResId = R.layout.fragment_follows;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        if (mHasLoaded)
            return;

        mHasLoaded = true;
        picassoTag = "FollowsImage";

        initViews();

        // The followers tab is the one shown first.
        changeType(true);
    }

    // ************************************************************************************
    // ** U S E R   A C T I O N   E V E N T S
    // ************************************************************************************
    private void initViews() {

        mFollowersView = (DBBottomLineView) mView.findViewById(R.id.follows_followers_view);
        mFollowingsView = (DBBottomLineView) mView.findViewById(R.id.follows_followings_view);
        mFollowersView.setOnClickListener(this);
        mFollowingsView.setOnClickListener(this);
        mView.findViewById(R.id.follows_back_iv).setOnClickListener(this);

        // mUser must be assigned before the view is created, since its id is read here and a null
        // mUser or id would throw; comparing ids decides what the adapter is told.
        boolean isCurUser = mUser.id.equals(DBUser.getCurUser().id);

        RecyclerView recyclerView = (RecyclerView) mView.findViewById(R.id.follows_rv);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mThis, LinearLayoutManager.VERTICAL, false));
        mAdapter = new DBUsersAdapter(mThis, mFollowUsers, isCurUser);
        recyclerView.setAdapter(mAdapter);
    }

    // ************************************************************************************
    // ** O N   C L I C K   E V E NT   H A N D L E R
    // ************************************************************************************
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.follows_back_iv:
                mThis.popFragment();
                break;
            case R.id.follows_followers_view:
                // Tapping the tab that is already selected still clears and reloads the list.
                changeType(true);
                break;
            case R.id.follows_followings_view:
                changeType(false);
                break;
            default:
                break;
        }
    }

    // ************************************************************************************
    // ** M Y   C U S T O M   M E T H O D S
    // ************************************************************************************

    // Change type
    private void changeType(boolean isFollowers) {

        // Selecting one view and unselecting the other keeps exactly one tab active.
        mFollowersView.setSelected(isFollowers);
        mFollowingsView.setSelected(!isFollowers);

        loadFollowUsers();
    }

    // Load follow users
    private void loadFollowUsers() {

        // Clearing and notifying before the request empties the list at once, so rows from the
        // other tab do not stay visible while loading.
        mFollowUsers.clear();
        mAdapter.notifyDataSetChanged();

        DBLoading.show(mThis);

        // The direction is taken from the view changeType has just updated rather than passed in
        // as a parameter.
        boolean isFollowers = mFollowersView.mSelected;

        // Offset 0 requests only the first page; no later pages are requested here.
        DBUserAPI.loadFollowUsers(mUser.id, isFollowers, 0, new APICallback<DBUser>() {

            @Override
            public void onCompleted(List<DBUser> results, String error) {

                DBLoading.hide();

                if (handleError(error)) {

                    // Results are appended to the list that was emptied at the start of this
                    // method.
                    mFollowUsers.addAll(results);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
