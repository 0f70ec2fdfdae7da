/*
 * Shows one list of dubies or users in a grid, chosen by buttonId. That is either a feed for a tab
 * button's view id, fetched as soon as the view is built, or a user or hashtag search that runs
 * only after a key is stored and doSearch is called. doSearch sends a paged request through
 * DubyRequest.getAnalytics, and its callback parses each JSON result into a User or a
 * LLandingArrayAdapter.Duby and appends it to the shared dubies list that SSearchDubyAdapter
 * renders. The isLoading flag lets doSearch send only one request at a time, and the stopLoading
 * flag, set in onStop and cleared in onResume, blocks new loads and drops late results.
 * Pull-to-refresh resets to page 0 and reloads.
 */
package com.evdedor.android.ui.fragments.explorer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;

import com.evdedor.android.App;
import com.evdedor.android.R;
import com.evdedor.android.helpers.extensions.DBGATracker;
import com.evdedor.android.helpers.others.AbstractDubyRequest;
import com.evdedor.android.helpers.others.DubyRequest;
import com.evdedor.android.helpers.others.ExpandableHeightGridView;
import com.evdedor.android.helpers.others.Logger;
import com.evdedor.android.models.others.LocationGeo;
import com.evdedor.android.models.others.User;
import com.evdedor.android.ui.adapters.others.LLandingArrayAdapter;
import com.evdedor.android.ui.adapters.others.SSearchDubyAdapter;
import com.evdedor.android.ui.fragments.DBTabBaseFragment;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FFragmentSearchDuby extends DBTabBaseFragment {

    /**
     * The search modes use the plain values 0 and 1, while the feed modes reuse view ids from R,
     * so buttonId can hold either kind; every search check in this class compares against these
     * two values.
     */
    public static final int SEARCH_USERS = 0;
    public static final int SEARCH_HASHTAG = 1;
    public static final int GET_LOCAL_DUBY = R.id.featured_but;
    public static final int GET_TRENDING_DUBY = R.id.trending_but;
    public static final int GET_FEATURED_DUBY = R.id.featured_but;
    public static final int GET_RECENT_DUBY = R.id.recent_but;
    public static final int GET_TOP_USERS = R.id.topusers_but;

    /**
     * Page index sent with each request; when it is 0, doSearch clears dubies before sending, so
     * the response replaces the list.
     */
    public int page = 0;
    /**
     * Set by the scroll listener to the item count once the last row is visible.
     */
    public int preLast = 0;
    String searchKey = "";
    /**
     * Mutable backing list shared with the adapter: it is passed to the adapter in onCreateView
     * and again through setItems, and the callback appends parsed User or Duby objects to it.
     */
    public List<Object> dubies = new ArrayList<>();
    public SSearchDubyAdapter dubyAdapter;
    ExpandableHeightGridView dubyGV;
    /**
     * Selects both the request type and how each result is parsed; doSearch may switch it between
     * SEARCH_USERS and SEARCH_HASHTAG depending on the key's first character.
     */
    public int buttonId;
    ProgressBar pb;
    /**
     * True from the moment a request is sent until its callback runs; doSearch returns early while
     * it is set.
     */
    boolean isLoading = false;
    boolean loadMore = true;
    /**
     * Set in onStop and cleared in onResume; while it is set, doSearch does nothing, and a
     * loader-showing response that arrives meanwhile is discarded.
     */
    public boolean stopLoading = false;
    /**
     * The key sent with the request, compared with the response's "hash" field so that only the
     * answer to the latest search is accepted.
     */
    String requestHash;
    private SwipyRefreshLayout mRefreshLayout;

    /**
     * The id goes into the arguments bundle under "BUTTON" and also straight into buttonId, which
     * is the copy this class reads.
     */
    public static FFragmentSearchDuby newInstance(int id) {
        FFragmentSearchDuby f = new FFragmentSearchDuby();
        Bundle bundle = new Bundle();
        bundle.putInt("BUTTON", id);
        f.setArguments(bundle);
        f.buttonId = id;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ffragment_search, container,
                false);

        pb = (ProgressBar) v.findViewById(R.id.progress_bar);

        dubyGV = (ExpandableHeightGridView) v.findViewById(R.id.search_gridview);
        // Each new view starts at page 0, so the first request replaces whatever dubies still
        // holds.
        page = 0;

        dubyAdapter = new SSearchDubyAdapter(getActivity(), buttonId, dubies, this);
        pb.setVisibility(View.GONE);
        dubyGV.setFocusable(false);
        dubyGV.setScrollingCacheEnabled(false);
        dubyGV.setAdapter(dubyAdapter);
        // Feeds scroll state into the adapter's public fields: it records the visible range when a
        // touch scroll starts, sets isScrolling while the list moves, and when the list comes back
        // to idle it stores the first visible position and redraws.
        dubyGV.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    dubyAdapter.lastFirstVisibleItem = dubyGV.getFirstVisiblePosition();
                    dubyAdapter.lastVisibleItem = dubyGV.getLastVisiblePosition();
                }
                if (scrollState != SCROLL_STATE_IDLE) {
                    dubyAdapter.isScrolling = true;
                } else {
                    dubyAdapter.firstVisibleItem = dubyGV.getFirstVisiblePosition();
                    dubyAdapter.isScrolling = false;
                    dubyAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                if (visibleItemCount == 0)
                    return;

                // Example: rows 10 to 19 visible gives lastItem 20; with 20 items in total the
                // bottom is reached and preLast becomes 20.
                int lastItem = firstVisibleItem + visibleItemCount;

                if (lastItem == totalItemCount) {
                    preLast = lastItem;
                }

            }

        });
        initRefreshLayout(v);

        // Search modes wait for a key, so only feed modes load at once; search modes also keep
        // pull-to-refresh off.
        if (buttonId == SEARCH_USERS || buttonId == SEARCH_HASHTAG) {
        } else {
            doSearch();
        }
        if (buttonId == SEARCH_USERS || buttonId == SEARCH_HASHTAG) {
            mRefreshLayout.setEnabled(false);
        }
        return v;
    }

    /**
     * Only a pull from the top is wired; a refresh resets to page 0 and calls doSearch(false),
     * which clears the list and skips both the spinner and the hash match on the response.
     */
    private void initRefreshLayout(View view) {
        mRefreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipeContainer);
        mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        mRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                page = 0;
                doSearch(false);
            }
        });
        mRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears a stop set by onStop so that searches can run again; the adapter is redrawn only
        // when items are already loaded.
        stopLoading = false;
        if (dubies.size() != 0) {
            dubyAdapter.notifyDataSetChanged();
        }
        // The screen name defaults to "Recent" for any buttonId not matched below, which includes
        // GET_RECENT_DUBY.
        String screenName = "Recent";

        switch (buttonId) {
            case GET_FEATURED_DUBY:
                screenName = "Featured";
                break;
            case GET_TRENDING_DUBY:
                screenName = "Trending";
                break;
            case GET_TOP_USERS:
                screenName = "Top users";
                break;
            case SEARCH_USERS:
                screenName = "Search Users";
                break;
            case SEARCH_HASHTAG:
                screenName = "Search Hashtags";
                break;
        }
        DBGATracker.trackScreen(screenName);


    }

    @Override
    public void onStop() {
        super.onStop();
        stopLoading = true;
    }

    /**
     * Only stores the key; no request is sent until doSearch(boolean) runs.
     */
    public void doSearch(String key) {
        searchKey = key;
    }

    private void doSearch() {
        doSearch(true);
    }

    /**
     * showLoader separates a normal load from a pull-to-refresh. It decides whether the progress
     * bar shows, whether the response must match requestHash, whether an empty result shows a
     * toast, and whether a response that arrives after onStop is dropped.
     */
    public void doSearch(final boolean showLoader) {
        if (stopLoading || isLoading)
            return;

        isLoading = true;

        // Search modes need at least three characters after trimming, so "#ab" passes and "ab"
        // does not. isLoading is reset here because it was already set above; without this, every
        // later call would return early.
        if ((buttonId == SEARCH_USERS || buttonId == SEARCH_HASHTAG)
                && searchKey.trim().length() < 3) {
            isLoading = false;
            return;
        }

        if (showLoader) {
            // The null catch covers a call made before onCreateView has assigned pb.
            try {
                pb.setVisibility(View.VISIBLE);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        // A leading "#" turns a user search into a hashtag search, and a leading "@" does the
        // reverse.
        if (buttonId == SEARCH_USERS && searchKey.startsWith("#"))
            buttonId = SEARCH_HASHTAG;

        if (buttonId == SEARCH_HASHTAG && searchKey.startsWith("@"))
            buttonId = SEARCH_USERS;

        // Search modes drop the first character before sending: "#sunset" is sent, and later
        // matched, as "sunset".
        requestHash = searchKey;
        if (buttonId == SEARCH_USERS || buttonId == SEARCH_HASHTAG) {
            requestHash = searchKey.substring(1);
        }

        // Pull-to-refresh is disabled while a request runs, unless the request came from a pull
        // that is already spinning.
        if (!mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setEnabled(false);
        }

        // Runs when the request finishes; it clears isLoading first so that later calls can go
        // ahead whatever the outcome.
        AbstractDubyRequest.CallBack callBack = new AbstractDubyRequest.CallBack() {

            @Override
            public void run(Integer responseCode, String response) {

                isLoading = false;
                // Re-enables pull-to-refresh only for feed modes.
                mRefreshLayout.setEnabled(buttonId != SEARCH_USERS && buttonId != SEARCH_HASHTAG);
                mRefreshLayout.setRefreshing(false);

                try {
                    pb.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A loader-showing response that arrives after onStop is ignored, and stopLoading
                // is reset so the next search is not blocked.
                if (stopLoading && showLoader) {
                    stopLoading = false;
                    isLoading = false;
                    return;
                }

                try {
                    // Accepts the response when its "hash" equals requestHash, or always for a
                    // refresh; a stale response for an earlier key adds nothing to the list.
                    if (new JSONObject(response).getString("hash").equals(
                            requestHash) || !showLoader) {
                        JSONArray jArray = new JSONObject(response)
                                .getJSONArray("result");
                        int len = jArray.length();

                        // Fewer than 15 results marks the last page by clearing loadMore.
                        if (len < 15) {
                            loadMore = false;
                        }

                        // An empty result leaves the list as it is and shows a toast only for
                        // loader-showing loads.
                        if (len == 0) {
                            if (showLoader) {
                                App.showToast(getActivity(),
                                        "No result returned");
                            }
                            return;
                        }

                        for (int i = 0; i < len; i++) {

                            try {
                                // Top-user and user-search results parse into User; all other
                                // modes parse into LLandingArrayAdapter.Duby.
                                if (buttonId == GET_TOP_USERS || buttonId == SEARCH_USERS) {
                                    //TODO move parsing to utils function
                                    JSONObject object = new JSONObject(jArray.getString(i));
                                    User user = new User();
                                    // id and username are required. If either is missing, the
                                    // exception reaches the per-item catch below, the item is
                                    // logged and skipped, and parsing goes on with the next one.
                                    user.setId(object.getString("id"));
                                    user.setUsername(object.getString("username"));
                                    // Each optional field has its own catch. Location, biography
                                    // and geo stay unset when absent, while influence, followers
                                    // and boost fall back to 0 and the picture to an empty string.
                                    try {
                                        user.setLocation(object.getString("location"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        user.setBiography(object.getString("biography"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        // Influence arrives as a string and is parsed to a long; a
                                        // non-numeric value also falls back to 0.
                                        user.setInfluence(Long.valueOf(object.getString("influence")));
                                    } catch (Exception e) {
                                        user.setInfluence(0L);
                                    }
                                    try {
                                        user.setFollowers(object.getInt("followersCount"));
                                    } catch (Exception e) {
                                        user.setFollowers(0L);
                                    }

                                    try {
                                        user.setLocationGeo(new LocationGeo().withLat(object.getDouble("latitude"))
                                                .withLon(object.getDouble("longitude")));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        user.setProfilePicture(object.getString("profilePicture"));
                                    } catch (Exception e) {
                                        user.setProfilePicture("");
                                    }
                                    try {
                                        user.setBoost(Integer.parseInt(object.getString("boost")));
                                    } catch (Exception e) {
                                        user.setBoost(0);
                                    }
                                    dubies.add(user);

                                } else {

                                    LLandingArrayAdapter.Duby duby = LLandingArrayAdapter.Duby.fromJSON(new JSONObject(jArray.getString(i)));
                                    dubies.add(duby);
                                }

                            } catch (Exception e) {
                                Logger.write(e);
                            }

                        }
                        isLoading = false;
                        // The adapter is given the same list again and redrawn once, after the
                        // whole page has been added.
                        dubyAdapter.setItems(dubies);
                        dubyAdapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    // A body that is not valid JSON shows a connection-error toast only when the
                    // code is not 200; the toast is guarded because getActivity() can be null once
                    // the fragment is detached.
                    if (responseCode != 200) {
                        try {
                            App.showToast(getActivity(),
                                    getString(R.string.internet_connection_error));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                isLoading = false;
            }
        };
        // On page 0 the old items are cleared before sending, so a new search or refresh replaces
        // the list rather than appending to it.
        if (page == 0) {
            dubies.clear();
            dubyAdapter.notifyDataSetChanged();
        }
        DubyRequest.getAnalytics(getActivity(), buttonId, page,
                20, requestHash, callBack);

    }

    /**
     * Guards against a call made before onCreateView has built the list and adapter.
     */
    public void clear() {
        if (dubies == null || dubyAdapter == null)
            return;
        dubies.clear();
        dubyAdapter.notifyDataSetChanged();
    }

}
