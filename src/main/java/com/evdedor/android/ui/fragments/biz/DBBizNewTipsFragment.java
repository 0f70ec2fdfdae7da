/*
 * Lists tips that have no approval value for the current user and lets each one be approved or
 * ignored. loadNewTips fetches the tips once, keeps only those whose approved field is null and
 * fills mBizTips, which the adapter shares. doApproveOrIgnore sends the decision and removes the
 * tip from the list immediately, without waiting for a reply.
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
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBBizAPI;

import java.util.ArrayList;
import java.util.List;

public class DBBizNewTipsFragment extends DBTabBaseFragment implements View.OnClickListener {

    private DBBizTipsAdapter mAdapter;
    private List<DBBizTip> mBizTips = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mLayoutResId = R.layout.fragment_biz_new_tips;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are built and tips are loaded only the first time the view is created.
        if (mHasLoaded) {
            return;
        }

        mHasLoaded = true;
        initViews();
        loadNewTips();
    }

    private void initViews() {
        mView.findViewById(R.id.new_tips_backIv).setOnClickListener(this);

        // The adapter receives this fragment and the same mBizTips list, so additions and removals
        // show after a notify.
        mAdapter = new DBBizTipsAdapter(this, mBizTips);
        RecyclerView rv = mView.findViewById(R.id.new_tips_recyclerView);

        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(mThis, RecyclerView.VERTICAL, false));
        rv.setAdapter(mAdapter);
    }

    private void loadNewTips() {
        DBLoading.show(mThis);
        DBUser curUser = DBUser.getCurUser();
        DBBizAPI.getTips(curUser.id, null, null, null, new APICallback<DBBizTip>() {
            @Override
            public void onCompleted(List<DBBizTip> bizTips, String errorMsg) {
                DBLoading.hide();
                for (DBBizTip bizTip : bizTips) {
                    // Only tips with no approved value are kept, so tips already approved or
                    // ignored are left out.
                    if (bizTip.approved == null) {
                        mBizTips.add(bizTip);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.new_tips_backIv: {
                mThis.popFragment();
                break;
            }
        }
    }

    /**
     * The request is fire-and-forget, and the tip is removed locally at once. List.remove matches
     * by equals, so only the first matching tip is dropped.
     */
    public void doApproveOrIgnore(boolean isApproved, DBBizTip bizTip) {
        DBBizAPI.approveTip(bizTip.id, isApproved);
        mBizTips.remove(bizTip);
        mAdapter.notifyDataSetChanged();
    }
}
