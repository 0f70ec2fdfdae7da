/*
 * Lists the users among a given set of new followers whom the current user does not follow back.
 * The caller fills mNewFollowers before the view is created. On first view creation the list is
 * wired to a users adapter, and then the current user's following ids are fetched. Each new
 * follower whose id is absent from those ids is appended to mFollowers. A back button pops the
 * fragment.
 */
package com.evdedor.android.ui.fragments.notifications;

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

import java.util.ArrayList;
import java.util.List;

public class DBFollowedYouFragment extends DBTabBaseFragment implements View.OnClickListener {

    private DBUsersAdapter mAdapter;

    /**
     * Public so the pushing fragment can fill it before this one is shown; it is only read once
     * the following ids arrive.
     */
    public List<DBUser> mNewFollowers = new ArrayList<>();
    /**
     * Backing list handed to the adapter; it is filled in place rather than replaced so that the
     * adapter sees the additions.
     */
    private List<DBUser> mFollowers = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mLayoutResId = R.layout.fragment_followed_you;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Skips setup when the view is rebuilt after returning from the back stack, so the list is
        // not fetched and appended a second time.
        if (mHasLoaded) return;
        mHasLoaded = true;

        picassoTag = "FollowedYouImage";
        initViews();
        loadFollowingIds();
    }

    private void initViews() {
        mView.findViewById(R.id.followed_you_backIv).setOnClickListener(this);

        RecyclerView rv = (RecyclerView) mView.findViewById(R.id.followed_you_recyclerView);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(mThis, LinearLayoutManager.VERTICAL, false));
        mAdapter = new DBUsersAdapter(mThis, mFollowers, true);
        rv.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.followed_you_backIv:
                mThis.popFragment();
                break;
        }
    }

    private void loadFollowingIds() {
        DBLoading.show(mThis);
        DBUserAPI.loadFollowingIds(DBUser.getCurUser().id, new APICallback<String>() {
            @Override
            public void onCompleted(List<String> list, String error) {
                DBLoading.hide();
                if (handleError(error)) {
                    for (DBUser u : mNewFollowers) {
                        // Keeps the senders the user does not follow yet; e.g. new followers A, B
                        // and C with following ids [B] leave A and C.
                        if (!list.contains(u.id)) mFollowers.add(u);
                    }
                }
                // Runs on the error branch as well, where the list stays empty.
                mAdapter.notifyDataSetChanged();
            }
        });
    }
}
