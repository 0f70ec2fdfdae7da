/*
 * Drives a five-item bottom tab bar whose items are tagged tabitem0–tabitem4. Clicks go through
 * onClick, which swaps the previous and new icons, updates curSel and prevSel, and then notifies
 * the listener. Item 1 (explore) can show a lock icon for new, low-influence users. Item 2
 * (notifications) shows a count badge. Item 3 (profile) is tinted with the user's level colour
 * instead of swapping icons. Item 4 is reported to the listener but never changes the selection.
 */
package com.evdedor.android.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.defaults.DBConfig;
import com.evdedor.android.helpers.extensions.DBDataKeeper;
import com.evdedor.android.helpers.utils.DBAnimation;
import com.evdedor.android.helpers.utils.DBLevel;
import com.evdedor.android.models.normal.DBUser;

import java.util.Date;

public class DBTabBar extends FrameLayout
        implements View.OnClickListener {

    /**
     * isStillSelected is true when the already selected tab is tapped again.
     */
    public static interface OnTabSelectedListener {
        void onTabSelected(int index, boolean isStillSelected);
    }

    private View mView;
    private ImageView mBgIv, mProfileBgIv, mProfileIcIv;
    private OnTabSelectedListener mListener;

    private FrameLayout mNotifBadgeFl;
    private TextView mNotifBadgeTv;

    /**
     * Index of the highlighted tab; it is never 4, because tab 4 never updates it.
     */
    public int curSel = 0;
    public int prevSel = 0;
    /**
     * Cached lock state; once it turns false, isExploreLocked never sets it back to true.
     */
    private boolean mIsExploreLocked = true; // this var is visited by isExploreLocked() only

    public DBTabBar(Context context) {
        super(context);
        init(context);
    }

    public DBTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DBTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        mView = LayoutInflater.from(context).inflate(R.layout.view_tab_bar, this, true);

        for(int i=0;i<5;i++) {
            mView.findViewWithTag("tabitem" + i).setOnClickListener(this);
        }
        mBgIv = (ImageView) mView.findViewById(R.id.tabbar_bgIv);
        mProfileIcIv = (ImageView) mView.findViewById(R.id.tabbar_profile_icIv);
        mProfileBgIv = (ImageView) mView.findViewById(R.id.tabbar_profile_bgIv);

        mNotifBadgeFl = (FrameLayout) mView.findViewById(R.id.tabbar_notification_badge_fl);
        mNotifBadgeTv = (TextView) mView.findViewById(R.id.tabbar_notification_badge_tv);
        // The badge starts transparent so that the update below fades it in when there are
        // notifications.
        mNotifBadgeFl.setAlpha(0);
        // Gives the profile tab its unselected tint, matching curSel = 0.
        deSelectProfile();
        updateNotificationTab(DBDataKeeper.getAllNotifsCount());
    }

    public void hideBg(boolean hide, boolean anim) {

        // The fade takes 350 ms when animated.
        float endAlpha = (hide) ? 0 : 1;

        if (anim)
            DBAnimation.doAlpha(mBgIv, 350, endAlpha, 0);
        else
            mBgIv.setAlpha(endAlpha);
    }


    public void setSelectedListener(OnTabSelectedListener listener) {
        mListener = listener;
    }

    /**
     * A programmatic selection follows the same path as a tap, including the listener call.
     */
    public void selectTabAt(int index) {
        View v = mView.findViewWithTag("tabitem" + index);
        onClick(v);
    }

    public boolean isExploreLocked(boolean firstCheck) {
        // Only a true firstCheck on a still-locked state re-checks; false returns the cached
        // value.
        if (firstCheck && mIsExploreLocked) {
            // check if the user is new or not
            DBUser curUser = DBUser.getCurUser();
            Date now = new Date();
            long difference = now.getTime() - curUser.createdAt.getTime();
            // Converts milliseconds to whole hours. Example: 90,000,000 ms gives 25 hours, which
            // unlocks the tab.
            long hourDifference = difference / 60 / 60 / 1000;

            // The tab unlocks when the lock feature is off, the user's influence reaches 20, or
            // the account is at least 24 hours old.
            if (!DBConfig.showExploreLock || curUser.influence >= 20 || hourDifference >= 24) {
                mIsExploreLocked = false;
            } else {
                mIsExploreLocked = true;
            }
        }
        return mIsExploreLocked;
    }

    public void updateNotificationTab(int allNotifs) {

        int notifIcon;
        // Any pending notification shows the "has" icon, even while tab 2 is selected.
        if (allNotifs > 0) {
            notifIcon = R.drawable.tab_ic_notifications_has;
        }
        else {
            if (curSel == 2)
                notifIcon = R.drawable.tab_ic_notifications_selected;
            else
                notifIcon = R.drawable.tab_ic_notifications_default;
        }

        ImageView notifIconIv = (ImageView) mView.findViewWithTag("tabitem2");
        notifIconIv.setImageResource(notifIcon);

        String title = "";
        // Ten or more shows "+", 1–9 shows the digit, and 0 shows empty text.
        if (allNotifs >= 10) {
            title = "+";
        }
        else if (allNotifs != 0) {
            title = "" + allNotifs;
        }

        mNotifBadgeTv.setText(title);

        float alpha = (allNotifs > 0) ? 1f : 0f;
        // Fades only when the visibility changes, so repeated updates do not restart the 300 ms
        // animation.
        if (alpha != mNotifBadgeFl.getAlpha())
            DBAnimation.doAlpha(mNotifBadgeFl, 300, alpha, 0);
    }

    public void updateExploreTab() {

        // Leaves the selected explore icon alone; it is set by selectAt.
        if (curSel == 1)
            return;

        int topIcon;
        if (isExploreLocked(true)) {
            topIcon = R.drawable.tab_ic_explore_lock_default;
        }
        else {
            topIcon = R.drawable.tab_ic_explore_default;
        }

        ImageView defaultImageView = (ImageView) mView.findViewWithTag("tabitem1");
        defaultImageView.setImageResource(topIcon);
    }

    @Override
    public void onClick(View v) {

        String tag = (String) v.getTag();

        if (tag.contains("tabitem")) {
            // "tabitem" is seven characters long, so "tabitem3" gives index 3.
            int index = Integer.valueOf(tag.substring(7));

            // Tab 4 never takes the selection, so curSel, prevSel and the icons stay unchanged.
            // mListener must be set before any click.
            if (index == 4) {
                mListener.onTabSelected(index, false);
            }
            else if (curSel == index) {
                mListener.onTabSelected(curSel, true);
            }
            else {

                // Profile is un-highlighted by tint; tabs 0–2 go back to their default icons.
                if (curSel == 3)
                    deSelectProfile();
                else
                    deSelectAt(curSel);

                if (index == 3)
                    selectProfile();
                else
                    selectAt(index);

                prevSel = curSel;
                curSel = index;
                mListener.onTabSelected(curSel, false);
            }
        }
    }

    private void deSelectAt(int index) {

        // Only tabs 0–2 reach here, matching this array's three entries. The cached lock state is
        // used, without re-checking.
        int[] topIcons = {
                R.drawable.tab_ic_home_default,
                (isExploreLocked(false)) ? R.drawable.tab_ic_explore_lock_default : R.drawable.tab_ic_explore_default,
                R.drawable.tab_ic_notifications_default
        };
        ImageView defaultHomeImageView = (ImageView) mView.findViewWithTag("tabitem" + index);
        defaultHomeImageView.setImageResource(topIcons[index]);
    }

    private void selectAt(int index) {

        // Selecting explore re-checks the lock, so a user who has become eligible sees the
        // unlocked icon.
        int[] topIcons = {
                R.drawable.tab_ic_home_selected,
                (isExploreLocked(true)) ? R.drawable.tab_ic_explore_lock_selected : R.drawable.tab_ic_explore_selected,
                R.drawable.tab_ic_notifications_selected
        };
        ImageView selectedHomeImageView = (ImageView) mView.findViewWithTag("tabitem" + index);
        selectedHomeImageView.setImageResource(topIcons[index]);
    }

    /**
     * Unselected profile: level-coloured icon on a white background.
     */
    private void deSelectProfile() {
        int bgLevel = DBLevel.calcLevel(DBUser.getCurUser().influence);
        int bgColor = DBLevel.getColor(bgLevel);

        mProfileIcIv.setColorFilter(bgColor);
        mProfileBgIv.setColorFilter(Color.WHITE);
    }

    /**
     * Selected profile reverses the colours: a white icon on a level-coloured background.
     */
    private void selectProfile() {
        int bgLevel = DBLevel.calcLevel(DBUser.getCurUser().influence);
        int bgColor = DBLevel.getColor(bgLevel);

        mProfileIcIv.setColorFilter(Color.WHITE);
        mProfileBgIv.setColorFilter(bgColor);
    }
}
