/*
 * Binds one user row in a people list with an avatar, username, a location line and a follow
 * toggle. The holder handles the follow tap itself: it flips the user's isFollowing flag and swaps
 * the icon before passing the tap on to the listener supplied by the caller.
 */
package com.evdedor.android.ui.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.defaults.DBResource;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.activities.base.DBBaseActivity;
import com.squareup.picasso.Picasso;

public class DBFindPeopleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private Context mContext;
    private View.OnClickListener mListener;

    private ImageView avatarIv;
    private TextView usernameTv, locationTv;
    private ImageView followIv;

    private String mPicassoTag;
    private int mImgLen;

    private DBUser mUser;

    public DBFindPeopleViewHolder(Context context, View itemView, View.OnClickListener listener) {
        super(itemView);

        mContext = context;
        mListener = listener;
        // The context must be a DBBaseActivity. Its picassoTag groups these image loads with the
        // activity's other requests.
        mPicassoTag = ((DBBaseActivity) mContext).picassoTag;

        // The avatar is decoded at 40dp converted to pixels, so the bitmap matches the on-screen
        // size.
        mImgLen = DBUtils.getPxFromDp(mContext, 40);
        avatarIv = (ImageView) itemView.findViewById(R.id.cell_find_people_avatarIv);
        usernameTv = (TextView) itemView.findViewById(R.id.cell_find_people_usernameTv);
        locationTv = (TextView) itemView.findViewById(R.id.cell_find_people_locationTv);
        followIv = (ImageView) itemView.findViewById(R.id.cell_find_people_followIv);

        followIv.setOnClickListener(this);
    }

    public void fillContent(DBUser user) {
        mUser = user;

        // Cancelling first stops a load started for an earlier user in this recycled row from
        // landing after the new image.
        Picasso.with(mContext).cancelRequest(avatarIv);
        if (!user.avatarUrl.isEmpty())
            Picasso.with(mContext).load(user.avatarUrl).tag(mPicassoTag)
                    .resize(mImgLen, mImgLen)
                    .centerCrop()
                    .placeholder(DBResource.userPicSmall)
                    .into(avatarIv);
        else
            avatarIv.setImageResource(DBResource.userPicSmall);

        usernameTv.setText(user.username);

        // The location line is the featured_influencer string, a space, then the user's location.
        String locationStr = (mContext.getResources().getString(R.string.featured_influencer)) + " " + user.location;
        locationTv.setText(locationStr);

        // The tag carries the user id, so the outer listener can tell which user the follow tap
        // was for.
        followIv.setTag(user.id);
        updateFollowIv(user.isFollowing);
    }

    private void updateFollowIv(boolean following) {
        int resId = following ? R.drawable.user_following : R.drawable.user_not_following;
        followIv.setImageResource(resId);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cell_find_people_followIv) {
            // The flag and icon change locally before the listener runs, so the toggle shows at
            // once whatever the listener then does.
            mUser.isFollowing = !mUser.isFollowing;
            updateFollowIv(mUser.isFollowing);
            mListener.onClick(v);
        }
    }
}
