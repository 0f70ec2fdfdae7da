/*
 * Builds the header shown above a user's profile: avatar, name, follower count, influence level,
 * location and bio, plus action buttons that depend on whether the profile belongs to the
 * signed-in user. The owning fragment (mFrag), the follow flags and, for business accounts, the
 * three business lists must be set before fillContents is called. fillContents reads them and then
 * runs setFollowers, updateFollowBtn, setListeners and setBiz in turn. Follow and favorite taps
 * call the profile API and, only on success, flip the shared flags and redraw the buttons. For
 * business accounts the header also shows a map of the primary location, a paged horizontal row of
 * live menus and up to two tip previews, and grows its own height to fit them.
 */
package com.evdedor.android.ui.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.defaults.DBConfig;
import com.evdedor.android.helpers.defaults.DBFont;
import com.evdedor.android.helpers.defaults.DBResource;
import com.evdedor.android.helpers.extensions.DBLoading;
import com.evdedor.android.helpers.utils.DBActivityHelper;
import com.evdedor.android.helpers.utils.DBDate;
import com.evdedor.android.helpers.utils.DBLevel;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.models.biz.DBBizLoc;
import com.evdedor.android.models.biz.DBBizTip;
import com.evdedor.android.models.normal.DBStory;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.activities.DBMainTabActivity;
import com.evdedor.android.ui.activities.EditProfileActivity;
import com.evdedor.android.ui.activities.base.DBBaseActivity;
import com.evdedor.android.ui.activities.base.DBPhotoPickActivity;
import com.evdedor.android.ui.activities.biz.tutorials.DBBizLMTutorial1Activity;
import com.evdedor.android.ui.activities.story.DBSendStoryActivity;
import com.evdedor.android.ui.adapters.DBProfileLiveMenusAdapter;
import com.evdedor.android.ui.dialogs.DBFavoriteTipDlg;
import com.evdedor.android.ui.dialogs.DBProfileMySeshDlg;
import com.evdedor.android.ui.dialogs.DBProfileStatsDlg;
import com.evdedor.android.ui.fragments.biz.DBBizAddTipFragment;
import com.evdedor.android.ui.fragments.biz.DBBizAllTipsFragment;
import com.evdedor.android.ui.fragments.biz.DBBizEditPageFragment;
import com.evdedor.android.ui.fragments.biz.DBBizInsightsFragment;
import com.evdedor.android.ui.fragments.biz.DBBizStoresFragment;
import com.evdedor.android.ui.fragments.profile.DBFollowsFragment;
import com.evdedor.android.ui.fragments.profile.DBProfileFragment;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBBizAPI;
import com.evdedor.android.webapis.DBProfileAPI;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

//------------------------------------------------------------------------------------------------//
public class DBProfileHeaderView extends RelativeLayout implements View.OnClickListener, OnMapReadyCallback {

    /**
     * Child views found once in init; they are public, so code outside the view can read or change
     * them.
     */
    public ImageView mAvatarIv;
    public TextView mUsernameTv;
    public TextView mFollowersTv;
    public ImageView mMiddleBgIv;
    public ImageView mInfluenceIv;
    public TextView mInfluenceTv;
    public TextView mLocationTv;
    public DBTextView mBioTv;
    public ImageView mRecentIv;
    public ImageView mAwardIv;
    public LinearLayout mEditProfileLL;
    public LinearLayout mMySeshLL;
    public LinearLayout mFollowLL;
    public ImageView mFavoriteIv;
    public LinearLayout mChatLL;

    /**
     * Owning profile fragment; must be assigned before fillContents, because the map, the live
     * menu adapter and the click handlers all read its fields.
     */
    public DBProfileFragment mFrag;

    /**
     * The user currently shown; it stays null until fillContents receives a non-null user.
     */
    private DBUser              mUser;
    private Context             mContext;
    /**
     * The hosting activity's tag, attached to avatar and logo loads so Picasso can act on them as
     * a group by tag.
     */
    private String              mPicassoTag;
    private View                mView;

    /**
     * Follow state set from outside before fillContents. mIsFollowed means the shown user follows
     * the current user, and mIsFollowing means the reverse. mIsFavorited only shows while
     * following and is reset by any follow change.
     */
    public  boolean             mIsFollowed = false;
    public  boolean             mIsFollowing = false;
    public  boolean             mIsFavorited = false;

    /**
     * Business data read by setBiz, which needs all three to be non-null for a business profile.
     * mBizLMenus is the same list object the live menu adapter reads, and it grows in place as
     * more pages load.
     */
    public  List<DBBizLoc>      mBizLocs;
    public  List<DBStory>       mBizLMenus;
    public  List<DBBizTip>      mBizTips;

