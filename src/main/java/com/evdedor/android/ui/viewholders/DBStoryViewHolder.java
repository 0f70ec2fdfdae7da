/*
 * Binds one notification row with the sender's avatar and name, a time-ago label, and optional
 * "mysesh" and trending badges. Tapping the row finds the notification in DBStoryActivity's static
 * list and opens that activity at its position. Taps on the avatar, the trending badge and the
 * mysesh badge are handled separately by onClick. The fragment's activity must be a
 * DBBaseActivity, and a DBMainTabActivity for the row tap.
 */
package com.evdedor.android.ui.viewholders;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.enums.NotificationType;
import com.evdedor.android.helpers.defaults.DBFont;
import com.evdedor.android.helpers.defaults.DBResource;
import com.evdedor.android.helpers.extensions.DBLoading;
import com.evdedor.android.helpers.others.AbstractDubyRequest;
import com.evdedor.android.helpers.others.DubyRequest;
import com.evdedor.android.helpers.others.Logger;
import com.evdedor.android.helpers.utils.DBActivityHelper;
import com.evdedor.android.helpers.utils.DBDate;
import com.evdedor.android.helpers.utils.DBFragmentHelper;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.models.normal.DBNotification;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.activities.DBMainTabActivity;
import com.evdedor.android.ui.activities.base.DBBaseActivity;
import com.evdedor.android.ui.activities.story.DBStoryActivity;
import com.evdedor.android.ui.adapters.others.LLandingArrayAdapter;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class DBStoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private Context mContext;
    private Fragment mFragment;
    private String mPicassoTag;

    private ImageView avatarIv, trendingIv, myseshIv;
    private TextView usernameTv, dateTv;

    private DBNotification mNotification;
    private int mImgLen;

    public DBStoryViewHolder(Fragment fragment, View itemView) {
        super(itemView);

        mContext = fragment.getActivity();
        mFragment = fragment;
        // The Picasso tag comes from the activity, so avatar loads are grouped with that
        // activity's other requests.
        mPicassoTag = ((DBBaseActivity) mContext).picassoTag;
        mImgLen = DBUtils.getPxFromDp(mContext, 40);

        avatarIv = (ImageView) itemView.findViewById(R.id.story_cell_avatarIv);
        trendingIv = (ImageView) itemView.findViewById(R.id.story_cell_trendingIv);
        myseshIv = (ImageView) itemView.findViewById(R.id.story_cell_myseshIv);
        usernameTv = (TextView) itemView.findViewById(R.id.story_cell_usernameTv);
        dateTv = (TextView) itemView.findViewById(R.id.story_cell_dateTv);

        // Click Story to show StoryActivity
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < DBStoryActivity.mNotifications.size(); i++) {
                    if (DBStoryActivity.mNotifications.get(i).objectId.equals(mNotification.objectId)) {
                        // DBStoryActivity reads its input from these static fields. The index
                        // points it at the tapped notification, and the other fields are cleared
                        // so data from an earlier launch is not reused. They must be set before
                        // the activity is presented.
                        DBStoryActivity.mIndex = i;
                        DBStoryActivity.mStories = null;
                        DBStoryActivity.mLiveStats = null;
                        DBStoryActivity.mProfileListener = null;
                        // This cast requires that the hosting activity is a DBMainTabActivity.
                        DBStoryActivity.mTabActivity = (DBMainTabActivity) mContext;
                        DBActivityHelper.presentActivity(mContext, DBStoryActivity.class);
                        break;
                    }
                }
            }
        });

        avatarIv.setOnClickListener(this);
        trendingIv.setOnClickListener(this);
        myseshIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.story_cell_avatarIv:
                // The sender's profile opens only when the notification has a fromUser.
                if (mNotification.fromUser != null)
                    DBFragmentHelper.pushProfile(mContext, mNotification.fromUser.id);
                break;
            case R.id.story_cell_trendingIv:
                // Move to Duby Detail Screen
                moveToDubyDetailScreen();
                break;
            case R.id.story_cell_myseshIv:
                // The badge is only visible when the index is at least zero, and the tap then
                // opens the current user's own profile with the extra true flag.
                if (mNotification.myseshUserIndex >= 0) {
                    DBFragmentHelper.pushProfile(mContext, DBUser.getCurUser().id, true);
                }
                break;
        }
    }

    /**
     * Rebinds every field, because the holder is recycled. The click handlers read mNotification,
     * so it is set first.
     */
    public void fillContent(DBNotification notif) {
        mNotification = notif;
        DBUser fromUser = notif.fromUser;

        // An empty username falls back to the user's id, so the name line is never blank.
        usernameTv.setText(fromUser.username.isEmpty() ? fromUser.id : fromUser.username);
        // Message notifications show the name in bold; every other type uses the regular font.
        Typeface fnt = (notif.type == NotificationType.Message) ? DBFont.Bold : DBFont.Regular;
        usernameTv.setTypeface(fnt);
        dateTv.setText(DBDate.getTimeAgo(notif.createdAt));

        // Cancels a pending avatar load from the notification this row held before.
        Picasso.with(mContext).cancelRequest(avatarIv);
        if (notif.primaryPhotoUrl.isEmpty()) {
            avatarIv.setImageResource(DBResource.userPicSmall);
        } else {
            Picasso.with(mContext).load(notif.primaryPhotoUrl).tag(mPicassoTag)
                    .resize(mImgLen, mImgLen)
                    .centerCrop()
                    .placeholder(DBResource.userPicSmall)
                    .noFade()
                    .into(avatarIv);
        }
        if (notif.myseshUserIndex >= 0) {
            // Index 0 picks the first mysesh image; any larger index picks the second.
            int resId = (notif.myseshUserIndex == 0) ? R.drawable.notification_mysesh_1
                    : R.drawable.notification_mysesh_2;
            myseshIv.setImageResource(resId);
            myseshIv.setVisibility(View.VISIBLE);
        } else {
            myseshIv.setVisibility(View.GONE);
        }
        if (notif.trendingDubyIndex >= 0) {
            // Indexes below 10 get the top-10 image and 10 or more get the flame; for example, 3
            // shows top-10 and 12 shows the flame.
            int resId = (notif.trendingDubyIndex < 10) ? R.drawable.notification_trending_top10
                    : R.drawable.notification_flame;
            trendingIv.setImageResource(resId);
            trendingIv.setVisibility(View.VISIBLE);
        } else {
            trendingIv.setVisibility(View.GONE);
        }
    }

    // Move to Duby Detail Screen
    private void moveToDubyDetailScreen() {
        // Fetches fresh duby data by id and opens the duby detail screen with it. The loading
        // indicator is hidden before parsing, so it goes away even when parsing fails.
        DBLoading.show(mContext);
        DubyRequest.getDubyData(mContext, mNotification.duby.id, new AbstractDubyRequest.CallBack() {
            @Override
            public void run(Integer statusCode, String content) {
                DBLoading.hide();
                // A response body that is not valid JSON is only logged, and no screen is opened.
                try {
                    JSONObject jsonObj = new JSONObject(content);
                    LLandingArrayAdapter.Duby refreshDuby = LLandingArrayAdapter.Duby.fromJSON(jsonObj);
                    DBFragmentHelper.pushDubyDetail2(mContext, refreshDuby);
                } catch (JSONException e) {
                    Logger.write(e);
                }
            }
        });
    }

}
