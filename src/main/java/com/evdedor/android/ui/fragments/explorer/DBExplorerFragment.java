/*
 * Runs the explore tab: it loads a list of section maps from DBExplorerAPI into mData and shows
 * them in a three-column staggered grid through DBExplorerAdapter. A DBSubscription keeps live
 * stats flowing into the same list and reports changed sections, which become debounced adapter
 * range refreshes. Clicks are routed by string view tags, "sectionN" for headers and "cellItemNNN"
 * for items. A search overlay slides in from the right edge, and live stats are unsubscribed while
 * it is open. Static pending fields let other code ask this tab to push a detail, profile,
 * comments or passers screen on its next resume.
 */
package com.evdedor.android.ui.fragments.explorer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.evdedor.android.R;
import com.evdedor.android.enums.SearchType;
import com.evdedor.android.helpers.extensions.DBLoading;
import com.evdedor.android.helpers.extensions.DBSubscription;
import com.evdedor.android.helpers.extensions.DBVideoPlayerManager;
import com.evdedor.android.helpers.utils.DBActivityHelper;
import com.evdedor.android.helpers.utils.DBFragmentHelper;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.models.DBModel;
import com.evdedor.android.models.normal.DBDuby;
import com.evdedor.android.models.normal.DBLiveStats;
import com.evdedor.android.models.normal.DBStory;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.activities.base.DBPhotoPickActivity;
import com.evdedor.android.ui.activities.explore.DBExplorerDeepVideosActivity;
import com.evdedor.android.ui.activities.explore.DBExplorerScoreboardActivity;
import com.evdedor.android.ui.activities.story.DBSendStoryActivity;
import com.evdedor.android.ui.activities.story.DBStoryActivity;
import com.evdedor.android.ui.adapters.explorer.DBExplorerAdapter;
import com.evdedor.android.ui.fragments.DBTabBaseFragment;
import com.evdedor.android.ui.views.DBExplorerSearchView;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBExplorerAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Depends on base-class fields such as mView, mThis, mIsVisible, mHasLoaded and mLayoutResId, and
 * is handed to the adapter as its owner so clicks on tagged views can reach onClick.
 */
public class DBExplorerFragment extends DBTabBaseFragment implements View.OnClickListener {

    DBExplorerAdapter mAdapter;
    SearchView mSearchView;
    DBExplorerSearchView mSearchOverlayView;
    /**
     * When non-null on resume, the overlay opens with Tags preselected, the tag is submitted as
     * the query once the slide-in ends, and the field is then cleared.
     */
    public String mSearchTag = null;
    private FrameLayout mLockFrameLayout;

    /**
     * Pending navigation requests set from outside; onResume pushes each non-null one once and
     * nulls it so it does not repeat, but only when explore is not locked.
     */
    public static DBUser mUserToShow;
    public static DBDuby mDubyToShow, mDubyCommentsToShow, mDubyPassersToShow;

    DBSubscription mSubscription;
    /**
     * The same list is given to DBSubscription and the adapter; loadExplorer refills it in place
     * with clear and addAll rather than assigning a new list.
     */
    List<HashMap<String, Object>> mData = new ArrayList<>();

    /**
     * One reload runnable per live-stats section, indexed by the section number that
     * DBSubscription reports, so valid sections are 0 to 9.
     */
    private List<Runnable> mRunnables = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mLayoutResId = R.layout.fragment_explorer;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // One-time setup, so a second onViewCreated does not build another subscription or add ten
        // more runnables.
        if (mHasLoaded)
            return;
        mHasLoaded = true;
        picassoTag = "ExplorerImage";
        // Section updates are routed to updateRecyclerView, which moves to the UI thread, so this
        // callback may arrive on any thread.
        mSubscription = new DBSubscription(mData, new DBSubscription.Callback() {
            @Override
            public void onUpdated(int section) {
                updateRecyclerView(section);
            }
        });