    /**
     * Page size for live menu requests; a page that comes back full means more may exist.
     */
    private final int           LiveMenuLimit = 10;
    private DBProfileLiveMenusAdapter mLiveMenusAdapter;
    /**
     * True while a load-more request is in flight, so repeated scroll events don't start a second
     * one.
     */
    private boolean             mLoadingMoreLMs;

    //--------------------------------------------------------------------------------------------//
    public DBProfileHeaderView(Context context) {
        // Every constructor ends in init, so the views are inflated and found however the header
        // is created.
        super(context);
        init(context);
    }
    //--------------------------------------------------------------------------------------------//
    public DBProfileHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    //--------------------------------------------------------------------------------------------//
    public DBProfileHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    //--------------------------------------------------------------------------------------------//
    public void init(Context context) {
        // The context is cast to DBBaseActivity to read its Picasso tag, so the header must be
        // created inside that activity type.
        mContext = context;
        mPicassoTag = ((DBBaseActivity)mContext).picassoTag;
        // Because attachToRoot is true, the call returns this header itself, so later lookups
        // through mView search its own children.
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_dbprofileheader, this, true);

        mAvatarIv = (ImageView) mView.findViewById(R.id.avatarIv);
        mUsernameTv = (TextView) mView.findViewById(R.id.usernameTv);
        mFollowersTv = (TextView) mView.findViewById(R.id.followersTv);
        mMiddleBgIv = (ImageView) mView.findViewById(R.id.middleBgIv);
        mInfluenceIv = (ImageView) mView.findViewById(R.id.influenceIv);
        mInfluenceTv = (TextView) mView.findViewById(R.id.influenceTv);
        mLocationTv = (TextView) mView.findViewById(R.id.locationTv);
        mBioTv = (DBTextView) mView.findViewById(R.id.bioTv);
        mRecentIv = (ImageView) mView.findViewById(R.id.recentIv);
        mAwardIv = (ImageView) mView.findViewById(R.id.awardIv);
        mEditProfileLL = (LinearLayout) mView.findViewById(R.id.editProfileLL);
        mMySeshLL = (LinearLayout) mView.findViewById(R.id.myseshLL);
        mFollowLL = (LinearLayout) mView.findViewById(R.id.followLL);
        mFavoriteIv = (ImageView) mView.findViewById(R.id.profile_header_favorite_iv);
        mChatLL = (LinearLayout) mView.findViewById(R.id.chatLL);

