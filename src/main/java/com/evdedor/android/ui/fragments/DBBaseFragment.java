/*
 * A base fragment that records whether it is between onResume and onPause. When a subclass sets
 * picassoTag, it resumes, pauses and cancels Picasso requests under that tag along with the
 * lifecycle. Errors are forwarded to the hosting DBBaseActivity.
 */
package com.evdedor.android.ui.fragments;

import androidx.fragment.app.Fragment;

import com.evdedor.android.ui.activities.base.DBBaseActivity;
import com.squareup.picasso.Picasso;

public class DBBaseFragment extends Fragment {

    /**
     * An empty tag means no tag, and all three Picasso calls are skipped.
     */
    public String picassoTag = "";
    protected boolean mIsVisible = false;
    // OnCreate --> OnStart --> OnResume --> (do something) --> OnPause --> OnStop --> OnDestroy


    @Override
    public void onResume() {
        super.onResume();
        mIsVisible = true;

        // pause or resume Picasso
        if (!picassoTag.isEmpty())
            Picasso.with(getActivity()).resumeTag(picassoTag);
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsVisible = false;

        // pause or resume Picasso
        if (!picassoTag.isEmpty())
            Picasso.with(getActivity()).pauseTag(picassoTag);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!picassoTag.isEmpty())
            Picasso.with(getActivity()).cancelTag(picassoTag);
    }

    protected boolean handleError(String errMsg) {
        // Returns false when detached; otherwise it returns the host activity's result, which
        // requires the host to be a DBBaseActivity.
        return getActivity() != null && ((DBBaseActivity) getActivity()).handleError(errMsg);
    }
}
