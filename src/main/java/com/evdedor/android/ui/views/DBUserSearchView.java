/*
 * A search panel that shows users in a horizontal list and lets each one be toggled as selected.
 * On creation it fetches the current user's "my sesh" list and shows it. Submitting a query
 * replaces the shown users with people search results, and an empty search or closing the search
 * view restores the saved sesh list. Every change edits mUsers in place and then notifies the
 * adapter. Cell taps reach onClick, which toggles both selection lists and reports the change to
 * mSelectionListener.
 */
package com.evdedor.android.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.enums.SearchType;
import com.evdedor.android.models.DBModel;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.adapters.DBUserSearchAdapter;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBExplorerAPI;
import com.evdedor.android.webapis.DBProfileAPI;

import java.util.ArrayList;
import java.util.List;

public class DBUserSearchView extends FrameLayout implements View.OnClickListener {

    private Context mContext;
    private View mView;
    private ProgressBar mLoadingView;
    private FrameLayout mFrameContainer;
    private SearchView mSearchView;
    private DBUserSearchAdapter mAdapter;
    private List<DBUser> mUsers = new ArrayList<>();      //shown users: my sesh or search results
    private List<DBUser> mMySeshUsers = new ArrayList<>();  //only my sesh list. kept so it can be restored when the search is cleared
    /**
     * Selection is keyed by username; the adapter gets this list to mark selected cells, and
     * onClick keeps mSelectedUserIds in step with it.
     */
    private List<String> mSelectedUsernames = new ArrayList<>();
    private List<String> mSelectedUserIds = new ArrayList<>();

    private OwnOnFocusChangeListener mOwnOnFocusChangeListener;
    /**
     * Public and set directly by callers; it may be null, so onClick checks it before reporting.
     */
    public OnUserSelectionListener mSelectionListener;




    //////////////////////////////////////////////     Defining views       ///////////////////////////////////////////////////////
    public DBUserSearchView(Context context) {
        super(context);
        init(context);
    }

    public DBUserSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DBUserSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Order matters: the layout must be inflated before initViews looks up children, and initViews
     * must run before loadMySeshUsers, because setLoading uses mSearchView and mLoadingView.
     */
    public void init(Context context) {
        this.mContext = context;
        mView = LayoutInflater.from(context).inflate(R.layout.view_user_search, this, true);
        initViews();
        loadMySeshUsers();
        this.setFocusableInTouchMode(true);
    }