        mLocationTv.setTypeface(DBFont.Regular);
    }
    //--------------------------------------------------------------------------------------------//
    public void fillContents(DBUser user) {
        // A null user leaves the header exactly as it was.
        if (user == null) { return; }
        mUser = user;

        // Pending loads for the avatar view are cancelled first, so a late image from an earlier
        // user can't overwrite this one.
        Picasso.with(mContext).cancelRequest(mAvatarIv);
        // An empty URL falls back to the bundled default picture; avatarUrl is expected to be
        // non-null.
        if (!mUser.avatarUrl.isEmpty()) {
            Picasso.with(mContext).load(mUser.avatarUrl).tag(mPicassoTag)
                    .placeholder(DBResource.userPicBig).into(mAvatarIv);
        } else {
            Picasso.with(mContext).load(DBResource.userPicBig).into(mAvatarIv);
        }

        mUsernameTv.setText(mUser.username);
        setFollowers();

        // The influence score maps to a level, and the level picks the background, the badge image
        // and the text color, while the raw score is still shown as text.
        int level           = DBLevel.calcLevel(mUser.influence);
        int resId           = DBLevel.getMiddleBgResId(mContext, level);
        mMiddleBgIv.setImageResource(resId);
        resId               = DBLevel.getInfluenceResId(mContext, level);
        mInfluenceIv.setImageResource(resId);
        String text         = "" + mUser.influence;
        mInfluenceTv.setText(text);
        mInfluenceTv.setTextColor(DBLevel.getColor(level));

        mLocationTv.setText(mUser.location);
        mBioTv.setSpanText(mUser.biography);
        // The bio line is removed from the layout when empty, instead of leaving blank space.
        mBioTv.setVisibility(mUser.biography.isEmpty()? GONE : VISIBLE);

        // Ownership is decided by comparing ids. Own profiles get edit and my-sesh, others get
        // follow and chat. INVISIBLE keeps the hidden pair's space, so the row doesn't shift.
        boolean isOwnProfile = DBUser.getCurUser().id.equals(mUser.id);
        mEditProfileLL.setVisibility(isOwnProfile? VISIBLE : INVISIBLE);
        mMySeshLL.setVisibility(mEditProfileLL.getVisibility());
        mFollowLL.setVisibility(isOwnProfile? INVISIBLE : VISIBLE);
        mChatLL.setVisibility(mFollowLL.getVisibility());

        // The heart shows only on another user's profile that the current user follows.
        // updateFollowBtn below recomputes it from mIsFollowing alone, so on own profiles this
        // line is what keeps it hidden.
        mFavoriteIv.setVisibility(!isOwnProfile && mIsFollowing? VISIBLE : GONE);
        if (!isOwnProfile) { updateFollowBtn(); }

        // setBiz runs last because it can hide buttons shown above (my-sesh and chat on business
        // pages) and then resizes the header.
        setListeners();
        setBiz(isOwnProfile);
    }
    //--------------------------------------------------------------------------------------------//
    public void setAdditionalHeight(int height) {
        // Height is 70% of the screen height in pixels plus the extra height, which is given in dp
        // and converted to pixels. For example, a 2000 px tall screen with 0 dp gives 1400 px.
        Point screenSize        = DBUtils.getScreenSize(mContext);
        int additionalHeight    = DBUtils.getPxFromDp(mContext, height);
        int totalHeight         = (int) (screenSize.y * 0.7f + additionalHeight);
        // New full-width FrameLayout params replace whatever params the view had before.
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, totalHeight);
        setLayoutParams(params);
    }
    //--------------------------------------------------------------------------------------------//
    private void setListeners() {
        // All header buttons share this view's onClick, which dispatches on view id.
        mAwardIv.setOnClickListener(this);
        mRecentIv.setOnClickListener(this);
        mFollowersTv.setOnClickListener(this);
        mFollowLL.setOnClickListener(this);
        mFavoriteIv.setOnClickListener(this);
        mEditProfileLL.setOnClickListener(this);
        mChatLL.setOnClickListener(this);
        mMySeshLL.setOnClickListener(this);
        mInfluenceIv.setOnClickListener(this);
        mAvatarIv.setOnClickListener(this);
    }
    //--------------------------------------------------------------------------------------------//
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatarIv:     {
                // Tapping your own avatar opens profile editing; tapping another user's avatar
                // asks the fragment to show it full size.
                if (mUser.id.equals(DBUser.getCurUser().id)) {
                    // The update listener goes through a static field because the activity is
                    // started by class, so it must be assigned before presenting.
                    EditProfileActivity.mProfileListener = mFrag.mUpdateListener;
                    DBActivityHelper.presentActivity(mContext, EditProfileActivity.class);
                } else {
                    mFrag.presentFullAvatar();
                }
            }   break;

            // The recent and award icons choose the sort order of the fragment's list.
            case R.id.recentIv:             { sortDubysBy(true); }              break;
            case R.id.awardIv:              { sortDubysBy(false); }             break;

            case R.id.followersTv:          { pushToFollowersScreen(); }        break;
            case R.id.followLL:             { doFollow(); }                     break;
            case R.id.profile_header_favorite_iv: { doFavorite(); }             break;
            case R.id.chatLL:               { sendMessage(); }                  break;

            // Business pages are edited through a pushed fragment that receives the location list;
            // personal profiles open the edit activity instead.
            case R.id.editProfileLL:    {
                if (mUser.isBiz) {
                    DBBizEditPageFragment fragment = new DBBizEditPageFragment();
                    fragment.mBizLocs = mBizLocs;
                    fragment.mUpdateListener = mFrag.mUpdateListener;
                    ((DBMainTabActivity)mContext).pushFragment(fragment);
                } else {
                    EditProfileActivity.mProfileListener = mFrag.mUpdateListener;
                    DBActivityHelper.presentActivity(mContext, EditProfileActivity.class);
                }
            }   break;
            case R.id.myseshLL:         {
                if (mUser != null) { DBProfileMySeshDlg.show((Activity)mContext, mUser); }
            }break;

            case R.id.influenceIv:      {
                if (mUser != null) { DBProfileStatsDlg.show((Activity)mContext, mUser); }
            }   break;
        }
    }
    //--------------------------------------------------------------------------------------------//
    private void sortDubysBy(boolean byRecent) {
        // Icons swap only when the fragment reports that the sort was applied. With byRecent true
        // the clock shows selected and the award normal, and the reverse otherwise.
        if (mFrag.sortDubysBy(byRecent)) {
            int resId;
            resId = byRecent ? R.drawable.profile_clock_selected : R.drawable.profile_clock_normal;
            mRecentIv.setImageResource(resId);
            resId = byRecent ? R.drawable.profile_award_normal   : R.drawable.profile_award_selected;
            mAwardIv.setImageResource(resId);
        }
    }
    //--------------------------------------------------------------------------------------------//
    private void pushToFollowersScreen() {
        // The follows screen receives the shown user and is pushed onto the main tab's fragment
        // stack.
        DBFollowsFragment fragment = new DBFollowsFragment();
        fragment.mUser = mUser;
        ((DBMainTabActivity)mContext).pushFragment(fragment);
    }
    //--------------------------------------------------------------------------------------------//
    private void doFollow() {
        // A loading overlay covers the request and is hidden in the callback whatever the result.
        DBLoading.show(mContext);
        // Sends the opposite of the current state, so the same button both follows and unfollows.
        DBProfileAPI.doFollow(!mIsFollowing, mUser.id, new APICallback() {
            @Override
            public void onCompleted(String err) {
                DBLoading.hide();
                // An empty error string means success; on failure the flags and the count stay
                // untouched.
                if (err.isEmpty()) {
                    // Any follow change clears favorite. The local count then moves by one without
                    // refetching: 1204 becomes 1205 on follow and returns to 1204 on unfollow.
                    mIsFollowing = !mIsFollowing;
                    mIsFavorited = false;
                    mUser.followersCnt += mIsFollowing ? 1 : -1;
                    updateFollowBtn();
                    setFollowers();
                    // Only a new follow, never an unfollow, may trigger the one-time favorite tip.
                    if (mIsFollowing) { didFollow(); }
                }
            }
        });
    }
    //--------------------------------------------------------------------------------------------//
    private void doFavorite() {
        DBLoading.show(mContext);
        // Requests the opposite of mIsFavorited; the flag flips only on an empty error, and then
        // the label and heart are redrawn.
        DBProfileAPI.doFavorite(!mIsFavorited, mUser.id, new APICallback() {
            @Override
            public void onCompleted(String err) {
                DBLoading.hide();
                if (err.isEmpty()) {
                    mIsFavorited = !mIsFavorited;
                    updateFollowBtn();
                }
            }
        });
    }
    //--------------------------------------------------------------------------------------------//
    private void sendMessage() {
        // Messaging needs a mutual follow. When it holds, a photo is picked and handed to the
        // send-story screen addressed to this user.
        if (mIsFollowing && mIsFollowed) {
            ((DBMainTabActivity) mContext).getPhoto(false, new DBPhotoPickActivity.Callback() {
                @Override
                public void onCompleted(Bitmap bitmap, Uri uri) {
                    // A cancelled pick returns a null bitmap, and nothing is sent.
                    if (bitmap == null) { return; }
                    // The send screen is configured through static fields before it is presented.
                    // All four are overwritten on each send, so values from an earlier send don't
                    // carry over.
                    DBSendStoryActivity.mBitmap         = bitmap;
                    DBSendStoryActivity.toUserId        = mUser.id;
                    DBSendStoryActivity.mIsLiveMenu     = false;
                    DBSendStoryActivity.mNotifId        = "";
                    DBActivityHelper.presentActivity(mContext, DBSendStoryActivity.class);
                }
            });

        } else {
            // Reaching this branch means the follow is not mutual. If they follow you, you must
            // not be following them; otherwise the message says they don't follow you, which also
            // covers the case where neither follows.
            String reason = mIsFollowed? "you do not follow." : "they do not follow you.";
            String msg = String.format("You can't message @%s because %s",
                    mUser.username, reason);
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        }
    }
    //--------------------------------------------------------------------------------------------//
    private void setFollowers() {
        // The count goes through DBUtils' comma formatter before the fixed " Followers" suffix.
        String text = DBUtils.getCommaSeparateString(mUser.followersCnt) + " Followers";
        mFollowersTv.setText(text);
    }
    //--------------------------------------------------------------------------------------------//
    private void didFollow() {
        // The flag_favTip key on the Parse user is checked by presence, not by value. It is set
        // and saved in the background before the dialog appears, so later follows skip the tip
        // once that save is stored.
        ParseUser curUser = ParseUser.getCurrentUser();
        boolean flag_createdFavTip = curUser.containsKey("flag_favTip");
        if (!flag_createdFavTip) {
            curUser.put("flag_favTip", true);
            curUser.saveInBackground();

            DBFavoriteTipDlg.show((Activity) mContext);
        }
    }
    //--------------------------------------------------------------------------------------------//
    private void updateFollowBtn() {
        // Icon and label are found by tag inside the follow button, so the layout must give its
        // children exactly these tags.
        ImageView iconIv    = (ImageView) mFollowLL.findViewWithTag("followLLicon");
        TextView titleTv    = (TextView) mFollowLL.findViewWithTag("followLLtext");

        int resId = mIsFollowing ? R.drawable.profile_following_icon : R.drawable.profile_follow_icon;
        iconIv.setImageResource(resId);
        // Label precedence is Favorite, then Following, then Follow, so a favorited user never
        // shows Following.
        String title = mIsFavorited ? "Favorite" : mIsFollowing ? "Following" : "Follow";
        titleTv.setText(title);
        int colorId = mIsFollowing ? R.color.blue : R.color.light_gray;
        titleTv.setTextColor(ContextCompat.getColor(mContext, colorId));

        // Chat and heart depend on the same flags, so they are refreshed together here.
        updateChatBtn();
        updateFavoriteBtn();
    }
    //--------------------------------------------------------------------------------------------//
    public void updateChatBtn() {
        // Chat is enabled only for a mutual follow, matching the check in sendMessage. A disabled
        // chat button still receives taps, and sendMessage answers them with an explanatory toast.
        boolean canChat = mIsFollowed && mIsFollowing;
        ImageView iconIv    = (ImageView) mChatLL.findViewWithTag("chatLLicon");
        TextView titleTv    = (TextView) mChatLL.findViewWithTag("chatLLtext");

        int resId = canChat ? R.drawable.profile_chat_enabled : R.drawable.profile_chat_disabled;
        iconIv.setImageResource(resId);
        int colorId = canChat ? R.color.blue : R.color.light_gray;
        titleTv.setTextColor(ContextCompat.getColor(mContext, colorId));
    }
    //--------------------------------------------------------------------------------------------//
    public void updateFavoriteBtn() {
        // Visibility follows mIsFollowing alone, so an unfollowed user's heart is hidden whatever
        // mIsFavorited holds.
        mFavoriteIv.setVisibility(mIsFollowing ? VISIBLE : GONE);
        int fav_resId = mIsFavorited ? R.drawable.heart_red_full_small : R.drawable.heart_red_empty_small;
        mFavoriteIv.setImageResource(fav_resId);
    }
    //--------------------------------------------------------------------------------------------//
    private void setBiz(boolean isOwnProfile) {
        if (mUser.isBiz) {
            initBiz(isOwnProfile);

            TextView bizUsername = (TextView) mView.findViewById(R.id.profile_biz_usernameTv);
            ImageView logoIv = (ImageView) mView.findViewById(R.id.profile_biz_logoIv);
            // The logo replaces the @username label only when a logo URL exists and flag_bizLogo
            // is set.
            if (!mUser.bizLogoUrl.isEmpty() && mUser.flag_bizLogo) {
                bizUsername.setVisibility(GONE);
                logoIv.setVisibility(VISIBLE);
                Picasso.with(mContext).load(mUser.bizLogoUrl).tag(mPicassoTag).into(logoIv);
            } else {
                logoIv.setVisibility(GONE);
                bizUsername.setVisibility(VISIBLE);
                bizUsername.setText("@" + mUser.username);
            }

            // On business pages the main name slot shows the location text instead of the
            // username.
            mUsernameTv.setText(mUser.location);

            // Each section returns the dp it adds. For example, a page with a live menu row and
            // two tips adds 130 + 138 + (54 + 2 × 59) = 440 dp.
            int height  = 0;
            height      += setBizLocs(isOwnProfile);
            height      += setBizLMenus(isOwnProfile);
            height      += setBizTips();
            setAdditionalHeight(height);

        } else {
            // Non-business profiles empty the business container, so no business sections remain
            // from an earlier fill.
            LinearLayout contentLL = (LinearLayout) mView.findViewById(R.id.profile_biz_contentLL);
            if (contentLL.getChildCount() > 0) { contentLL.removeAllViews(); }
        }
    }
    //--------------------------------------------------------------------------------------------//
    private void initBiz(boolean isOwnProfile) {
        // Business pages have no my-sesh or chat. On the owner's page, the edit button is
        // relabelled for page editing.
        mMySeshLL.setVisibility(GONE);
        mChatLL.setVisibility(GONE);
        if (isOwnProfile) {
            TextView followBtnTv = (TextView) mEditProfileLL.findViewWithTag("editProfileLLtext");
            followBtnTv.setText(R.string.edit_page);
        }

        LinearLayout insightsLL     = (LinearLayout) mView.findViewById(R.id.profile_biz_insightsLL);
        LinearLayout leaveTipLL     = (LinearLayout) mView.findViewById(R.id.profile_biz_leaveTipLL);

        // Owners see insights, while visitors see leave-a-tip in the same place.
        insightsLL.setVisibility(isOwnProfile ? VISIBLE : GONE);
        leaveTipLL.setVisibility(isOwnProfile ? GONE : VISIBLE);

        // All business sections share mBizClickListener, which switches on view id.
        insightsLL.setOnClickListener(mBizClickListener);
        leaveTipLL.setOnClickListener(mBizClickListener);
        mView.findViewById(R.id.profile_biz_map_overlayFL).setOnClickListener(mBizClickListener);
        mView.findViewById(R.id.profile_biz_lmenu_addIv).setOnClickListener(mBizClickListener);
        mView.findViewById(R.id.profile_biz_tipsLl).setOnClickListener(mBizClickListener);
    }
    //--------------------------------------------------------------------------------------------//
    private int setBizLocs(boolean isOwnProfile) {
        // The map view is created once and kept on the fragment, which also receives this header
        // as map callback. onCreate with no saved state and onResume are called immediately so the
        // MapView starts working.
        if (mFrag.mMapView == null) {
            mFrag.mMapView = (MapView) mView.findViewById(R.id.profile_header_map);
            mFrag.mMapCallback = this;
            mFrag.mMapView.onCreate(null);
            mFrag.mMapView.onResume();
        }

        // The map is requested on every call, so onMapReady redraws with the current user and
        // locations.
        mFrag.mMapView.getMapAsync(this);

        // With no locations the primary card hides. Visitors also lose the no-locations text,
        // while owners keep whatever visibility the layout gives it.
        if (mBizLocs.isEmpty()) {
            mView.findViewById(R.id.profile_biz_primary_locLL).setVisibility(GONE);
            if (!isOwnProfile) {
                mView.findViewById(R.id.profile_biz_no_locsTv).setVisibility(GONE);
            }

        } else {
            mView.findViewById(R.id.profile_biz_primary_locLL).setVisibility(VISIBLE);
            mView.findViewById(R.id.profile_biz_no_locsTv).setVisibility(GONE);

            // The first location counts as primary; its distance from the current user is shown
            // with a "miles away" suffix.
            DBBizLoc primaryBizLoc = mBizLocs.get(0);
            String formattedDist = DBUtils.calcDistance(
                    primaryBizLoc.latitude, primaryBizLoc.longitude,
                    DBUser.getCurUser().latitude, DBUser.getCurUser().longitude) + " miles away";

            ((TextView) mView.findViewById(R.id.profile_biz_primary_nameTv))
                    .setText(primaryBizLoc.name);

            ((TextView) mView.findViewById(R.id.profile_biz_primary_distTv))
                    .setText(formattedDist);

            ((TextView) mView.findViewById(R.id.profile_biz_primary_categoryTv))
                    .setText(mUser.category);

            ((TextView) mView.findViewById(R.id.profile_biz_primary_phoneTv))
                    .setText(primaryBizLoc.formattedPhone);

            // An empty opening-hours string hides the time line.
            String timeStr = getUntilTime(primaryBizLoc);
            TextView timeTv  = (TextView) mView.findViewById(R.id.profile_biz_primary_timeTv);
            timeTv.setVisibility(timeStr.isEmpty()? GONE : VISIBLE);
            timeTv.setText(timeStr);

            if (mUser.category.isEmpty()) {
                mView.findViewById(R.id.profile_biz_primary_categoryTv).setVisibility(GONE);
            }
        }

        // The map section adds a fixed 130 dp whether or not locations exist.
        return 130;
    }
    /**
     * Returns an empty string when no hours are known or every day reads Closed; otherwise today's
     * entry decides the text.
     */
    private String getUntilTime(DBBizLoc primaryBizLoc) {
        if (primaryBizLoc.ocTimes.isEmpty()) { return ""; }

        boolean isAllClosed = true;
        for (String ocTime : primaryBizLoc.ocTimes) {
            if (!ocTime.equals("Closed")) {
                isAllClosed = false;
                break;
            }
        }
        if (isAllClosed) { return ""; }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Calendar numbers Sunday as 1 and Saturday as 7. Subtracting 2 gives Monday 0 through
        // Saturday 5 and Sunday -1, which is mapped to 6, so ocTimes is indexed from Monday and
        // needs an entry for each day. For example, Wednesday (4) reads index 2.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 2;
        if (dayOfWeek < 0) { dayOfWeek = 6; }
        String time = primaryBizLoc.ocTimes.get(dayOfWeek);

        if (time.equals("Closed")) {
            return time;

        } else {
            // Hours are "from-to" strings split on '-'. A missing end, or equal ends, is shown as
            // open all day.
            String[] fromTo = time.split("-");
            if (fromTo.length < 2 || fromTo[0].equals(fromTo[1])) {
                return "24 hours open";

            } else {
                // Now is formatted to h:mma and parsed back, so all three dates share the same
                // base day and only clock times are compared. For 9:00AM-5:00PM, at 3:30PM the
                // result is Open until 5:00PM, and at 6:00PM it is Now Closed. Both bounds count
                // as open.
                Date now = DBDate.toDate(DBDate.toString(new Date(), "h:mma"), "h:mma");
                Date from = DBDate.toDate(fromTo[0], "h:mma");
                Date to = DBDate.toDate(fromTo[1], "h:mma");
                if (from.compareTo(now) <= 0 && to.compareTo(now) >= 0) {
                    return "Open until " + fromTo[1];
                }
                return "Now Closed";
            }
        }
    }
    //--------------------------------------------------------------------------------------------//
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Centers on the primary location, or on the shown user's own coordinates when there are
        // no locations.
        double latitude = mBizLocs.isEmpty()? mUser.latitude : mBizLocs.get(0).latitude;
        double longitude = mBizLocs.isEmpty()? mUser.longitude : mBizLocs.get(0).longitude;

        // With a location, the camera center sits 0.15 degrees of longitude west of it, so the
        // business pin appears right of center. Without one, the center is exact.
        double longOffset       = mBizLocs.isEmpty() ? 0 : 0.15;
        LatLng bizLatLng        = new LatLng(latitude, longitude - longOffset);
        // Clears markers left from earlier fills. Gestures are off, so the map only displays; taps
        // are handled by the overlay in mBizClickListener.
        googleMap.clear();
        googleMap.getUiSettings().setAllGesturesEnabled(false);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(bizLatLng,
                DBConfig.mapMaxZoomLevel));

        DBUser curUser = DBUser.getCurUser();
        // The business pin is skipped only for an owner who has no locations.
        if (!curUser.id.equals(mUser.id) || !mBizLocs.isEmpty()) {
            bizLatLng = new LatLng(latitude, longitude);
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
                    .fromResource(R.drawable.biz_map_pin);
            googleMap.addMarker(new MarkerOptions()
                    .position(bizLatLng).icon(bitmapDescriptor));
        }

        // The current user's pin is always drawn, whether or not a business pin was added.
        LatLng curUserLatLng = new LatLng(curUser.latitude, curUser.longitude);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
                .fromResource(R.drawable.ic_map_current_pin);
        googleMap.addMarker(new MarkerOptions()
                .position(curUserLatLng).icon(bitmapDescriptor));
    }
    
    //--------------------------------------------------------------------------------------------//
    private int setBizLMenus(boolean isOwnProfile) {
        // Visitors never see an empty live menu row; owners always see the row, with the add
        // button.
        if (mBizLMenus.isEmpty() && !isOwnProfile) {
            mView.findViewById(R.id.profile_biz_lmenuLl).setVisibility(GONE);
            return 0;

        } else {
            mView.findViewById(R.id.profile_biz_lmenuLl).setVisibility(VISIBLE);
            mView.findViewById(R.id.profile_biz_lmenu_addIv).setVisibility(isOwnProfile? VISIBLE : GONE);

            // The adapter and scroll listener are set up once. Later fills swap in the new list
            // and scroll back to the first item.
            if (mLiveMenusAdapter == null) {
                RecyclerView rv = (RecyclerView) mView.findViewById(R.id.profile_header_biz_lmenusRv);
                rv.setHasFixedSize(true);
                rv.setLayoutManager(new LinearLayoutManager(mContext,
                        LinearLayoutManager.HORIZONTAL, false));
                mLiveMenusAdapter = new DBProfileLiveMenusAdapter(mFrag, mBizLMenus);
                rv.setAdapter(mLiveMenusAdapter);

                rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        LinearLayoutManager rvLayoutManager =
                                (LinearLayoutManager) recyclerView.getLayoutManager();
                        int lastVisibleView = rvLayoutManager.findLastVisibleItemPosition();
                        // Loads the next page when the last visible position equals the list size
                        // (one past the last story) and no load is pending.
                        if (lastVisibleView == mBizLMenus.size() && !mLoadingMoreLMs) {
                            mLoadingMoreLMs = true;
                            loadMoreLiveMenus();
                        }
                    }
                });

            } else {
                mLiveMenusAdapter.mStories = mBizLMenus;
                ((RecyclerView) mView.findViewById(R.id.profile_header_biz_lmenusRv)).getLayoutManager()
                        .scrollToPosition(0);
            }

            // A first batch of at least LiveMenuLimit (10) stories marks that more may remain.
            mLiveMenusAdapter.mHasMoreLiveMenus = mBizLMenus.size() >= LiveMenuLimit;
            mLiveMenusAdapter.notifyDataSetChanged();

            // The live menu row adds a fixed 138 dp; a hidden row adds 0.
            return 138;
        }
    }
    //--------------------------------------------------------------------------------------------//
    private void loadMoreLiveMenus() {
        // Uses the current count as the offset and LiveMenuLimit as the count; with 10 stories
        // loaded it asks for the next 10, starting at offset 10.
        DBBizAPI.getLiveMenus(mUser.id, mBizLMenus.size(), LiveMenuLimit, new APICallback<DBStory>() {
            @Override
            public void onCompleted(List<DBStory> objs, String err) {
                // On error the guard is released, so a later scroll can retry.
                if (!err.isEmpty()) {
                    mLoadingMoreLMs = false;
                    return;
                }
                // New stories are appended to the list the adapter reads. A short page, for
                // example 4 of 10, marks the end and turns off further loading.
                mBizLMenus.addAll(objs);
                mLiveMenusAdapter.mHasMoreLiveMenus = objs.size() >= LiveMenuLimit;
                mLiveMenusAdapter.notifyDataSetChanged();
                mLoadingMoreLMs = false;
            }
        });
    }
    //--------------------------------------------------------------------------------------------//
    private int setBizTips() {
        // With no tips, the empty text shows, "view all" hides and the section adds 69 dp.
        if (mBizTips.isEmpty()) {
            mView.findViewById(R.id.profile_biz_no_tipsTv).setVisibility(VISIBLE);
            mView.findViewById(R.id.profile_biz_tips_view_allTv).setVisibility(GONE);
            return 69;

        } else {
            int size = mBizTips.size();
            mView.findViewById(R.id.profile_biz_no_tipsTv).setVisibility(GONE);
            mView.findViewById(R.id.profile_biz_tips_view_allTv).setVisibility(VISIBLE);

            LinearLayout tipsLL = (LinearLayout) mView.findViewById(R.id.profile_biz_tips_contentLl);
            // Previews are rebuilt from scratch on each fill, at most two of them.
            tipsLL.removeAllViews();
            for (int i = 0; i < Math.min(2, size); i++) {
                DBBizTipView tipView = new DBBizTipView(mContext);
                tipView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                tipView.setBizTip(mBizTips.get(i), true);
                tipsLL.addView(tipView);
            }

            // Height is 54 dp for the section plus 59 dp per preview: one tip gives 113 dp and two
            // or more give 172 dp.
            return 54 + Math.min(2, size) * 59;
        }
    }
    //--------------------------------------------------------------------------------------------//
    View.OnClickListener mBizClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.profile_biz_insightsLL:   {
                    ((DBMainTabActivity)mContext).pushFragment(new DBBizInsightsFragment());
                }   break;

                case R.id.profile_biz_leaveTipLL:   {
                    DBBizAddTipFragment fragment = new DBBizAddTipFragment();
                    fragment.mUserId = mUser.id;
                    ((DBMainTabActivity)mContext).pushFragment(fragment);
                }   break;

                case R.id.profile_biz_map_overlayFL: {
                    // With no locations, the map sends the owner to page editing and does nothing
                    // for visitors. With locations, anyone gets the stores list.
                    if (mBizLocs.isEmpty()) {
                        if (mUser.id.equals(DBUser.getCurUser().id)) {
                            DBBizEditPageFragment fragment = new DBBizEditPageFragment();
                            fragment.mBizLocs = mBizLocs;
                            fragment.mUpdateListener = mFrag.mUpdateListener;
                            ((DBMainTabActivity)mContext).pushFragment(fragment);
                        }

                    } else {
                        DBBizStoresFragment fragment = new DBBizStoresFragment();
                        fragment.mUser = mUser;
                        fragment.mBizLocs = mBizLocs;
                        ((DBMainTabActivity)mContext).pushFragment(fragment);
                    }
                }   break;

                case R.id.profile_biz_lmenu_addIv: {
                    onLiveMenuAdd_Pressed();
                }   break;

                case R.id.profile_biz_tipsLl: {
                    // The tips area opens the add-tip form when there are no tips, and the full
                    // list otherwise.
                    if (mBizTips.isEmpty()) {
                        DBBizAddTipFragment fragment = new DBBizAddTipFragment();
                        fragment.mUserId = mUser.id;
                        ((DBMainTabActivity) mContext).pushFragment(fragment);
                    } else {
                        DBBizAllTipsFragment fragment = new DBBizAllTipsFragment();
                        fragment.mProfileListener = mFrag.mUpdateListener;
                        fragment.mUser = mUser;
                        ((DBMainTabActivity) mContext).pushFragment(fragment);
                    }
                }   break;
            }
        }
    };

    //--------------------------------------------------------------------------------------------//
    private void onLiveMenuAdd_Pressed() {
        // Without flag_bizMenu the tutorial activity is presented, and the photo picker is started
        // right after it in the same call.
        if (!DBUser.getCurUser().flag_bizMenu) {
            DBActivityHelper.presentActivity(mContext, DBBizLMTutorial1Activity.class);
        }

        ((DBMainTabActivity) mContext).getPhoto(false, new DBPhotoPickActivity.Callback() {
            @Override
            public void onCompleted(Bitmap bitmap, Uri uri) {
                // A cancelled pick does nothing. Otherwise the send screen is set up as a live
                // menu with no recipient, and the fragment's update listener is handed over with
                // it.
                if (bitmap == null) { return; }
                DBSendStoryActivity.mBitmap = bitmap;
                DBSendStoryActivity.toUserId = "";
                DBSendStoryActivity.mIsLiveMenu = true;
                DBSendStoryActivity.mNotifId = "";
                DBSendStoryActivity.mProfileListener = mFrag.mUpdateListener;
                DBActivityHelper.presentActivity(mContext, DBSendStoryActivity.class);
            }
        });
    }

}
//------------------------------------------------------------------------------------------------//
