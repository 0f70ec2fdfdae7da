/*
 * Shows one story thumbnail in a live-menu strip, or a progress spinner when the story is null.
 * The Picasso tag comes from the hosting fragment, which must be a DBBaseFragment. Thumbnails are
 * cropped to a fixed 64 by 100 dp.
 */
package com.evdedor.android.ui.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.defaults.DBResource;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.models.normal.DBStory;
import com.evdedor.android.ui.fragments.DBBaseFragment;
import com.squareup.picasso.Picasso;

public class DBProfileLiveMenuViewHolder extends RecyclerView.ViewHolder {
    private Context mContext;
    private String mPicassoTag;
    private ImageView mIv;
    private ProgressBar mPb;
    private int mImgWidth, mImgHeight;

    public DBProfileLiveMenuViewHolder(Fragment fragment, View itemView) {
        super(itemView);

        // The context comes from the fragment, so the holder must be built while the fragment is
        // attached.
        mContext = fragment.getContext();
        mPicassoTag = ((DBBaseFragment) fragment).picassoTag;
        mImgWidth = DBUtils.getPxFromDp(mContext, 64);
        mImgHeight = DBUtils.getPxFromDp(mContext, 100);

        mIv = (ImageView) itemView.findViewById(R.id.cell_livemenu_iv);
        mPb = (ProgressBar) itemView.findViewById(R.id.cell_livemenu_pb);
    }

    /**
     * Calling with null puts the row into a loading state. In every case the image request left
     * over from a previous binding is cancelled first.
     */
    public void fillContent(DBStory story) {
        Picasso.with(mContext).cancelRequest(mIv);

        if (story == null) {
            mIv.setVisibility(View.GONE);
            // Only the spinner shows, so no stale thumbnail stays visible while the story loads.
            mPb.setVisibility(View.VISIBLE);
        } else {
            mPb.setVisibility(View.GONE);
            mIv.setVisibility(View.VISIBLE);
            if (!story.mediaUrl.isEmpty()) {
                Picasso.with(mContext).load(story.mediaUrl).tag(mPicassoTag)
                        .resize(mImgWidth, mImgHeight)
                        .centerCrop()
                        .placeholder(DBResource.dubyPlaceholder)
                        .into(mIv);
            } else {
                // A story with an empty media URL shows the placeholder with no network load.
                mIv.setImageResource(DBResource.dubyPlaceholder);
            }
        }
    }
}
