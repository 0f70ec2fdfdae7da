/*
 * Hosts the main tab screen, where tabs 0–3 each keep their own list of fragments used as a back
 * stack and tab 4 opens the camera instead of switching. mCurTabFrags always points at the active
 * tab's list; onTabSelected sets it, and pushFragment, popFragment and onBackPressed act on it, so
 * a tab must be selected before any of them runs. onCreate adds one root fragment to each list and
 * selects tab 0. onResume reads static flags set elsewhere to jump to the profile tab or refresh
 * notifications. Incoming push events come in through onNotificationReceived and
 * onNotificationOpened, which update the tab badge, launcher badge and notification tab.
 */
package com.evdedor.android.ui.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.evdedor.android.App;
import com.evdedor.android.R;
import com.evdedor.android.helpers.extensions.DBDataKeeper;
import com.evdedor.android.helpers.extensions.DBOneSignal;
import com.evdedor.android.helpers.extensions.DBParse;
import com.evdedor.android.helpers.extensions.DBSubscription;
import com.evdedor.android.helpers.utils.DBActivityHelper;
import com.evdedor.android.helpers.utils.DBAnimation;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.helpers.utils.StatusBarOverlapHelper;
import com.evdedor.android.ui.activities.base.DBPhotoPickActivity;
import com.evdedor.android.ui.activities.camera.DBCameraActivity;
import com.evdedor.android.ui.activities.intro.DBHomeOverlayActivity;
import com.evdedor.android.ui.fragments.DBTabBaseFragment;
import com.evdedor.android.ui.fragments.explorer.DBExplorerFragment;
import com.evdedor.android.ui.fragments.home.FFragmentTabLanding;
import com.evdedor.android.ui.fragments.notifications.DBNotificationsFragment;
import com.evdedor.android.ui.fragments.profile.DBProfileFragment;
import com.evdedor.android.ui.views.DBTabBadgeView;
import com.evdedor.android.ui.views.DBTabBar;

import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Provides tab control such as home, search, notification, profile.
 */
public class DBMainTabActivity extends DBPhotoPickActivity implements DBTabBar.OnTabSelectedListener {

    /**
     * Per-tab fragment stacks: index 0 is the tab's root fragment, and the last entry is the one
     * shown.
     */
    List<Fragment> mHomeFrags = new ArrayList<>();
    List<Fragment> mExplorerFrags = new ArrayList<>();
    List<Fragment> mNotificationsFrag = new ArrayList<>();
    List<Fragment> mProfileFrags = new ArrayList<>();

    /**
     * Points at one of the four lists above, so adding to or removing from it changes that tab's
     * own stack.
     */
    List<Fragment> mCurTabFrags;
    public DBTabBar mTabBar;

    private DBTabBadgeView mBadgeView;

