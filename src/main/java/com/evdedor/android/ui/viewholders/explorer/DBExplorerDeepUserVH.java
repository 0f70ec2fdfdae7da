/*
 * RecyclerView holder for a deep-grid user cell, showing the avatar, influence icon, value and
 * colour, username, location and follower count. The constructor finds the views and computes the
 * avatar size once. setUser rebinds them for each user and tags the avatar load with the owning
 * fragment's picassoTag.
 */
package com.evdedor.android.ui.viewholders.explorer;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.defaults.DBResource;
import com.evdedor.android.helpers.utils.DBLevel;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.fragments.DBBaseFragment;
import com.squareup.picasso.Picasso;

/**
 * Explorer Deep Grid User Cell ViewHolder
 */
public class DBExplorerDeepUserVH extends RecyclerView.ViewHolder {

    private Fragment mFrag;
    private String mPicassoTag;
    private int mLenHalf;
    private ImageView userIv;
    private ImageView influenceIv;
    private TextView influenceTv;
    private TextView usernameTv;
    private TextView locationTv;
    private TextView followersTv;


    public DBExplorerDeepUserVH(Fragment fragment, View view) {
        super(view);

        mFrag = fragment;
        // The fragment must be a DBBaseFragment, or this cast throws ClassCastException.
        mPicassoTag = ((DBBaseFragment)mFrag).picassoTag;

        // Avatar square size is half the screen width, e.g. a 720 px wide screen gives 360.
        mLenHalf = DBUtils.getScreenSize(mFrag.getContext()).x / 2;
        userIv = view.findViewById(R.id.cell_explorer_deep_user_pic_iv);
        influenceIv = view.findViewById(R.id.cell_explorer_deep_user_influence_iv);
        influenceTv = view.findViewById(R.id.cell_explorer_deep_user_influence_tv);
        usernameTv = view.findViewById(R.id.cell_explorer_deep_user_username_tv);
        locationTv = view.findViewById(R.id.cell_explorer_deep_user_location_tv);
        followersTv = view.findViewById(R.id.cell_explorer_deep_user_followers_tv);
    }

    /**
     * The previous user's avatar load is cancelled first, so a recycled holder can't end up
     * showing the wrong picture. An empty URL sets the small user placeholder instead.
     */
    public void setUser(DBUser user) {
        Context context = mFrag.getContext();

        // user pic url
        Picasso.with(context).cancelRequest(userIv);
        if (user.avatarUrl.isEmpty())
            userIv.setImageResource(DBResource.userPicSmall);
        else
            Picasso.with(context).load(user.avatarUrl).tag(mPicassoTag)
                    .resize(mLenHalf, mLenHalf).centerCrop()
                    .placeholder(DBResource.userPicSmall).noFade().into(userIv);

        // influence
        int level = DBLevel.calcLevel(user.influence);
        // Both the icon and the text colour come from the level computed from influence; the text
        // itself is the raw influence number.
        int iconId = DBLevel.getInfluenceResId(context, level);
        influenceIv.setImageResource(iconId);
        influenceTv.setText(String.valueOf(user.influence));
        influenceTv.setTextColor(DBLevel.getColor(level));

        // username, etc
        usernameTv.setText(user.username);
        locationTv.setText(user.location);
        // The follower count goes through DBUtils.getCommaSeparateString, like the counts in the
        // other explorer cells.
        followersTv.setText(DBUtils.getCommaSeparateString(user.followersCnt));
    }

}