        //Adapter item range refreshed for each live stats section
        int[] startPositions = {
                1,
                2,
                4,
                6,
                8,
                10,
                12,
                14,
                28,
                30
        };

        // Paired by index with startPositions: section i refreshes itemCounts[i] adapter positions
        // from startPositions[i], e.g. section 7 refreshes positions 14 to 26 and section 8 only
        // position 28.
        int[] itemCounts = {
                1,
                1,
                1,
                1,
                1,
                1,
                1,
                13,
                1,
                1
        };

        // The loop bound must match both array lengths.
        for (int i = 0; i < 10; i ++)
            mRunnables.add(createReloadRunnable(startPositions[i], itemCounts[i]));

        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        DBActivityHelper.setStatusBarLightGray(mThis);
        // When explore is locked the lock layer is shown and nothing loads; pending static
        // requests stay set until a later unlocked resume.
        boolean lockExplore = mThis.mTabBar.isExploreLocked(false);
        mLockFrameLayout.setVisibility(lockExplore ? View.VISIBLE : View.GONE);
        if (lockExplore)
            return;
        // Called on every unlocked resume, so the data is refetched each time the tab comes back.
        loadExplorer();
        if (mSearchTag != null)
            showSearchOverlayWithAnimation(true);
        if (mDubyToShow != null) {
            DBFragmentHelper.pushDubyDetail(mThis, mDubyToShow);
            mDubyToShow = null;
        }
        if (mUserToShow != null) {
            DBFragmentHelper.pushProfile(mThis, mUserToShow.id);
            mUserToShow = null;
        }
        if (mDubyCommentsToShow != null) {
            DBFragmentHelper.pushComments(mThis, mDubyCommentsToShow);
            mDubyCommentsToShow = null;
        }
        if (mDubyPassersToShow != null) {
            DBFragmentHelper.pushPassers(mThis, mDubyPassersToShow.id);
            mDubyPassersToShow = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        DBActivityHelper.setStatusBarTransparent(mThis);
        // Live stats stop while the tab is hidden; loadExplorer subscribes again after the next
        // successful fetch.
        mSubscription.unsubscribeFromLiveStats();
        DBVideoPlayerManager.shared.reset();
    }

    //MARK: - Events

