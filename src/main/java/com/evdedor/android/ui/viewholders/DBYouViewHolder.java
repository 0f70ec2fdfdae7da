/*
 * Binds one notification row in the notifications list. fillContent sets the message and its
 * weight, a date or prompt line, an avatar, a count badge and a right-hand image from a
 * DBNotification, choosing each by notification type, by whether it is seen, and by the mine flag.
 * Followed and NewTip rows are treated as grouped entries that lead to their own screens.
 * mViewClickListener routes clicks on the row, the avatar and, for rows that are not mine, the
 * right-hand image to a screen per type, then marks the notification seen. Clicks on the
 * right-hand image of a mine row go to the listener passed in.
 */
package com.evdedor.android.ui.viewholders;

import android.content.Context;
import android.graphics.Color;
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
import com.evdedor.android.ui.activities.DBMainTabActivity;
import com.evdedor.android.ui.activities.base.DBBaseActivity;
import com.evdedor.android.ui.activities.story.DBStoryActivity;
import com.evdedor.android.ui.adapters.others.LLandingArrayAdapter;
import com.evdedor.android.ui.fragments.notifications.DBNotificationsFragment;
import com.evdedor.android.ui.views.DBFrameLayout;
import com.evdedor.android.webapis.DBNotificationAPI;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DBYouViewHolder extends RecyclerView.ViewHolder {
    private Context mContext;
    private Fragment mFragment;
    private String mPicassTag;
    private int mImgLen;
    private ImageView avatarIv;
    private ImageView dubyIv;
    private TextView messageTv;
    private TextView dateTv;
    private TextView followersCntTv;
    private DBNotification mNotification;
    private View.OnClickListener mListener;

    public DBYouViewHolder(Fragment fragment, View itemView, View.OnClickListener listener) {
        super(itemView);

        this.mContext = fragment.getActivity();
        this.mFragment = fragment;
        this.mListener = listener;
        // The activity must be a DBBaseActivity or this cast throws.
        this.mPicassTag = ((DBBaseActivity)this.mContext).picassoTag;
        this.mImgLen = DBUtils.getPxFromDp(mContext, 40);

        this.avatarIv = itemView.findViewById(R.id.you_avatarIv);
        this.dubyIv = itemView.findViewById(R.id.you_dubyIv);
        this.messageTv = itemView.findViewById(R.id.you_messageTv);
        this.dateTv = itemView.findViewById(R.id.you_dateTv);
        this.followersCntTv = itemView.findViewById(R.id.you_followersCntTv);

        DBFrameLayout dubyFL = itemView.findViewById(R.id.you_dubyFL);
        // Rounds the corners of the frame holding the right-hand image by 3dp.
        dubyFL.setCornerRadius(DBUtils.getPxFromDp(mContext, 3));

        // mViewClickListener is already set here because field initializers run before the
        // constructor body, even though the field is declared further down.
        itemView.setOnClickListener(mViewClickListener);
    }

    public void fillContent(DBNotification notification, boolean mine, int followedCnt, int tipCnt) {
        // isNew marks Followed and NewTip rows. Instead of a date and a per-item image, they get
        // the prompt line in blue, an arrow, a count badge and a disabled avatar.
        boolean isNew = notification.type == NotificationType.Followed ||
                notification.type == NotificationType.NewTip;

        this.mNotification = notification;
        this.messageTv.setText(notification.message);
        Typeface typeface;
        // Bold unless the notification is both seen and not isNew; e.g. a seen Followed row stays
        // bold, while a seen Comment row turns regular.
        if(notification.seen) {
            if(!isNew) {
                typeface = DBFont.Regular;
            } else {
                typeface = DBFont.Bold;
            }
        } else {
            typeface = DBFont.Bold;
        }
        this.messageTv.setTypeface(typeface);
        if(isNew == true) {
            this.dateTv.setText(R.string.approve_ignore_requests);
            this.dateTv.setTextColor(Color.argb(255, 59, 152, 194));
        } else {
            this.dateTv.setText(DBDate.getTimeAgo(notification.createdAt));
            this.dateTv.setTextColor(Color.argb(255, 140, 140, 140));
        }

        // set avatar image.
        this.avatarIv.setEnabled(!isNew);
        // The avatar was just disabled for isNew rows, so Android will not call its click
        // listener. Any load still running from the previously bound notification is cancelled so
        // it cannot overwrite this one.
        Picasso.with(mContext).cancelRequest(this.avatarIv);
        if(notification.primaryPhotoUrl.isEmpty() == false) {
            Picasso.with(mContext)
                    .load(notification.primaryPhotoUrl)
                    .tag(mPicassTag)
                    .resize(mImgLen, mImgLen)
                    .centerCrop()
                    .placeholder(DBResource.userPicSmall)
                    .noFade()
                    .into(this.avatarIv);
        } else {
            int resId;
            // With no photo, ShareCount, Featured and Update get icon1, Other and Boosted get
            // icon2, and every other type gets the default user picture.
            switch (notification.type) {
                case ShareCount:
                case Featured:
                case Update:
                    resId = R.drawable.notification_icon1;
                    break;
                case Other:
                case Boosted:
                    resId = R.drawable.notification_icon2;
                    break;
                default:
                    resId = DBResource.userPicSmall;
                    break;
            }
            this.avatarIv.setImageResource(resId);
        }
        this.avatarIv.setOnClickListener(mViewClickListener);

        // set followers count text...
        boolean b1 = (isNew == true) && (notification.type == NotificationType.Followed) &&
                (followedCnt != 0);
        boolean b2 = (isNew == true) && (notification.type == NotificationType.NewTip) &&
                (tipCnt != 0);
        // The badge shows only for isNew rows whose matching count is non-zero; e.g. Followed with
        // followedCnt 0 stays hidden, while NewTip with tipCnt 3 shows "3".
        boolean show = b1 || b2;
        this.followersCntTv.setVisibility(!show ? View.GONE : View.VISIBLE);
        // The text is set even when the badge is hidden, and any type other than Followed takes
        // tipCnt.
        int value = notification.type == NotificationType.Followed ? followedCnt : tipCnt;
        this.followersCntTv.setText(String.valueOf(value));

        // set duby image
        Picasso.with(mContext).cancelRequest(this.dubyIv);
        // Message rows show a fixed icon chosen by mine and never load the secondary photo.
        if(notification.type == NotificationType.Message || notification.type == NotificationType.MessageSeen) {
            int dubyResId = mine ? R.drawable.notification_more_solid_gray : R.drawable.notification_unread_msg;
            this.dubyIv.setImageResource(dubyResId);
        } else {
            if (isNew == true) {
                this.dubyIv.setImageResource(R.drawable.notification_right_arrow);
            } else {
                if (notification.secondaryPhotoUrl.isEmpty() == false) {
                    Picasso.with(mContext)
                            .load(notification.secondaryPhotoUrl)
                            .tag(mPicassTag)
                            .resize(mImgLen, mImgLen)
                            .centerCrop()
                            .placeholder(R.drawable.profile_duby_placeholder)
                            .into(this.dubyIv);
                } else {
                    // Clearing the drawable stops a recycled row from keeping the previous
                    // notification's image.
                    this.dubyIv.setImageDrawable(null);
                }
            }
        }

        // For a mine row the right-hand image goes to the caller's listener, so it skips the type
        // routing and the mark-seen step below.
        this.dubyIv.setOnClickListener(mine == true ? mListener : mViewClickListener);
    }

    private View.OnClickListener mViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Avatar clicks on any type other than Followed only open the sender's profile, if
            // there is one, and return without marking the notification seen; a Followed avatar
            // click falls through to the switch.
            if(v.getId() == R.id.you_avatarIv) { // avatar clicked
                if (mNotification.type != NotificationType.Followed) {
                    if (mNotification.fromUser != null) {
                        DBFragmentHelper.pushProfile(mContext, mNotification.fromUser.id);
                    }
                    return;
                }
            }
            switch (mNotification.type) {
                case Update:
                    DBActivityHelper.openPlayStore(mContext);
                    break;
                case Followed:
                    ((DBNotificationsFragment)mFragment).moveToFollowedYouScreen();
                    // Followed and NewTip return here, so a click never marks those rows seen.
                    return;
                case Message:
                    {
                        // The story screen's static fields are filled before the activity is
                        // presented: this single notification at index 0, with the other inputs
                        // cleared. mContext must be a DBMainTabActivity.
                        DBStoryActivity.mNotifications = new ArrayList<DBNotification>();
                        DBStoryActivity.mNotifications.add(mNotification);
                        DBStoryActivity.mIndex = 0;
                        DBStoryActivity.mStories = null;
                        DBStoryActivity.mLiveStats = null;
                        DBStoryActivity.mProfileListener = null;
                        DBStoryActivity.mTabActivity = (DBMainTabActivity)mContext;
                        DBActivityHelper.presentActivity(mContext, DBStoryActivity.class);
                    }
                    break;
                case MessageSeen:
                    {
                        String _userId = mNotification.fromUser.id;
                        ((DBNotificationsFragment)mFragment).sendMessage(_userId, mNotification.objectId);
                    }
                    break;
                case ShareCount:
                    if (mNotification.duby != null) {
                        DBFragmentHelper.pushPassers(mContext, mNotification.duby.id);
                    }
                    break;
                case Comment:
                case Featured:
                case Other:
                    if (mNotification.duby != null) {
                        moveToDubyDetailScreen();
                    }
                    break;
                case NewTip:
                    ((DBNotificationsFragment)mFragment).moveToNewTipsScreen();
                    return;
                case Boosted:
                    if (mNotification.toUser != null) {
                        String userId = mNotification.toUser.id;
                        DBFragmentHelper.pushProfile(mContext, userId);
                    }
                    break;
                default:
                    break;
            }
            // The local flag is set after the request so later clicks on this row do not send it
            // again.
            if (mNotification.seen != true) {
                DBNotificationAPI.markNotificationSeen(mNotification.parseObj);
                mNotification.seen = true;
            }
        }
    };

    private void moveToDubyDetailScreen() {
        // The loading indicator stays up until the request calls back. It is hidden before
        // parsing, so a parse failure does not leave it showing.
        DBLoading.show(mContext);

        DubyRequest.getDubyData(mContext, mNotification.duby.id, new AbstractDubyRequest.CallBack() {
            @Override
            public void run(Integer errorCode, String responseBody) {
                DBLoading.hide();
                try {
                    JSONObject json = new JSONObject(responseBody);
                    LLandingArrayAdapter.Duby _duby = LLandingArrayAdapter.Duby.fromJSON(json);
                    DBFragmentHelper.pushDubyDetail2(mContext, _duby);
                } catch (JSONException e) {
                    // On malformed JSON the error is logged and no screen opens.
                    Logger.write(e);
                }
            }
        });
    }
}