    private void initViews() {
        mLoadingView = (ProgressBar) findViewById(R.id.loadingProgressBar);
        mFrameContainer = (FrameLayout) findViewById(R.id.frame_container);
        //init recyclerView
        mAdapter = new DBUserSearchAdapter(mContext, mUsers, mSelectedUsernames, this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
        initSearchView();
    }




    private void initSearchView() {

        mSearchView = (SearchView) findViewById(R.id.searchView);

        mSearchView.setIconifiedByDefault(false);   //shows expanded initially
        mSearchView.setQueryHint("Search");
        mSearchView.setOnClickListener(this);
        // Replaces the listener set on the line above, so a click on the search view only expands
        // it again and never reaches this class's onClick.
        mSearchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchView.setIconified(false);    //expand again when clicked
            }
        });
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                Log.d("SearchView", "onQueryTextSubmit: " + s);
                // Only a submit starts a search; onQueryTextChange just logs, so typing alone
                // leaves the list unchanged.
                doSearch(s.toLowerCase());
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                Log.d("SearchView", "onQueryTextChange: " + s);
                return true;
            }
        });
        mSearchView.setOnSearchClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("SearchView", "onSearchClick");
                mFrameContainer.setVisibility(VISIBLE);
            }
        });
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                Log.d("SearchView", "onClose");
                // Closing restores the sesh list and hides both the results container and the
                // search view; returning false lets SearchView run its default close handling too.
                doSearch("");
                mFrameContainer.setVisibility(GONE);
                mSearchView.setVisibility(GONE);
                return false;
            }
        });


        //change colors
        int itemColor = Color.parseColor("#909090");

        // Looks up SearchView's inner text field by id; if it is not found, text styling and focus
        // forwarding are skipped.
        EditText searchTextView = (EditText) mSearchView.findViewById(R.id.search_src_text);
        if (searchTextView != null) {
            searchTextView.setTextColor(Color.parseColor("#353535"));
            searchTextView.setTextSize(15);
            searchTextView.setHintTextColor(itemColor);
            searchTextView.setBackgroundColor(Color.TRANSPARENT);
            searchTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (mOwnOnFocusChangeListener != null) {
                        mOwnOnFocusChangeListener.onFocusChangeListener(hasFocus);
                    }
                }
            });
        }

        // Each icon found is tinted with itemColor using SRC_ATOP, which recolours the icon's
        // pixels and keeps its shape.
        int icon_ids[] = new int[]{R.id.search_button,      //open button
                R.id.search_mag_icon,   //search icon
                R.id.search_close_btn
        };
        for (int icon_id : icon_ids) {
            ImageView magImage = (ImageView) mSearchView.findViewById(icon_id);
            if (magImage != null) {
                magImage.setColorFilter(itemColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
        mSearchView.clearFocus();
    }

    /**
     * Called once from init. It appends the response to both the shown list and the saved copy. An
     * empty error string counts as success; on any other error nothing is added and the list stays
     * empty.
     */
    private void loadMySeshUsers() {
        setLoading(true);
        DBProfileAPI.getMySesh(DBUser.getCurUser().id, new APICallback<DBUser>() {
            @Override
            public void onCompleted(List<DBUser> response, String error) {
                setLoading(false);
                if (error.isEmpty()) {
                    mUsers.addAll(response);
                    mMySeshUsers.addAll(response);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * While loading, the search view is disabled so no second query can start, and the progress
     * bar is shown.
     */
    private void setLoading(boolean loading) {
        mSearchView.setEnabled(!loading);
        mLoadingView.setVisibility(loading ? VISIBLE : GONE);
    }

    /**
     * The shown list is cleared first in both branches. Example: with 3 sesh users, submitting
     * "ann" empties the list at once and then fills it from the response; clearing the search puts
     * the same 3 users back without a network call.
     */
    private void doSearch(String keyword) {
        mUsers.clear();
        if (keyword.isEmpty()) {
            mUsers.addAll(mMySeshUsers);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.notifyDataSetChanged();
            setLoading(true);
            DBExplorerAPI.searchWith(SearchType.People, keyword, new APICallback<DBModel>() {
                @Override
                public void onCompleted(List<DBModel> response, String error) {
                    setLoading(false);
                    for (DBModel model : response) {
                        // Every model returned for a People search is cast to DBUser; any other
                        // model type would throw ClassCastException here.
                        mUsers.add((DBUser) model);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    public void setOwnOnFocusChangeListener(final OwnOnFocusChangeListener callback) {
        this.mOwnOnFocusChangeListener = callback;
    }

    @Override
    public void onClick(View v) {
        String tag = (String) v.getTag();
        if (tag != null && tag.contains("cell")) {
            int position = Integer.valueOf(tag.substring(4));
            DBUser selectedUser = mUsers.get(position);
            boolean exist = mSelectedUsernames.contains(selectedUser.username);
            if (exist) {   //remove if it is already selected
                mSelectedUsernames.remove(selectedUser.username);
                mSelectedUserIds.remove(selectedUser.id);
            } else {
                mSelectedUsernames.add(selectedUser.username);
                mSelectedUserIds.add(selectedUser.id);
            }
            mAdapter.notifyDataSetChanged();

            if (mSelectionListener != null) {
                mSelectionListener.onUserSelected(selectedUser, !exist);
            }
        }
    }

    /**
     * Implemented by the owner to learn which user was toggled and whether it is now selected.
     */
    public interface OnUserSelectionListener {
        void onUserSelected(DBUser user, boolean selected);
    }

    /**
     * Reports focus changes of the search text field; set through setOwnOnFocusChangeListener.
     */
    public interface OwnOnFocusChangeListener {
        void onFocusChangeListener(final boolean hasFocus);
    }
}