    /**
     * Static flags read and cleared once in onResume, so they can be set before this activity
     * resumes.
     */
    public static boolean showProfile = false;
    public static boolean showNotifications = false;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_tab);

        // Only the fragment container gets padding, so tab content sits below the status bar in
        // full-screen mode.
        List<Pair<View, StatusBarOverlapHelper.FixNeeded>> fixViews = new ArrayList<>();
        fixViews.add(new Pair<>(findViewById(R.id.main_fragment_container), StatusBarOverlapHelper.FixNeeded.PADDING));
        requestFullScreen(fixViews);

        mBadgeView = (DBTabBadgeView) findViewById(R.id.main_tabBadgeView);
        // Starts hidden; showBadgeViewIfNeeded fades it in only when config reports items.
        mBadgeView.setAlpha(0);

        mTabBar = (DBTabBar) findViewById(R.id.main_tabbar);
        mTabBar.setSelectedListener(this);

        // The root fragments must be added before onTabSelected(0, false), which reads index 0 and
        // the last entry of each list.
        mHomeFrags.add(new FFragmentTabLanding());
        mExplorerFrags.add(new DBExplorerFragment());
        mNotificationsFrag.add(new DBNotificationsFragment());
        mProfileFrags.add(new DBProfileFragment());


        DBParse.subscribePush(this);
        App.setScreenSize(this);

        checkPermissions();

        presentOverlayIfNeeded();

        onTabSelected(0, false);

    }

    /**
     * Closes the activity only once the current tab's stack is down to its root.
     */
    public void onBackPressed() {
        if (!popFragment()) {
            super.finish();
        }
    }


    protected void onResume() {
        super.onResume();

        if (showProfile) {
            showProfile = false;

            // Trims the profile stack to its root so that the tab opens on the profile itself.
            mProfileFrags.subList(1, mProfileFrags.size()).clear();
            DBProfileFragment fragment = (DBProfileFragment) mProfileFrags.get(0);
            fragment.needsReload = true;

            mTabBar.selectTabAt(3);
        } else if (showNotifications) {
            showNotifications = false;
            // Re-selects tab 2 only when it is already shown, so the user is not moved off another
            // tab.
            if (mTabBar.curSel == 2) {
                onTabSelected(2, true);
            }
        }

        mTabBar.updateExploreTab();

        showBadgeViewIfNeeded();


        DBOneSignal.setMainActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d("MainTabActivity", "onDestory");

        DBOneSignal.setMainActivity(null);
        DBSubscription.disconnect();
    }

    /**
     * Expects i from 0 to 4. With fromBackAction the tab's stack collapses to its root, for
     * example [A,B,C,D] becomes [A,D] and popFragment then shows A and leaves [A]; otherwise the
     * top of that tab's stack is shown again.
     */
    public void onTabSelected(int i, boolean fromBackAction) {
        if (i == 4) {
            DBActivityHelper.presentActivity(this, DBCameraActivity.class);
            return;
        }

        // Array order has to match the tab bar's indices 0–3.
        List<Fragment>[] pairs = new List[]{mHomeFrags, mExplorerFrags, mNotificationsFrag, mProfileFrags};

        mCurTabFrags = pairs[i];
        // The notifications and profile roots are flagged to reload every time their tab is
        // chosen.
        if (i == 2) {//notifications
            DBNotificationsFragment fragment = (DBNotificationsFragment) mCurTabFrags.get(0);
            fragment.needsReload = true;
        } else if (i == 3) {
            DBProfileFragment fragment = (DBProfileFragment) mCurTabFrags.get(0);
            fragment.needsReload = true;
        }

        // Needs at least two entries, because popFragment does nothing with only the root.
        if (fromBackAction && mCurTabFrags.size() >= 2) {
            if (mCurTabFrags.size() > 2) {
                mCurTabFrags.subList(1, mCurTabFrags.size() - 1).clear();
            }

            popFragment();
        } else {
            replaceFrag(mCurTabFrags.get(mCurTabFrags.size() - 1));
        }
    }

    public void hideTabbarBg(boolean hide, boolean animated) {
        mTabBar.hideBg(hide, animated);
    }

    /**
     * Uses commitAllowingStateLoss so a tab switch after the state has been saved does not throw;
     * exceptions are only printed.
     */
    private void replaceFrag(Fragment frag) {
        try {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, frag)
                    .commitAllowingStateLoss();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Adds the new fragment over the current one and records it on the tab's stack. It then slides
     * the previous fragment's view one screen width to the left over 350 ms and removes that
     * fragment from the manager when the slide ends. The fragment stays in the list so popFragment
     * can show it again.
     */
    public void pushFragment(Fragment frag) {
        try {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left)
                    .add(R.id.main_fragment_container, frag)
                    .commit();
        } catch (Exception exp) {
            exp.printStackTrace();
            // On a failed commit the stack is left unchanged, so the list still matches what is
            // shown.
            return;
        }

        mCurTabFrags.add(frag);

        final Fragment curFrag = mCurTabFrags.get(mCurTabFrags.size() - 2);
        // Only tab fragments expose mView to animate; anything else stays attached beneath the new
        // fragment.
        if (!(curFrag instanceof DBTabBaseFragment)) {
            return;
        }

        View view = ((DBTabBaseFragment) curFrag).mView;
        if (view == null) {
            return;
        }
        Point screenSize = DBUtils.getScreenSize(this);

        TranslateAnimation xAnim = new TranslateAnimation(0, -screenSize.x, 0, 0);
        xAnim.setDuration(350);
        xAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    getSupportFragmentManager().beginTransaction()
                            .remove(curFrag)
                            .commit();
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(xAnim);
    }

    /**
     * Replaces the container with the entry under the top and then drops the top from the list.
     * Returns false when only the root is left or the commit throws, and in both cases the stack
     * is left as it was.
     */
    public boolean popFragment() {
        if (mCurTabFrags.size() <= 1) {
            return false;
        }

        final Fragment fragment = mCurTabFrags.get(mCurTabFrags.size() - 2);
        try {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right)
                    .replace(R.id.main_fragment_container, fragment)
                    .commit();
        } catch (Exception exp) {
            exp.printStackTrace();
            return false;
        }

        mCurTabFrags.remove(mCurTabFrags.size() - 1);
        return true;
    }

    /**
     * Drops the entry just under the top, but never the root, which is why two entries are not
     * enough.
     */
    public void removePrevFragmentInStack() {
        if (mCurTabFrags.size() <= 2) {
            return;
        }
        mCurTabFrags.remove(mCurTabFrags.size() - 2);
    }

    public Fragment getCurFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    /**
     * Asks at one time for only the listed permissions not yet granted, and asks for none when all
     * are granted.
     */
    private void checkPermissions() {
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_NETWORK_STATE
        };

        List<String> reqPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(permission)) {
                reqPermissions.add(permission);
            }
        }

        if (reqPermissions.size() > 0) {
            String[] array = reqPermissions.toArray(new String[reqPermissions.size()]);
            ActivityCompat.requestPermissions(this, array, 112);
        }
    }

    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }


    private void presentOverlayIfNeeded() {
        // The overlay is shown only when topUsers holds at least seven entries.
        if (DBDataKeeper.topUsers.size() < 7) {
            return;
        }

        long delay = 350;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DBActivityHelper.presentActivity(DBMainTabActivity.this, DBHomeOverlayActivity.class);
            }
        }, delay);
    }

    /**
     * Does nothing while the notifications tab is open.
     */
    private void showBadgeViewIfNeeded() {
        if (mTabBar.curSel == 2) {
            return;
        }

        int viewCount = mBadgeView.config();
        if (viewCount > 0) {
            // Already visible or fading in, so the fade-in and the timed fade-out are not started
            // again.
            if (mBadgeView.getAlpha() > 0) {
                return;
            }

            final Point screenSize = DBUtils.getScreenSize(this);
            // Centres the badge on a point 3.75/5.5 of the screen width, with each item 40 dp
            // wide. For example, on a 1080-pixel-wide screen with 2 items and 40 dp = 120 px:
            // (int)(1080 × 3.75 / 5.5) = 736, then 736 − 120 × 2 / 2 = 616.
            int badgeViewX = (int) (screenSize.x * 3.75 / 5.5) - DBUtils.getPxFromDp(this, 40) * viewCount / 2;
            mBadgeView.setX(badgeViewX);

            long duration = 350;
            long startDelay = 350;
            DBAnimation.doAlpha(mBadgeView, duration, 1.0f, startDelay);

            // Fades the badge back out 3 seconds after this call, which is 2.65 s after the
            // delayed fade-in starts.
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    DBAnimation.doAlpha(mBadgeView, 350, 0, 0);
                }
            }, 3000);
        } else {
            mBadgeView.setAlpha(0);
        }
    }

    public void onNotificationOpened() {
        // The flag is set before the tab change so onResume can see it.
        showNotifications = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTabBar.selectTabAt(2);
            }
        });
    }


    public void onNotificationReceived() {
        // The count goes to the launcher icon badge first, whichever tab is open.
        final int allCnt = DBDataKeeper.getAllNotifsCount();
        ShortcutBadger.applyCount(this, allCnt);

        Fragment frag = getCurFragment();
        // If the notifications list is on screen it handles the event itself; otherwise the tab
        // counter and the badge are updated, and runOnUiThread keeps those view changes on the
        // main thread.
        if (mTabBar.curSel == 2 && frag instanceof DBNotificationsFragment) {
            ((DBNotificationsFragment) frag).handleNotificationReceived();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTabBar.updateNotificationTab(allCnt);
                    showBadgeViewIfNeeded();
                }
            });
        }
    }
}
