/*
 * Lets the user pick users from their sesh list, or from a people search, and shares one duby,
 * whose id comes from the launching intent, with them all in a single request. mUsers is the list
 * the adapter shows; it is filled with the sesh users on load and swapped between those and search
 * results by doSearch. Taps on rows toggle entries in two parallel lists of usernames and ids. The
 * username list is also given to the adapter and drives the summary bar, while the id list is
 * joined with commas and sent by onSharePressed.
 */
package com.evdedor.android.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.enums.SearchType;
import com.evdedor.android.helpers.extensions.DBLoading;
import com.evdedor.android.helpers.utils.DBActivityHelper;
import com.evdedor.android.helpers.utils.DBAlert;
import com.evdedor.android.helpers.utils.DBAnimation;
import com.evdedor.android.helpers.utils.DBKeyboard;
import com.evdedor.android.models.DBModel;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.activities.base.DBBaseActivity;
import com.evdedor.android.ui.adapters.DBUserSearchAdapter;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBDubyAPI;
import com.evdedor.android.webapis.DBExplorerAPI;
import com.evdedor.android.webapis.DBProfileAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * Allows the user to share a duby internally with selected users from their sesh or a search.
 */

public class DBShareWithActivity extends DBBaseActivity implements View.OnClickListener {

    private String mDubyId;
    /**
     * The same list the adapter renders, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    private List<DBUser> mUsers = new ArrayList<>();
    /**
     * Cached sesh users, used to restore the list when the search is cleared without a new
     * request.
     */
    private List<DBUser> mMySeshUsers = new ArrayList<>();
    /**
     * Kept in step with mSelectedUserIds: an entry is added to or removed from both lists together
     * on every tap.
     */
    private List<String> mSelectedUsernames = new ArrayList<>();
    private List<String> mSelectedUserIds = new ArrayList<>();

