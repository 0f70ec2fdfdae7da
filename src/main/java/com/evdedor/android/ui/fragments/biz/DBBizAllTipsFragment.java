/*
 * Builds the tip list once per fragment instance: onViewCreated sets up a vertical RecyclerView
 * over mBizTips, then asks DBBizAPI for the tips behind a loading overlay and appends them when
 * the call succeeds. mBizTips is handed to DBBizTipsAdapter by reference, so it is filled in place
 * and the adapter notified rather than replaced. Leaving through the back icon tells
 * mProfileListener before the fragment is popped.
 */
package com.evdedor.android.ui.fragments.biz;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.extensions.DBLoading;
import com.evdedor.android.models.biz.DBBizTip;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.adapters.DBBizTipsAdapter;
import com.evdedor.android.ui.fragments.DBTabBaseFragment;
import com.evdedor.android.ui.fragments.profile.DBProfileFragment;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBBizAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the approved tips of a business (mUser). The business itself can reply to each one from
 * its row (DBBizTipViewHolder, through DBBizAPI.replyTip). mUser must be set before the view is
 * created.
 */
public class DBBizAllTipsFragment extends DBTabBaseFragment implements View.OnClickListener {

    public DBProfileFragment.OnUpdateListener mProfileListener;
    public DBUser mUser;

    private DBBizTipsAdapter mAdapter;
    private List<DBBizTip> mBizTips = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mLayoutResId = R.layout.fragment_biz_all_tips;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A second onViewCreated on the same instance skips setup and loading, since loadTips
        // appends and would otherwise duplicate every tip.
        if (mHasLoaded) {
            return;
        }

        mHasLoaded = true;
        initViews();
        loadTips();
    }

    private void initViews() {
        mView.findViewById(R.id.all_tips_backIv).setOnClickListener(this);

        // The adapter holds this same list, which is why rows only appear after addAll is followed
        // by notifyDataSetChanged.
        mAdapter = new DBBizTipsAdapter(this, mBizTips);
        RecyclerView rv = mView.findViewById(R.id.all_tips_recyclerView);

        // The list's own size does not depend on how many tips it shows, so adapter changes skip a
        // relayout of the RecyclerView.
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(mThis, RecyclerView.VERTICAL, false));
        rv.setAdapter(mAdapter);
    }

    private void loadTips() {
        DBLoading.show(mThis);
        // mUser must already be set here; a null mUser throws on mUser.id.
        DBBizAPI.getTips(mUser.id, true, null, null, new APICallback<DBBizTip>() {
            @Override
            public void onCompleted(List<DBBizTip> bizTips, String errorMsg) {
                DBLoading.hide();
                // Tips are added only when handleError returns true; otherwise the list stays
                // empty.
                if (handleError(errorMsg)) {
                    mBizTips.addAll(bizTips);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.all_tips_backIv: {
                // Replies may have changed the tips, so the profile reloads when it shows again.
                if (mProfileListener != null) mProfileListener.onProfileUpdated();
                mThis.popFragment();
                break;
            }
        }
    }
}
