/*
 * A tab fragment base that keeps the first view it inflates and hands it back on later
 * onCreateView calls, so a tab reuses its view rather than rebuilding it. Subclasses must set
 * mLayoutResId before the first view is created; the host activity is kept as mThis.
 */
package com.evdedor.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.evdedor.android.ui.activities.DBMainTabActivity;
import com.evdedor.android.ui.fragments.intro.DBKeyboardFragment;

public class DBTabBaseFragment extends DBKeyboardFragment {

    protected int mLayoutResId;
    protected boolean mHasLoaded = false;

    protected DBMainTabActivity mThis;
    public View mView;

    // Create View
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Once a view exists, it is returned again and the layout is not inflated a second time.
        if (mView != null)
            return mView;
        return inflater.inflate(mLayoutResId, container, false);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // mThis and mView are set only on the first creation; a later pass with the reused view
        // leaves them unchanged.
        if (mView == null) {
            // define main tab activity
            mThis = (DBMainTabActivity) getActivity();
            mView = v;
        }
    }
}
