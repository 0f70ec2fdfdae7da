/*
 * Binds one user row in a RecyclerView. fillContent copies a DBUser's avatar, name, influence and
 * location into the row and remembers the user. onClick either opens that user's profile or, on
 * the follow icon, flips the follow state and sends it through DBUserAPI. fillContent must run
 * before any click, since onClick and updateFollowIv read mUser.
 */
package com.evdedor.android.ui.viewholders;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.defaults.DBResource;
import com.evdedor.android.helpers.extensions.DBDataKeeper;
import com.evdedor.android.helpers.utils.DBFragmentHelper;
import com.evdedor.android.helpers.utils.DBLevel;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.activities.base.DBBaseActivity;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBUserAPI;
import com.squareup.picasso.Picasso;

public class DBUserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private Context mContext;
    private String mPicassoTag;
    private int mImgLen;
    private ImageView avatarIv;
    private TextView usernameTv;
    private ImageView influenceIv;
    private TextView influenceTv;
    private TextView locationTv;
    private ImageView followIv;
    private DBUser mUser;
    private boolean mShowFollow;

    public DBUserViewHolder(Context context, View itemView, boolean showFollow) {
        super(itemView);

        this.mContext = context;
        // The context must be a DBBaseActivity or this cast throws; its picassoTag groups this
        // row's image loads with the activity's other requests.
        this.mPicassoTag = ((DBBaseActivity)context).picassoTag;
        // Avatar target size is 40dp converted to pixels, used for both width and height of the
        // resize.
        this.mImgLen = DBUtils.getPxFromDp(mContext, 40);
        this.mShowFollow = showFollow;

        this.avatarIv = itemView.findViewById(R.id.cell_user_avatarIv);
        this.usernameTv = itemView.findViewById(R.id.cell_user_usernameTv);
        this.influenceIv = itemView.findViewById(R.id.cell_user_influenceIv);
        this.influenceTv = itemView.findViewById(R.id.cell_user_influenceTv);
        this.locationTv = itemView.findViewById(R.id.cell_user_locationTv);
        this.followIv = itemView.findViewById(R.id.cell_user_followIv);

        this.itemView.setOnClickListener(this);
        if(mShowFollow == false) {
            // INVISIBLE rather than GONE keeps the icon's space in the layout, and no click
            // listener is attached, so the icon never reacts.
            this.followIv.setVisibility(View.INVISIBLE);
        } else {
            this.followIv.setOnClickListener(this);
        }
    }

    public void fillContent(DBUser user) {
        this.mUser = user;
        // A recycled holder may still have a load running for its previous user; cancelling first
        // stops that image landing on this row.
        Picasso.with(mContext).cancelRequest(avatarIv);
        // avatarUrl must not be null; an empty string falls back to the default picture.
        if(user.avatarUrl.isEmpty() == false) {
            Picasso.with(mContext)
                    .load(user.avatarUrl)
                    .tag(mPicassoTag)
                    .resize(mImgLen, mImgLen)
                    .centerCrop()
                    .placeholder(DBResource.userPicSmall)
                    .into(avatarIv);
        } else {
            avatarIv.setImageResource(DBResource.userPicSmall);
        }

        this.usernameTv.setText(user.username);

        this.influenceTv.setText(String.valueOf(user.influence));
        // The icon tint and the text colour both come from the level computed from influence, so
        // they always match.
        int color = DBLevel.getColor(DBLevel.calcLevel(user.influence));
        this.influenceIv.setColorFilter(color);
        this.influenceTv.setTextColor(color);

        this.locationTv.setText(user.location);

        updateFollowIv();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.cell_user_followIv) {
            // The toggle and icon update happen at once, before the server replies; an error
            // reverts them.
            this.mUser.isFollowing = !this.mUser.isFollowing;
            updateFollowIv();

            // Captured so the callback acts on the user that was toggled, even if the holder has
            // since been rebound to another user.
            final DBUser user = mUser;
            DBUserAPI.followUser(mUser.isFollowing, mUser.id, new APICallback() {
                @Override
                public void onCompleted(String result) {
                    Log.d("DBUserViewHolder", result);
                    // A non-empty result counts as failure: the flag is flipped back on the
                    // captured user, and the icon is redrawn only if this holder still shows that
                    // user.
                    if (!result.isEmpty()) {
                        user.isFollowing = !user.isFollowing;
                        if (mUser == user) updateFollowIv();
                        return;
                    }
                    // Reached only on an empty result, when the follow change went through.
                    DBDataKeeper.setShouldUpdateMessages(true);
                }
            });
        } else {
            DBFragmentHelper.pushProfile(mContext, this.mUser.id);
        }
    }

    private void updateFollowIv() {
        // With showFollow false the icon is never updated.
        if(mShowFollow) {
            int resId = this.mUser.isFollowing ? R.drawable.user_following : R.drawable.user_not_following;
            this.followIv.setImageResource(resId);
        }
    }
}