    @Override
    public void onClick(View v) {
        // The tag must be a String or the cast throws; untagged views are ignored.
        String tag = (String) v.getTag();
        if (tag == null)
            return;
        if (tag.contains("section")) {
            // The parse assumes the tag starts with "section", e.g. "section3" gives 3.
            int sectionIndex = Integer.valueOf(tag.substring(7)); //length("section")
            // Sections 2 and 4 have fixed screens; the scoreboard gets its stats through a static
            // field set before the activity starts.
            if (sectionIndex == 2) {
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), DBExplorerScoreboardActivity.class);
                    DBExplorerScoreboardActivity.mMyStats = (List<DBLiveStats>) mData.get(2).get("stats");
                    getActivity().startActivity(intent);
                }
                return;
            }
            if (sectionIndex == 4) {
                DBStorefrontsFragment fragment = new DBStorefrontsFragment();
                mThis.pushFragment(fragment);
                return;
            }
            String title = (String) mData.get(sectionIndex).get("title");
            String queryApi = (String) mData.get(sectionIndex).get("query");
            String lowercaseQuery = queryApi.toLowerCase();
            // The deep screen is chosen by substring of the lowercased query, checked in the order
            // duby, tag, brand, user, so a query containing several words opens the first match; a
            // query matching none does nothing.
            if (lowercaseQuery.contains("duby")) {
                DBExplorerDeepDubysFragment fragment = new DBExplorerDeepDubysFragment();
                fragment.mTitle = title;
                fragment.mQueryApi = queryApi;
                mThis.pushFragment(fragment);
                return;
            }
            if (lowercaseQuery.contains("tag")) {
                DBExplorerDeepTagsFragment fragment = new DBExplorerDeepTagsFragment();
                fragment.mTitle = title;
                fragment.mQueryApi = queryApi;
                mThis.pushFragment(fragment);
                return;
            }
            if (lowercaseQuery.contains("brand")) {
                DBExplorerDeepBrandsFragment fragment = new DBExplorerDeepBrandsFragment();
                fragment.mTitle = title;
                fragment.mQueryApi = queryApi;
                // Only the brands screen also receives the section's stats as its featured list.
                fragment.mFeatured = (List<DBLiveStats>) mData.get(sectionIndex).get("stats");
                mThis.pushFragment(fragment);
                return;
            }
            if (lowercaseQuery.contains("user")) {
                DBExplorerDeepUsersFragment fragment = new DBExplorerDeepUsersFragment();
                fragment.mTitle = title;
                fragment.mQueryApi = queryApi;
                mThis.pushFragment(fragment);
                return;
            }
            return;
        }
        if (tag.contains("cellItem")) {
            // The number encodes section*100 + item, e.g. "cellItem512" gives section 5, item 12,
            // so an item index must stay below 100.
            int cellIndex = Integer.valueOf(tag.substring(8)); //length("cellItem")
            int sectionIndex = cellIndex / 100;
            int index = cellIndex % 100;
            // For non-business users section 0 starts with an extra add-story cell, so cell 0
            // starts a new story and later cells shift down by one, e.g. cell 3 reads stats[2].
            if (sectionIndex == 0 && !DBUser.getCurUser().isBiz) {
                if (index == 0) {
                    addNewStory();
                    return;
                }
                index --;
            }
            String title = (String) mData.get(sectionIndex).get("title");
            String queryApi = (String) mData.get(sectionIndex).get("query");
            // Stats are read before the switch, so the index must exist even for sections with no
            // case here, such as 2, which then do nothing.
            DBLiveStats liveStats = ((List<DBLiveStats>) mData.get(sectionIndex).get("stats")).get(index);
            switch (sectionIndex) {
                case 0:
                    // Opens the story viewer on the tapped story of this section's query.
                    loadStoriesAndPresent(queryApi, liveStats.storyId);
                    break;
                case 1:
                    if (getActivity() != null) {
                        Intent intent = new Intent(getActivity(), DBExplorerDeepVideosActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("query", queryApi);
                        intent.putExtra("dubyId", liveStats.dubyId);
                        getActivity().startActivity(intent);
                    }
                    break;
                case 3:
                    DBExplorerDeepDubysFragment fragment = new DBExplorerDeepDubysFragment();
                    fragment.mQueryApi = queryApi;
                    fragment.mTitle = liveStats.text;
                    mThis.pushFragment(fragment);
                    break;
                case 4:
                case 6:
                case 9:
                    DBFragmentHelper.pushProfile(mThis, liveStats.userId);
                    break;
                case 5:
                case 7:
                case 8:
                    DBFragmentHelper.pushDubyDetail(mThis, liveStats.dubyId);
                    break;
            }
        }
    }

    //MARK: - Private

    private void initViews() {
        // The search view is set up before the overlay, which is given mSearchView.
        initSearchView();
        initSearchOverlay();
        mAdapter = new DBExplorerAdapter(this, mData);
        RecyclerView mRecyclerView = mView.findViewById(R.id.explorer_rv);
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.setAdapter(mAdapter);
        RecyclerView.ItemAnimator animator = mRecyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator)
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        // Looked up here because onResume uses it on every resume.
        mLockFrameLayout = mView.findViewById(R.id.lockFrameLayout);
    }

    private void initSearchView() {
        mSearchView = mView.findViewById(R.id.explorer_search_view);
        mSearchView.setQueryHint("Search");
        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap anywhere on the collapsed view expands it.
                mSearchView.setIconified(false);
            }
        });
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                Log.d("SearchView", "onQueryTextSubmit: " + s);
                // Submission is forwarded to the overlay's search; returning true marks the query
                // handled.
                mSearchOverlayView.doSearch(s);
                return true;
            }
            @Override
            public boolean onQueryTextChange(String s) {
                Log.d("SearchView", "onQueryTextChange: " + s);
                return true;
            }
        });
        mSearchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("SearchView", "onSearchClick");
                // Expanding hides the placeholder label and slides the overlay in; onClose
                // reverses both and returns false so SearchView still collapses itself.
                mView.findViewById(R.id.searchTextView).setVisibility(View.GONE);
                showSearchOverlayWithAnimation(true);
            }
        });
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                Log.d("SearchView", "onClose");
                showSearchOverlayWithAnimation(false);
                mView.findViewById(R.id.searchTextView).setVisibility(View.VISIBLE);
                return false;
            }
        });

        // One gray shared by the hint and all three icons.
        int color = Color.parseColor("#909090");

        // These are the AppCompat SearchView's internal child ids; each lookup is null-checked
        // before styling.
        EditText et = mSearchView.findViewById(R.id.search_src_text);
        if (et != null) {
            et.setTextColor(Color.parseColor("#353535"));
            et.setTextSize(15);
            et.setHintTextColor(color);
            et.setBackgroundColor(Color.TRANSPARENT);
        }

        int[] iconIds = {R.id.search_button, R.id.search_mag_icon, R.id.search_close_btn};
        for (int iconId : iconIds) {
            ImageView im = mSearchView.findViewById(iconId);
            if (im != null)
                im.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }

        mSearchView.clearFocus();

        mView.findViewById(R.id.mapIconImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The map shortcut is ignored while the search field is expanded.
                if (!mSearchView.isIconified())
                    return; //Search overlay showing
                mThis.pushFragment(new DBStorefrontsFragment());
            }
        });
    }

    private void initSearchOverlay() {
        mSearchOverlayView = mView.findViewById(R.id.explorer_search_overlay_view);
        Point screenSize = DBUtils.getScreenSize(mThis);
        // The overlay is parked just past the right edge and hidden until it is animated in.
        mSearchOverlayView.setX(screenSize.x);
        mSearchOverlayView.setVisibility(View.INVISIBLE);
        mSearchOverlayView.setSearchView(mSearchView);
    }

    private void showSearchOverlayWithAnimation(final boolean open) {
        // Live stats pause while the overlay covers the grid and resume when it closes.
        if (open)
            mSubscription.unsubscribeFromLiveStats();
        else
            mSubscription.subscribeToLiveStats();

        Point screenSize = DBUtils.getScreenSize(mThis);
        // The overlay slides to translation 0 to open and back to the screen width to close, over
        // 350 ms.
        int distanceX = open ? 0 : screenSize.x;
        ObjectAnimator animator = ObjectAnimator.ofFloat(mSearchOverlayView, "translationX", distanceX);
        animator.setDuration(350);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                Log.d("SearchOverlay", "Start");
                // Made visible on start for both directions so the slide-out stays visible until
                // onAnimationEnd hides it again.
                mSearchOverlayView.setVisibility(View.VISIBLE);
                //Reset selection
                if (open) {
                    // Opening for a tag search preselects Tags; otherwise People.
                    SearchType defaultType = mSearchTag != null ? SearchType.Tags : SearchType.People;
                    mSearchOverlayView.selectType(defaultType);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                Log.d("SearchOverlay", "End");
                if (!open) {
                    mSearchOverlayView.setVisibility(View.INVISIBLE);
                }
                else if (mSearchTag != null) { //Only for tag deep search
                    mSearchView.setIconified(false);
                    mView.findViewById(R.id.searchTextView).setVisibility(View.GONE);
                    // Setting the query with submit true fires onQueryTextSubmit, which runs the
                    // overlay search; clearing the tag afterwards makes the next open default to
                    // People.
                    mSearchView.setQuery(mSearchTag, true);
                    mSearchTag = null;
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                Log.d("SearchOverlay", "Cancel");
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                Log.d("SearchOverlay", "Repeat");
            }
        });
        animator.start();
    }

    private void loadExplorer() {
        // The spinner appears only for the first load; later refreshes update silently.
        if (mData.isEmpty())
            DBLoading.show(mThis);
        DBExplorerAPI.getExplorer(new APICallback<HashMap<String, Object>>() {
            @Override
            public void onCompleted(List<HashMap<String, Object>> data, String err) {
                DBLoading.hide();
                // Data is replaced only when handleError returns true, then sorted and fully
                // redrawn.
                if (handleError(err)) {
                    mData.clear();
                    mData.addAll(data);
                    mSubscription.sortData(-1);
                    mAdapter.notifyDataSetChanged();
                    Log.d("getExplorer", "onCompleted");
                    // Subscribes only while the tab is visible and the overlay is not open,
                    // matching the unsubscribe in showSearchOverlayWithAnimation.
                    if (mIsVisible && mSearchOverlayView.getVisibility() != View.VISIBLE) {
                        Log.d("getExplorer", "VisibleAAA");
                        mSubscription.subscribeToLiveStats();
                    }
                }
            }
        });
    }

    private void updateRecyclerView(final int section) {
        mThis.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Debounces per section: a pending refresh is dropped and reposted 500 ms later,
                // so e.g. three updates to section 7 within 500 ms give one refresh 500 ms after
                // the last. A section outside 0 to 9 makes get throw.
                mView.removeCallbacks(mRunnables.get(section));
                mView.postDelayed(mRunnables.get(section), 500);
            }
        });
    }

    private Runnable createReloadRunnable(final int startPos, final int count) {
        return new Runnable() {
            @Override
            public void run() {
                // Refreshes only the positions tied to that section, leaving the rest of the grid
                // untouched.
                mAdapter.notifyItemRangeChanged(startPos, count);
            }
        };
    }

    //MARK: - StoryActivity

    private void loadStoriesAndPresent(String queryApi, String storyId) {
        DBLoading.show(mThis);
        // The query result is a list of DBModel items; each one is cast to DBStory below, so the
        // query must return stories only.
        DBExplorerAPI.callApi(queryApi, null, new APICallback<DBModel>() {
            @Override
            public void onCompleted(List<DBModel> data, String err) {
                DBLoading.hide();
                if (!handleError(err))
                    return;
                List<DBStory> stories = new ArrayList<>();
                // Starts on the story whose id matches, or on the first story when none matches;
                // if ids repeat, the last match wins.
                int pos = 0;
                for (int i = 0; i < data.size(); i ++) {
                    stories.add((DBStory) data.get(i));
                    if (data.get(i).id.equals(storyId))
                        pos = i;
                }
                DBStoryActivity.mIndex = pos;
                // Static hand-off to DBStoryActivity: the unused sources are nulled so values from
                // an earlier presentation do not leak in.
                DBStoryActivity.mLiveStats = null;
                DBStoryActivity.mNotifications = null;
                DBStoryActivity.mStories = stories;
                DBStoryActivity.mProfileListener = null;
                DBStoryActivity.mTabActivity = mThis;
                DBActivityHelper.presentActivity(getActivity(), DBStoryActivity.class);
            }
        });
    }

    private void addNewStory() {
        mThis.getPhoto(false, new DBPhotoPickActivity.Callback() {
            @Override
            public void onCompleted(Bitmap bitmap, Uri uri) {
                // A null bitmap means no photo was picked, so nothing opens.
                if (bitmap == null)
                    return;
                DBSendStoryActivity.mBitmap = bitmap;
                // The new story is sent with empty recipient and notification ids and not as the
                // live menu, passed through static fields set before the activity is presented.
                DBSendStoryActivity.toUserId = "";
                DBSendStoryActivity.mIsLiveMenu = false;
                DBSendStoryActivity.mNotifId = "";
                DBActivityHelper.presentActivity(mThis, DBSendStoryActivity.class);
            }
        });
    }
}
