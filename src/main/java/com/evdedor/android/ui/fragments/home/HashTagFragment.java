/*
 * Lists the items tagged with one hashtag in a grid and loads further pages of 20 as the user
 * scrolls to the end. doSearch sends the request for the current page. Its callback parses the
 * JSON result into Duby objects, appends them to the list shared with the adapter and redraws. The
 * flags isLoading and loadMore, read by both the scroll listener and doSearch, keep one request in
 * flight at a time and stop paging once a page comes back short. hashTag must be set before the
 * view is created, since it is shown in the label and sent with the first request.
 */
package com.evdedor.android.ui.fragments.home;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evdedor.android.App;
import com.evdedor.android.R;
import com.evdedor.android.helpers.others.AbstractDubyRequest;
import com.evdedor.android.helpers.others.DubyRequest;
import com.evdedor.android.helpers.others.ExpandableHeightGridView;
import com.evdedor.android.helpers.others.Logger;
import com.evdedor.android.ui.adapters.others.LLandingArrayAdapter;
import com.evdedor.android.ui.adapters.others.SSearchDubyAdapter;
import com.evdedor.android.ui.fragments.DBTabBaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HashTagFragment extends DBTabBaseFragment implements AdapterView.OnItemLongClickListener, SwipeRefreshLayout.OnRefreshListener{

    public String hashTag;
    String userId;
    ExpandableHeightGridView dubyGV;
    public SSearchDubyAdapter dubyAdapter;
    ProgressBar pBar;
    ProgressDialog pg;
    String searchKey = "";
    List<Object> dubies = new ArrayList<>();
    int preLast;
    boolean isLoading = false;
    boolean loadMore = true;
    /**
     * When true, the request callback returns before touching any view or list.
     */
    boolean stopLoading = false;
    String requestHash;
    /**
     * Zero-based page index. Page 0 uses the inline progress bar and later pages use the progress
     * dialog; doSearch and its callback both choose the indicator this way.
     */
    int page = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mLayoutResId = R.layout.fragment_hashtag;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // After the first pass, later onViewCreated calls skip the view setup and the first
        // search.
        if(mHasLoaded) return;
        mHasLoaded = true;

        picassoTag = "HashTagImage";

        initViews();
    }

    private void initViews() {
        TextView tv = (TextView) mView.findViewById(R.id.hash_tag_label);
        tv.setText("#" + hashTag);

        pBar = (ProgressBar) mView.findViewById(R.id.progress_bar);
        pBar.setVisibility(ProgressBar.GONE);

        pg = new ProgressDialog(mThis);
        pg.setTitle(null);
        pg.setMessage("Loading comments...");
        pg.setIndeterminate(true);
        pg.setCanceledOnTouchOutside(false);

        dubyGV = (ExpandableHeightGridView) mView.findViewById(R.id.duby_gridview);
        dubyGV.setFocusable(false);
        dubyGV.setScrollingCacheEnabled(false);
        dubyGV.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // On a touch scroll, the visible range at the start of the gesture is recorded on
                // the adapter.
                if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    dubyAdapter.lastFirstVisibleItem = dubyGV.getFirstVisiblePosition();

                    dubyAdapter.lastVisibleItem = dubyGV.getLastVisiblePosition();
                }

                // The adapter's isScrolling flag is true for every non-idle state. On idle, the
                // first visible position is stored and all rows are redrawn.
                if (scrollState != SCROLL_STATE_IDLE) {
                    dubyAdapter.isScrolling = true;
                } else {
                    dubyAdapter.firstVisibleItem = dubyGV.getFirstVisiblePosition();
                    dubyAdapter.isScrolling = false;
                    dubyAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With no rows laid out, lastItem would be 0 and equal a totalItemCount of 0,
                // which would trigger a load, so this guard returns first.
                if (visibleItemCount == 0) return;
                int lastItem = firstVisibleItem + visibleItemCount;
                // The last row is visible here: for example, first 10, visible 10 and total 20
                // give lastItem 20, which equals the total.
                if (lastItem == totalItemCount) {
                    if (!isLoading && loadMore) {
                        // Advance the counter and request the next page.
                        page ++;
                        doSearch(false);
                    }

                    preLast = lastItem;
                }
            }
        });

        dubies = new ArrayList<>();
        dubyAdapter = new SSearchDubyAdapter(mThis, 0, dubies, this);
        dubyGV.setAdapter(dubyAdapter);

        doSearch(true);

        mView.findViewById(R.id.close_but).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mThis.popFragment();
            }
        });
    }

    public void doSearch(final boolean showMsg) {
        // A request already in flight, or a short previous page, makes this call a no-op.
        if (isLoading || !loadMore) return;

        isLoading = true;

        if(page > 0) {
            pg.show();
        }else {
            pBar.setVisibility(ProgressBar.VISIBLE);
        }

        // Requests the current page with 20 items per page for hashTag; the 20 matches the
        // short-page check in the callback.
        DubyRequest.getAnalytics(mThis, 1, page, 20, hashTag, new AbstractDubyRequest.CallBack() {

            @Override
            public void run(Integer statusCode, String response) {
                if (stopLoading) return;

                // Hides the same indicator doSearch showed, chosen again by page; any exception
                // from the views is printed and ignored.
                try {
                    if(page == 0) {
                        pBar.setVisibility(ProgressBar.GONE);
                    } else {
                        pg.cancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Logger.write("" + response);

                JSONObject jobjOut;
                JSONArray jarrResult;
                JSONObject jobjTemp;

                try {
                    jobjOut = new JSONObject(response);

                    // Ignore responses that belong to a different hashtag
                    try {
                        if (!jobjOut.getString("hash").equals(hashTag)) {
                            isLoading = false;
                            return;
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }


                    jobjOut = new JSONObject(response);

                    jarrResult = jobjOut.getJSONArray("result");
                    int no = jarrResult.length();

                    // Fewer than 20 results marks the last page, so neither the scroll listener
                    // nor doSearch requests more.
                    if (no < 20) {
                        loadMore = false;
                    }

                    if (no == 0) {

                        // showMsg is true only for the first search, so an empty later page stays
                        // silent.
                        if(showMsg){
                            App.showToast(mThis, "No result returned");
                        }

                        return;
                    }

                    // Each entry is parsed on its own; one that fails is logged and skipped, while
                    // the rest are still added.
                    for (int i = 0; i < no; i++) {

                        try {
                            jobjTemp = new JSONObject(jarrResult.getString(i));

                            LLandingArrayAdapter.Duby _tmp_duby = LLandingArrayAdapter.Duby.fromJSON(jobjTemp);

                            dubies.add(_tmp_duby);
                        } catch (Exception e) {
                            Logger.write(e);
                        }
                    }
                    // setItems receives the same list the adapter was built with.
                    dubyAdapter.setItems(dubies);
                    dubyAdapter.notifyDataSetChanged();
                    isLoading = false;
                    return;

                } catch (JSONException e) {

                    // Reached when the body is not JSON or has no result array.
                    Logger.write(e);
                    // Step back so the next scroll requests the failed page again.
                    if (page > 0) page--;

                    // A toast appears only for non-200 statuses; a malformed body with status 200
                    // is only logged.
                    if (statusCode != 200) {
                        App.showToast(mThis, mThis.getString(R.string.internet_connection_error));
                    }
                }

                isLoading = false;
            }
        });
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
                                   long arg3) {
        // Returning false leaves the long press unconsumed.
        return false;
    }

}
