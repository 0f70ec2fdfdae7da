/*
 * Shows a user's profile as a grid of that user's dubys under a header view, and lets the viewer
 * reload, page, re-sort, block, report or invite. The first view creation runs doReload, which
 * fetches the profile and then calls reloadContents, which resets the list and calls loadDubys for
 * the first page. Later pages come from bottom swipes. The mIsLoading flag stops overlapping
 * reloads and sorts, and it stays set from doReload through to the end of the first page load.
 * Other screens get mUpdateListener, which sets needsReload, and onResume acts on that flag. For
 * one's own profile, one-time tips and a location prompt run before each content refresh.
 */
package com.evdedor.android.ui.fragments.profile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.baoyz.actionsheet.ActionSheet;
import com.evdedor.android.R;
import com.evdedor.android.helpers.extensions.DBDataKeeper;
import com.evdedor.android.helpers.extensions.DBLoading;
import com.evdedor.android.helpers.others.AbstractDubyRequest;
import com.evdedor.android.helpers.others.DubyRequest;
import com.evdedor.android.helpers.others.Logger;
import com.evdedor.android.helpers.utils.DBActivityHelper;
import com.evdedor.android.helpers.utils.DBBitmapHelper;
import com.evdedor.android.helpers.utils.DBFragmentHelper;
import com.evdedor.android.helpers.utils.DBFullImage;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.activities.ActivitySetLocation;
import com.evdedor.android.ui.activities.biz.tutorials.DBBizCamTutorial4Activity;
import com.evdedor.android.ui.adapters.DBProfileDubyAdapter;
import com.evdedor.android.ui.adapters.others.LLandingArrayAdapter;
import com.evdedor.android.ui.dialogs.DBCreateTipDlg;
import com.evdedor.android.ui.dialogs.DBEnableLocationDlg;
import com.evdedor.android.ui.dialogs.DBInitScoreTipDlg;
import com.evdedor.android.ui.fragments.DBMapFragment;
import com.evdedor.android.ui.fragments.home.FFragmentTabLanding;
import com.evdedor.android.ui.views.DBGridView;
import com.evdedor.android.ui.views.DBProfileHeaderView;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBIntroAPI;
import com.evdedor.android.webapis.DBProfileAPI;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.parse.ParseUser;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBProfileFragment extends DBMapFragment implements View.OnClickListener, ActionSheet.ActionSheetListener {

    private SwipyRefreshLayout mRefreshLayout;
    private DBGridView mGridView;
    private DBProfileHeaderView mHeaderView;
    private DBProfileDubyAdapter mAdapter;
    private ImageViewTouch mFullScreenIv;

    /**
     * Id of the profile to show, set by the caller before the fragment is shown; null means the
     * current user's own profile opened from the landing tab.
     */
    public String mUserId;
    /**
     * Set through mUpdateListener by screens opened from here; onResume consumes it and schedules
     * a reload.
     */
    public boolean needsReload = false;
    /**
     * When set, reloadContents opens the header's my-sesh section once and then clears it.
     */
    public boolean mShowMySesh = false;


    final private String TAG = "PROFILE";

    private DBUser mUser;
    private List<LLandingArrayAdapter.Duby> mDubys = new ArrayList<>();
    /**
     * mIsMe selects the action-sheet buttons and gates the tips; mIsFromLanding hides the back
     * button.
     */
    private boolean mIsMe = false, mIsFromLanding = false;
    private boolean mIsBlocked = false;
    /**
     * mIsLoadedAll is true once a page came back with fewer items than requested, so sorting can
     * happen locally instead of refetching.
     */
    private boolean mIsLoading = false, mIsLoadedAll = false;
    private boolean mIsRecent = true;
    /**
     * Zero-based page index for the next loadDubys call; it advances only after a full page.
     */
    private int mPage = 0;

    /**
     * Cached screen-sized copy of the avatar for the full-screen viewer; cleared when the profile
     * reloads and recycled on destroy.
     */
    private Bitmap mFullBitmap = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mLayoutResId = R.layout.fragment_profile;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view is rebuilt when the user navigates back to this fragment, but the fields keep
        // their state, so setup runs only once; if the profile never loaded successfully, the
        // fragment closes itself instead.
        if (mHasLoaded) {
            if (mUser == null) mThis.popFragment();
            return;
        }
        mHasLoaded = true;
        picassoTag = "ProfileImage";

        // With no id given, this is the user's own profile shown from landing, so the back button
        // is hidden later.
        if (mUserId == null) {
            mIsFromLanding = true;
            mUserId = DBUser.getCurUser().id;
        }
        mIsMe = mUserId.equals(DBUser.getCurUser().id);

        initViews();
        setListeners();
        doReload();
    }

    @Override
    public void onResume() {
        super.onResume();
        // needsReload is cleared before scheduling, so a second resume does not queue a second
        // reload; the cached avatar bitmap is dropped so it is rebuilt from the new header image.
        if (needsReload) {
            mFullBitmap = null;
            needsReload = false;
            reloadAfterDelay(350);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFullBitmap != null) {
            mFullBitmap.recycle();
        }
    }

    /* View Binders */
    private void initViews() {
        initRefreshLayout();
        initHeaderAndGridView();
        mFullScreenIv = (ImageViewTouch) mView.findViewById(R.id.fullscreenIv);
    }

    /**
     * The header is added as a non-selectable header, so grid positions are offset from indices in
     * mDubys. The grid starts fully transparent and fades in on the first successful load.
     */
    private void initHeaderAndGridView() {
        mHeaderView = new DBProfileHeaderView(mThis);
        mHeaderView.mFrag = this;
        mHeaderView.fillContents(null);
        mHeaderView.setAdditionalHeight(0);

        mGridView = (DBGridView) mView.findViewById(R.id.profile_gridview);
        mGridView.addHeaderView(mHeaderView, null, false);

        mAdapter = new DBProfileDubyAdapter(mThis, mDubys);
        mGridView.setAdapter(mAdapter);
        mGridView.setFocusable(false);
        mGridView.setScrollingCacheEnabled(false);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int _position, long id) {
                // Turns the grid position into an index in mDubys, so grid position 3 opens the
                // first duby; the detail screen gets mUpdateListener so changes there trigger a
                // reload here.
                int position = _position - 3;   // number of header views
                DBFragmentHelper.pushDubyDetail2(mThis, mDubys, position).mProfileListener = mUpdateListener;
            }
        });
        mGridView.setAlpha(0);
    }

    private void initRefreshLayout() {
        mRefreshLayout = (SwipyRefreshLayout) mView.findViewById(R.id.swipeContainer);
        mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        mRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // pulling from the top reloads everything, from the bottom loads the next page
                if (direction == SwipyRefreshLayoutDirection.TOP)
                    doReload();
                else
                    loadDubys();
            }
        });
        mRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    /* ReLoad Related Functions */
    // reload the profile after the given delay
    private void reloadAfterDelay(long delayMS) {
        new Handler(mThis.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                doReload();
            }
        }, delayMS);
    }

    @SuppressWarnings("unchecked")
    private void doReload() {
        // A reload is ignored while a profile fetch or page load is running. Here mIsLoading is
        // left set on success, because loadDubys clears it when the first page arrives.
        if (mIsLoading) return;

        // The full-screen loader is shown only when the reload was not started by pull-to-refresh,
        // which already shows its own spinner.
        if (!mRefreshLayout.isRefreshing()) DBLoading.show(mThis);
        mIsLoading = true;

        // Block and follow status load in parallel with the profile. Follow and favourite controls
        // stay disabled or hidden until the profile call answers.
        checkIfBlocked();
        checkIfFollowed();
        mHeaderView.mFollowLL.setEnabled(false);
        mHeaderView.mFavoriteIv.setVisibility(View.GONE);

        DBProfileAPI.getUserProfile(mUserId, new APICallback<Object>() {
            @Override
            public void onCompleted(List<Object> objects, String errMsg) {
                DBLoading.hide();
                mRefreshLayout.setRefreshing(false);

                // The callback list is positional: user, business locations, menus, tips,
                // following flag, favourited flag. On error the loading flag is released here,
                // because loadDubys will not run.
                if (handleError(errMsg)) {
                    mUser = (DBUser) objects.get(0);
                    mHeaderView.mBizLocs = (ArrayList) objects.get(1);
                    mHeaderView.mBizLMenus = (ArrayList) objects.get(2);
                    mHeaderView.mBizTips = (ArrayList) objects.get(3);
                    mHeaderView.mIsFollowing = (Boolean) objects.get(4);
                    mHeaderView.mIsFavorited = (Boolean) objects.get(5);

                    mHeaderView.mFollowLL.setEnabled(true);
                    // For one's own profile, the cached current user is refreshed as well.
                    if (mIsMe) DBIntroAPI.loadCurUser(null);
                    reloadContents();
                } else {
                    mIsLoading = false;
                }
            }
        });
    }

    public interface OnUpdateListener {
        void onProfileUpdated();
    }

    /**
     * Only marks the profile as stale; the reload itself happens in onResume, once this fragment
     * is visible again.
     */
    public OnUpdateListener mUpdateListener = new OnUpdateListener() {
        @Override
        public void onProfileUpdated() {
            needsReload = true;
        }
    };

    /**
     * Runs after each successful profile fetch and after location is enabled. The tips run first,
     * then the list is emptied and paging restarts at page 0 with only top refresh allowed until
     * the first page shows there is more.
     */
    private void reloadContents() {
        showEnableLocationAlert();
        showCreateTip();
        showInitScoreTip();

        mHeaderView.fillContents(mUser);
        mDubys.clear();
        mAdapter.notifyDataSetChanged();
        // The alpha check is true only before the first load, so the 500 ms fade-in happens once;
        // the first step to 0.01 keeps the check from firing again while the animation runs.
        if (mGridView.getAlpha() == 0) {
            mGridView.setAlpha(0.01f);
            mGridView.animate().alpha(1).setDuration(500);
        }
        mPage = 0;
        mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        loadDubys();

        //check if it needs to goto mysesh page or not.
        if (mShowMySesh) {
            mHeaderView.onClick(mHeaderView.mMySeshLL);
            mShowMySesh = false;
        }
    }

    /**
     * Requests 30 dubys for mPage in the current order. A full page advances mPage and enables
     * bottom swipe for the next page; a short page marks everything loaded and allows only top
     * refresh.
     */
    private void loadDubys() {
        mIsLoading = true;
        int count = 30;
        String order = mIsRecent ? "recent" : "top";

        DubyRequest.loadUserDubies(mThis, mUserId, mPage, count, order, new AbstractDubyRequest.CallBack() {
            @Override
            public void run(Integer code, String res) {
                mIsLoading = false;
                mRefreshLayout.setRefreshing(false);

                if (code == 200) {
                    List<LLandingArrayAdapter.Duby> dubys = new ArrayList<>();
                    try {
                        // Each array item is parsed on its own, so one bad entry is logged and
                        // skipped, while a malformed response as a whole yields an empty batch.
                        JSONArray result = (new JSONObject(res)).getJSONArray("result");
                        for (int i = 0; i < result.length(); i++) {
                            try {
                                JSONObject jsonData = new JSONObject(result.getString(i));
                                dubys.add(LLandingArrayAdapter.Duby.fromJSON(jsonData));
                            } catch (Exception e) {
                                Logger.write(e);
                            }
                        }
                    } catch (JSONException e) {
                        Logger.write(e);
                    }

                    // For example, a page of 30 items leaves more to load and moves to the next
                    // page, while a page of 12 means the end was reached.
                    mIsLoadedAll = dubys.size() < count;
                    if (!mIsLoadedAll) {
                        mPage++;
                        mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                    } else
                        mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);   // only enable swipe to refresh layout

                    if (dubys.isEmpty()) return;

                    // Captured before the new items are added, so it reflects what the user was
                    // looking at.
                    int lastVisiblePos = mGridView.getLastVisiblePosition() - 3;
                    //calculate old last visible position, except 3 headers
                    Log.d(TAG, "Last Visible Pos : " + mGridView.getLastVisiblePosition());


                    mDubys.addAll(dubys);
                    mAdapter.notifyDataSetChanged();

                    //automatically scroll to last visible pos when new items were loaded.
                    if (lastVisiblePos > 0 && mDubys.size() - dubys.size() - 1 == lastVisiblePos) {
                        mGridView.post(new Runnable() {
                            @Override
                            public void run() {
                                mGridView.smoothScrollToPosition(lastVisiblePos + 4);
                            }
                        });
                    }

                } else {
                    Log.d(TAG, "Error On Loading Dubies = " + res);
                }
            }
        });
    }

    /**
     * The result is used by the action sheet to label the button Block or Unblock, and by
     * blockUser to choose which way to toggle.
     */
    private void checkIfBlocked() {
        DBProfileAPI.loadBlockStatus(mUserId, new APICallback<Boolean>() {
            @Override
            public void onCompleted(Boolean isBlocked, String errMsg) {
                handleError(errMsg);
                mIsBlocked = isBlocked;
            }
        });
    }

    /**
     * The chat button stays disabled until follow status arrives; on an error it stays disabled
     * and the header is not updated.
     */
    private void checkIfFollowed() {
        mHeaderView.mChatLL.setEnabled(false);
        DBProfileAPI.loadFollowStatus(false, mUserId, new APICallback<Boolean>() {
            @Override
            public void onCompleted(Boolean isFollowed, String errMsg) {
                if (errMsg.isEmpty()) {
                    mHeaderView.mIsFollowed = isFollowed;
                    mHeaderView.mChatLL.setEnabled(true);
                    mHeaderView.updateChatBtn();
                }
            }
        });
    }

    // set view listeners
    private void setListeners() {
        mView.findViewById(R.id.moreBtn).setOnClickListener(this);
        if (mIsFromLanding)
            mView.findViewById(R.id.backBtn).setVisibility(View.GONE);
        else
            mView.findViewById(R.id.backBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                mThis.popFragment();
                break;
            case R.id.moreBtn:
                onMoreBtn_Pressed();
                break;
        }
    }

    /**
     * The tag "Options" is what onOtherButtonClick matches on. Button indices differ by owner: own
     * profile gets four entries, others get block or unblock and report.
     */
    private void onMoreBtn_Pressed() {
        ActionSheet.Builder builder = ActionSheet.createBuilder(mThis, mThis.getSupportFragmentManager())
                .setCancelButtonTitle("Cancel")
                .setCancelableOnTouchOutside(true)
                .setTag("Options")
                .setListener(this);
        if (mIsMe)
            builder.setOtherButtonTitles("Options", "Fav Users", "Fav Dubys", "Invite Friends");
        else
            builder.setOtherButtonTitles(mIsBlocked ? "Unblock" : "Block", "Report");
        builder.show();
    }

    /**
     * Returns false when a load is running or the order is unchanged, so the caller can keep its
     * toggle state. When everything is already loaded, the items are re-sorted locally and put
     * back after one second; otherwise the list is refetched from page 0 in the new order.
     */
    public boolean sortDubysBy(boolean isRecent) {
        if (mIsLoading) return false;
        if (mIsRecent == isRecent) return false;

        mIsRecent = isRecent;
        final List<LLandingArrayAdapter.Duby> dubys = new ArrayList<>(mDubys);
        mDubys.clear();
        mAdapter.notifyDataSetChanged();

        if (mIsLoadedAll) {
            Collections.sort(dubys, new Comparator<LLandingArrayAdapter.Duby>() {
                @Override
                public int compare(LLandingArrayAdapter.Duby lhs, LLandingArrayAdapter.Duby rhs) {
                    // Recent order puts the newest createdAt first; top order puts the highest
                    // share count first, so counts 5, 12, 0 become 12, 5, 0.
                    if (mIsRecent)
                        return lhs.createdAt > rhs.createdAt ? -1 : (lhs.createdAt < rhs.createdAt ? 1 : 0);
                    else {
                        return Integer.compare(Integer.valueOf(rhs.numUsersSharedTo), Integer.valueOf(lhs.numUsersSharedTo));
                    }
                }
            });

            new Handler(mThis.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDubys.addAll(dubys);
                    mAdapter.notifyDataSetChanged();
                }
            }, 1000);
        } else {
            mPage = 0;
            mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
            loadDubys();
        }
        return true;
    }

    /**
     * The avatar is converted to a bitmap once and cached in mFullBitmap. It is copied as mutable
     * and scaled to fit the screen before being shown zoomed from the thumbnail. If the avatar has
     * no usable bitmap, nothing is shown.
     */
    public void presentFullAvatar() {
        if (mFullBitmap == null) {
            Drawable drawable = mHeaderView.mAvatarIv.getDrawable();
            Bitmap bitmap = DBBitmapHelper.drawableToBitmap(drawable);
            if (bitmap == null) return;
            bitmap = bitmap.copy(bitmap.getConfig(), true);
            mFullBitmap = DBBitmapHelper.getScaledBitmapFitToScreen(mThis, bitmap);
        }
        mFullScreenIv.setImageBitmap(mFullBitmap);

        DBFullImage.zoomImageFromThumb(mHeaderView.mAvatarIv, mFullScreenIv);
    }

    /* In Case that the duby has been created */
    private void showCreateTip() {
        // DBDataKeeper.isDubyCreated is a one-shot flag set elsewhere and consumed here. The tip
        // dialog shows only the first time per account, marked by a key saved on the Parse user,
        // while the biz-cam tutorial opens after every creation until the user's flag_bizCam is
        // set.
        if (DBDataKeeper.isDubyCreated) {
            DBDataKeeper.isDubyCreated = false;

            ParseUser curUser = ParseUser.getCurrentUser();
            if (!curUser.containsKey("flag_new_duby")) {
                curUser.put("flag_new_duby", true);
                curUser.saveInBackground();

                DBCreateTipDlg.show(mThis);
            }

            DBUser me = DBUser.getCurUser();
            if (!me.flag_bizCam) {
                DBActivityHelper.presentActivity(mThis, DBBizCamTutorial4Activity.class);
            }
        }
    }

    /* Init Score */
    private void showInitScoreTip() {
        // Waits until the user has made a location choice (isAutoLocation is non-null), so this
        // tip never shows together with the enable-location prompt; the saved flag_landing key
        // limits it to once per account.
        if (!mIsMe) return;
        if (DBUser.getCurUser().isAutoLocation == null) return;

        ParseUser curUser = ParseUser.getCurrentUser();
        if (!curUser.containsKey("flag_landing")) {
            curUser.put("flag_landing", true);
            curUser.saveInBackground();

            DBInitScoreTipDlg.show(mThis);
        }
    }

    /* Enable Location */
    private void showEnableLocationAlert() {
        // The prompt shows on one's own profile only while no location choice exists. Choosing no
        // opens manual location entry with mUpdateListener, so the profile reloads on return.
        if (!mIsMe) return;
        if (DBUser.getCurUser().isAutoLocation != null) return;

        DBEnableLocationDlg.show(mThis, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.enable_location_yesTv) {
                    enableLocation();
                } else if (v.getId() == R.id.enable_location_noLL) {
                    ActivitySetLocation.mProfileListener = mUpdateListener;
                    DBActivityHelper.presentActivity(mThis, ActivitySetLocation.class);
                }
            }
        });
    }

    /**
     * isAutoLocation is set before the request, so the reloadContents that follows a successful
     * lookup skips the location prompt and can show the score tip. On a non-200 code or bad JSON,
     * nothing is refreshed.
     */
    private void enableLocation() {
        DBUser.getCurUser().isAutoLocation = true;
        DBLoading.show(mThis);
        FFragmentTabLanding.loadLocation(mThis, true, true, new AbstractDubyRequest.CallBack() {
            @Override
            public void run(Integer code, String res) {
                DBLoading.hide();
                if (code == 200) {
                    try {
                        JSONObject jsonData = new JSONObject(res);
                        String curLocation = jsonData.getString("location");
                        // The new location goes into both the shown profile and the cached current
                        // user, so the header and later screens agree.
                        mUser.location = curLocation;
                        if (DBUser.getCurUser() != null)
                            DBUser.getCurUser().location = curLocation;
                        reloadContents();
                    } catch (JSONException e) {
                        Logger.write(e);
                    }
                }
            }
        });
    }

    /* more button pressed related functions */
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        String tag = actionSheet.getTag();
        // Only the sheet built in onMoreBtn_Pressed carries this tag; indices follow the button
        // order set there, and any other own-profile index opens the invite flow.
        if (tag.equals("Options")) {
            if (mIsMe) {
                if (index == 0)
                    mThis.pushFragment(new DBOptionsFragment());
                else if (index == 1)
                    mThis.pushFragment(new DBFavUsersFragment());
                else if (index == 2)
                    mThis.pushFragment(new DBFavDubysFragment());
                else inviteFriends();
            } else {
                if (index == 0)
                    blockUser();
                else
                    reportUser();
            }
        }
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
        // skip
    }

    /**
     * First tries the SMS app through the MMS/SMS content type. If no activity handles that, it
     * falls back to an smsto: intent, which is started only when something can resolve it. A final
     * failure is logged.
     */
    private void inviteFriends() {
        try {
            Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
            smsIntent.setType("vnd.android-dir/mms-sms");

            String smsMsg = "Join my sesh on duby! Username: " + mUser.username + ". http://invite.example";
            smsIntent.putExtra("sms_body", smsMsg);

            startActivity(smsIntent);
        } catch (ActivityNotFoundException e) {

            try {
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
                smsIntent.setData(Uri.parse("smsto:"));

                String message = "Join my sesh on duby! Username: " + mUser.username + ". http://invite.example";
                smsIntent.putExtra("sms_body", message);

                // Only launch if some app can handle the SMS intent
                if (getContext() != null && smsIntent.resolveActivity(getContext().getPackageManager()) != null) {
                    startActivity(smsIntent);
                }
            } catch (ActivityNotFoundException e1) {
                Logger.write(e1);
            }
        }
    }

    private void blockUser() {
        // Sends the opposite of the current block state, and flips mIsBlocked only after the
        // server confirms, so the action sheet label stays in step with the server.
        DBProfileAPI.doBlock(!mIsBlocked, mUserId, new APICallback() {
            @Override
            public void onCompleted(String errMsg) {
                if (handleError(errMsg)) {
                    mIsBlocked = !mIsBlocked;
                    String msg = "@" + mUser.username + " has been " + (mIsBlocked ? "blocked" : "unblocked");
                    Toast.makeText(mThis, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void reportUser() {
        DBProfileAPI.doReport(mUserId, new APICallback() {
            @Override
            public void onCompleted(String errMsg) {
                if (handleError(errMsg)) {
                    String msg = "@" + mUser.username + " has been reported.";
                    Toast.makeText(mThis, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