    private DBUserSearchAdapter mAdapter;
    private SearchView mSearchView;
    private TextView mUsernamesTextView;
    private FrameLayout mSelectedUsersView;
    private ProgressBar mLoadingView;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_with);

        picassoTag = "ShareWith";

        requestFullScreen(null);

        Intent intent = getIntent();
        mDubyId = intent.getStringExtra("dubyId");

        initViews();

        loadMySeshUsers();
    }

    private void initViews() {
        mLoadingView = (ProgressBar) findViewById(R.id.loadingProgressBar);

        mSelectedUsersView = (FrameLayout) findViewById(R.id.selectedUsersView);
        // Starts invisible; updateSelectedUsersView fades it in once something is selected.
        mSelectedUsersView.setAlpha(0.f);
        mSelectedUsersView.setOnClickListener(this);
        mUsernamesTextView = (TextView) findViewById(R.id.usernamesTextView);

        findViewById(R.id.backgroundView).setOnClickListener(this);

        // Gets the live users and selected-username lists, plus this activity as the click
        // listener for rows.
        mAdapter = new DBUserSearchAdapter(this, mUsers, mSelectedUsernames, this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(mAdapter);

        initSearchView();
    }


    private void initSearchView() {
        mSearchView = (SearchView) findViewById(R.id.searchView);
        mSearchView.setQueryHint("Search");
        mSearchView.setOnClickListener(this);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.d("SearchView", "onQueryTextSubmit: " + query);
                DBKeyboard.hideFrom(DBShareWithActivity.this, mSearchView);

                // The query is lowercased before it is searched.
                doSearch(query.toLowerCase());

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.d("SearchView", "onQueryTextChange: " + newText);

                return true;
            }
        });

        mSearchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("SearchView", "onSearchClick");
            }
        });

        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                Log.d("SearchView", "onClose");

                // Clearing the search shows the sesh list again; returning false lets SearchView
                // carry out its normal close behaviour.
                doSearch("");
                return false;
            }
        });

        int colorTextSearch = Color.parseColor("#909090");
        int colorHintSearch = Color.parseColor("#909090");

        EditText txt = (EditText) mSearchView.findViewById(R.id.search_src_text);
        if (txt != null) {
            txt.setTextColor(Color.parseColor("#353535"));
            txt.setTextSize(15);
            txt.setHintTextColor(colorHintSearch);
            txt.setBackgroundColor(Color.TRANSPARENT);
        }

        ImageView img = null;
        img = (ImageView) mSearchView.findViewById(R.id.search_button);
        if (img != null) {
            img.setColorFilter(colorTextSearch, PorterDuff.Mode.SRC_ATOP);
        }

        img = (ImageView) mSearchView.findViewById(R.id.search_mag_icon);
        if (img != null) {
            img.setColorFilter(colorTextSearch, PorterDuff.Mode.SRC_ATOP);
        }

        img = (ImageView) mSearchView.findViewById(R.id.search_close_btn);
        if (img != null) {
            img.setColorFilter(colorTextSearch, PorterDuff.Mode.SRC_ATOP);
        }

        mSearchView.clearFocus();
    }


    private void loadMySeshUsers() {
        setLoading(true);
        DBUser user = DBUser.getCurUser();
        DBProfileAPI.getMySesh(user.id, new APICallback<DBUser>() {
            @Override
            public void onCompleted(List<DBUser> result, String error) {
                setLoading(false);
                // Users are added only when handleError returns true; the loading state is cleared
                // either way.
                if (handleError(error)) {
                    mUsers.addAll(result);
                    mMySeshUsers.addAll(result);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void doSearch(String query) {
        mUsers.clear();
        // An empty query restores the cached sesh users without calling the API.
        if (query.isEmpty()) {
            mUsers.addAll(mMySeshUsers);
            mAdapter.notifyDataSetChanged();
            return;
        }
        // Clears the visible list before the search starts, so old results are not shown while it
        // loads.
        mAdapter.notifyDataSetChanged();
        setLoading(true);

        DBExplorerAPI.searchWith(SearchType.People, query, new APICallback<DBModel>() {
            @Override
            public void onCompleted(List<DBModel> result, String error) {
                setLoading(false);
                // Every search result is cast to DBUser, since the search asks for People.
                for (DBModel dbModel : result) {
                    DBUser user = (DBUser) dbModel;
                    mUsers.add(user);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void setLoading(boolean loading) {
        // Disables the search view during a request.
        mSearchView.setEnabled(!loading);
        mLoadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }


    private void updateSelectedUsersView() {
        // Joins names with ", ". For example, ann and bo give ", ann, bo", and dropping the first
        // two characters gives "ann, bo".
        String content = "";
        for (String username : mSelectedUsernames) {
            content += ", " + username;
        }
        if (!content.isEmpty()) {
            content = content.substring(2);
        }
        mUsernamesTextView.setText(content);

        // Fades only from a fully hidden or fully shown state, so a bar that is partway through a
        // fade is not started again.
        if (mSelectedUsersView.getAlpha() == 0 && mSelectedUsernames.size() > 0) {
            DBAnimation.doAlpha(mSelectedUsersView, 300, 1.f, 0);
        } else if (mSelectedUsersView.getAlpha() == 1.f && mSelectedUsernames.isEmpty()) {
            DBAnimation.doAlpha(mSelectedUsersView, 300, 0.f, 0);
        }
    }


    public void onClick(View view) {
        String tag = (String) view.getTag();
        // Row tags look like "cell" plus a position; "cell3" gives substring(4) = "3", which
        // becomes index 3 in mUsers.
        if (tag != null && tag.contains("cell")) {
            int index = Integer.valueOf(tag.substring(4));
            DBUser user = mUsers.get(index);
            // Selection is matched by username; the id with the same position in the parallel list
            // is removed or added at the same time.
            if (mSelectedUsernames.contains(user.username)) {
                mSelectedUsernames.remove(user.username);
                mSelectedUserIds.remove(user.id);
            } else {
                mSelectedUsernames.add(user.username);
                mSelectedUserIds.add(user.id);
            }

            mAdapter.notifyDataSetChanged();
            updateSelectedUsersView();
            return;
        }

        // Tapping the background closes the screen, tapping the search view opens it, and tapping
        // the summary bar shares.
        switch (view.getId()) {
            case R.id.backgroundView:
                DBActivityHelper.dismissActivity(this);
                break;
            case R.id.searchView:
                mSearchView.setIconified(false);
                break;
            case R.id.selectedUsersView:
                onSharePressed();
                break;

        }
    }

    private void onSharePressed() {
        // Stopping on an empty selection means substring(1) below always has a leading comma to
        // remove.
        if (mSelectedUserIds.isEmpty()) {
            return;
        }
        DBLoading.show(this);
        String userIds = "";
        // For example, ids a1 and b2 give ",a1,b2", and substring(1) turns this into "a1,b2".
        for (String userId : mSelectedUserIds) {
            userIds += "," + userId;
        }
        userIds = userIds.substring(1);

        DBDubyAPI.shareDubyInternal(mDubyId, userIds, new APICallback() {
            @Override
            public void onCompleted(String error) {
                DBLoading.hide();
                // The success alert closes the screen when dismissed; on error the screen stays
                // open with its selection.
                if (handleError(error)) {
                    DBAlert.show(DBShareWithActivity.this, "Successfully shared.", "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DBActivityHelper.dismissActivity(DBShareWithActivity.this);
                        }
                    });
                }
            }
        });
    }

}
