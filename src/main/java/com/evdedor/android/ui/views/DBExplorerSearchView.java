package com.evdedor.android.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.enums.SearchType;
import com.evdedor.android.helpers.defaults.DBColor;
import com.evdedor.android.helpers.extensions.DBDataKeeper;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.models.DBModel;
import com.evdedor.android.models.normal.DBLiveStats;
import com.evdedor.android.ui.adapters.explorer.DBExplorerSearchAdapter;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBExplorerAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Search overlay of the explore tab. Tabs People / Tags / Businesses choose the SearchType. With
 * no query it lists what is near the user and the recent picks of that type; a submitted query
 * lists the search results. Tapping a row opens it (DBExplorerSearchVH) and keeps it as a recent
 * pick of the type (one list per type in DBDataKeeper).
 * No layout names this view's content, so its children are built here.
 */
public class DBExplorerSearchView extends LinearLayout implements View.OnClickListener {

    private static final String[] TypeTitles = {"People", "Tags", "Businesses"};
    private static final int MaxRecentCount = 10;

    private SearchView mSearchView;
    private SearchType mType = SearchType.People;
    private String mKeyword = "";
    private List<DBTextView> mTypeTvs = new ArrayList<>();
    private ProgressBar mLoadingPb;
    private DBExplorerSearchAdapter mAdapter;

    private List<DBModel> mSearchRes = new ArrayList<>();
    private List<DBModel> mNearMeStats = new ArrayList<>();
    private List<HashMap<String, String>> mRecentSearchRes = new ArrayList<>();

    public DBExplorerSearchView(Context context) {
        super(context);
        init(context);
    }

    public DBExplorerSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DBExplorerSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    // Initialization

