/*
 * Binds one duby thumbnail in a profile grid, with a play badge for videos and a short count of
 * users it was shared to. It is a plain holder object, not a RecyclerView.ViewHolder. It listens
 * for taps on the count area and opens the passers screen for the duby it was last filled with.
 */
package com.evdedor.android.ui.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.utils.DBFragmentHelper;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.ui.activities.base.DBBaseActivity;
import com.evdedor.android.ui.adapters.others.LLandingArrayAdapter;
import com.squareup.picasso.Picasso;

public class DBProfileDubyViewHolder implements View.OnClickListener {
    private Context mContext;
    private String mPicassoTag;

    private ImageView mDubyPicIv, mPlayIv;
    private TextView mInfluenceTv;
    private LLandingArrayAdapter.Duby mDuby;
    private int mImgLen;

    public DBProfileDubyViewHolder(Context context, View itemView) {
        mContext = context;
        // The context must be a DBBaseActivity. The tag groups these image loads with that
        // activity's requests.
        mPicassoTag = ((DBBaseActivity) mContext).picassoTag;

        mInfluenceTv = (TextView) itemView.findViewById(R.id.influenceCntTv);
        mDubyPicIv = (ImageView) itemView.findViewById(R.id.dubypicIv);
        mPlayIv = (ImageView) itemView.findViewById(R.id.cell_profile_playIv);
        // The thumbnail side is one third of the screen width; for example, a 1080-pixel-wide
        // screen gives 360 pixels.
        mImgLen = DBUtils.getScreenSize(context).x / 3;

        // Only the influence area reacts to taps. The listener reads mDuby, so fillContents must
        // run before any tap.
        itemView.findViewById(R.id.influenceRL).setOnClickListener(this);
    }

    public void fillContents(LLandingArrayAdapter.Duby duby) {
        mDuby = duby;

        mPlayIv.setVisibility(duby.isVideo() ? View.VISIBLE : View.GONE);
        // The shared count is turned into an Integer and then shortened for display by
        // DBUtils.getShortStringOfNumber.
        mInfluenceTv.setText(DBUtils.getShortStringOfNumber(Integer.valueOf(duby.numUsersSharedTo)));
        // Cancelling stops a thumbnail still loading for a previous duby from overwriting this
        // one.
        Picasso.with(mContext).cancelRequest(mDubyPicIv);
        if (duby.duby_image.isEmpty()) {
            mDubyPicIv.setImageResource(R.drawable.profile_duby_placeholder);
        } else {
            Picasso.with(mContext).load(duby.duby_image)
                    .tag(mPicassoTag)
                    .resize(mImgLen, mImgLen)
                    .centerCrop()
                    .placeholder(R.drawable.profile_duby_placeholder)
                    .into(mDubyPicIv);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.influenceRL) {
            // Show passers
            DBFragmentHelper.pushPassers(mContext, mDuby.id);
        }
    }
}