    private void init(Context context) {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // Touches stop here instead of reaching the explore list underneath.
        setClickable(true);

        LinearLayout tabsLl = new LinearLayout(context);
        int padding = DBUtils.getPxFromDp(context, 12);
        for (int i = 0; i < TypeTitles.length; i++) {
            DBTextView typeTv = new DBTextView(context);
            typeTv.setText(TypeTitles[i]);
            typeTv.setTextSize(15);
            typeTv.setGravity(Gravity.CENTER);
            typeTv.setPadding(0, padding, 0, padding);
            typeTv.setTag("type" + i);
            typeTv.setOnClickListener(this);
            tabsLl.addView(typeTv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            mTypeTvs.add(typeTv);
        }
        addView(tabsLl, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mLoadingPb = new ProgressBar(context);
        mLoadingPb.setVisibility(GONE);
        LayoutParams pbParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pbParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(mLoadingPb, pbParams);

        mAdapter = new DBExplorerSearchAdapter(context, mSearchRes, mNearMeStats, mRecentSearchRes);
        final RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);
        // The row's own click listener opens it; this only notes which row was tapped.
        final GestureDetector tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null)
                    addRecent(getDataAt(recyclerView.getChildAdapterPosition(child)));
                return false;
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                tapDetector.onTouchEvent(e);
                return false;
            }
        });
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        updateTypeTvs();
    }

    // State Changing Methods

    public void setSearchView(SearchView searchView) {
        mSearchView = searchView;
    }

    /**
     * Shows the tab of the type; the query in the search view, if any, is searched again for it.
     */
    public void selectType(SearchType type) {
        mType = type;
        updateTypeTvs();

        mRecentSearchRes.clear();
        List<List<HashMap<String, String>>> recents = DBDataKeeper.getExplorerRecentSearchResults();
        if (recents.size() > type.num)
            mRecentSearchRes.addAll(recents.get(type.num));

        String query = mSearchView == null ? "" : mSearchView.getQuery().toString();
        doSearch(query);
        loadNearMe();
    }

    /**
     * A leading '#' or '@' is dropped; people are searched in lower case. An empty query clears
     * the results, which shows the near-me and recent rows again.
     */
    public void doSearch(String query) {
        String keyword = query.trim();
        if (keyword.startsWith("#") || keyword.startsWith("@"))
            keyword = keyword.substring(1);
        if (mType == SearchType.People)
            keyword = keyword.toLowerCase();

        mKeyword = keyword;
        mSearchRes.clear();
        mAdapter.notifyDataSetChanged();
        if (keyword.isEmpty()) {
            setLoading(false);
            return;
        }

        // Hides the keyboard, so the results can be seen.
        if (mSearchView != null)
            mSearchView.clearFocus();

        final SearchType type = mType;
        final String searched = keyword;
        setLoading(true);
        DBExplorerAPI.searchWith(type, keyword, new APICallback<DBModel>() {
            @Override
            public void onCompleted(List<DBModel> response, String error) {
                // An answer for a tab or a query that is no longer shown is dropped.
                if (type != mType || !searched.equals(mKeyword))
                    return;
                setLoading(false);
                if (!error.isEmpty())
                    Log.d("ExplorerSearch", error);
                mSearchRes.clear();
                mSearchRes.addAll(response);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        String tag = (String) v.getTag();
        if (tag != null && tag.startsWith("type")) {
            SearchType type = SearchType.from(Integer.valueOf(tag.substring(4))); //length("type")
            if (type != mType)
                selectType(type);
        }
    }

    // Private

    private void loadNearMe() {
        mNearMeStats.clear();
        mAdapter.notifyDataSetChanged();
        final SearchType type = mType;
        DBExplorerAPI.getNearMeStats(type, new APICallback<DBModel>() {
            @Override
            public void onCompleted(List<DBModel> response, String error) {
                if (type != mType)
                    return;
                mNearMeStats.clear();
                mNearMeStats.addAll(response);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void setLoading(boolean loading) {
        mLoadingPb.setVisibility(loading ? VISIBLE : GONE);
    }

    private void updateTypeTvs() {
        for (int i = 0; i < mTypeTvs.size(); i++)
            mTypeTvs.get(i).setTextColor(i == mType.num ? DBColor.Blue2 : DBColor.Gray);
    }

    /**
     * The row data at an adapter position, in the adapter's order: the results, or "Near Me"
     * header, near-me rows, "Recent" header, recent rows. Null for a header.
     */
    private Object getDataAt(int position) {
        if (position < 0)
            return null;
        if (!mSearchRes.isEmpty())
            return position < mSearchRes.size() ? mSearchRes.get(position) : null;
        if (position == 0 || position == mNearMeStats.size() + 1)
            return null;
        if (position <= mNearMeStats.size())
            return mNearMeStats.get(position - 1);
        int index = position - mNearMeStats.size() - 2;
        return index < mRecentSearchRes.size() ? mRecentSearchRes.get(index) : null;
    }

    /**
     * Puts the tapped row first in the stored recent list of the current type. Live stats
     * (near-me tags) are kept as "Tag" entries, which DBExplorerSearchVH opens by their name.
     * The shown rows stay as they are while the tapped row opens; the stored list is read again
     * the next time a type is selected.
     */
    private void addRecent(Object data) {
        HashMap<String, String> entry;
        if (data instanceof HashMap) {
            entry = new HashMap<>((HashMap<String, String>) data);
        } else if (data instanceof DBLiveStats) {
            DBLiveStats stats = (DBLiveStats) data;
            entry = new HashMap<>();
            entry.put("id", stats.id);
            entry.put("type", "Tag");
            entry.put("pictureUrl", stats.picUrl);
            entry.put("name", stats.text);
            entry.put("location", stats.location);
        } else if (data instanceof DBModel) {
            entry = ((DBModel) data).toHashMap();
        } else {
            return;
        }
        if (entry == null)
            return;
        // Stored as JSON, which drops null values; the cell reads every key.
        for (Map.Entry<String, String> e : entry.entrySet()) {
            if (e.getValue() == null)
                e.setValue("");
        }

        List<List<HashMap<String, String>>> recents = DBDataKeeper.getExplorerRecentSearchResults();
        while (recents.size() < TypeTitles.length)
            recents.add(new ArrayList<HashMap<String, String>>());
        List<HashMap<String, String>> recent = recents.get(mType.num);
        for (int i = recent.size() - 1; i >= 0; i--) {
            HashMap<String, String> old = recent.get(i);
            if (entry.get("type").equals(old.get("type")) && entry.get("id").equals(old.get("id"))
                    && entry.get("name").equals(old.get("name")))
                recent.remove(i);
        }
        recent.add(0, entry);
        while (recent.size() > MaxRecentCount)
            recent.remove(recent.size() - 1);

        DBDataKeeper.saveExplorerRecentSearchResults(recents);
    }
}
