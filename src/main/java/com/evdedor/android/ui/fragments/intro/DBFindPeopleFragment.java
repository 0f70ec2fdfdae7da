/*
 * Lets a user choose accounts to follow from a list of top users, search for more, and then send
 * those choices to the server. The adapter is built from the user list and following ids held in
 * DBDataKeeper. Typed text filters the adapter in place, and a submitted query replaces its
 * contents with server results. doFollow sends each new follow and then each unfollow, one request
 * at a time, each started from the previous callback. It then opens the main screen in the sign-up
 * flow, or goes back otherwise.
 */
package com.evdedor.android.ui.fragments.intro;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.defaults.DBColor;
import com.evdedor.android.helpers.defaults.DBFont;
import com.evdedor.android.helpers.extensions.DBDataKeeper;
import com.evdedor.android.helpers.extensions.DBLoading;
import com.evdedor.android.helpers.utils.DBActivityHelper;
import com.evdedor.android.helpers.utils.DBKeyboard;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.adapters.DBFindPeopleAdapter;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBUserAPI;

import java.util.List;

public class DBFindPeopleFragment extends DBKeyboardFragment {

    /**
     * This is read in onViewCreated, so it must be set before the view is created. When true, the
     * deselect-all control is shown and didFollow opens the main screen instead of going back.
     */
    public boolean mIsSignUp = true;
    private SearchView mSearchView;

    private DBFindPeopleAdapter mAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find_people, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hands the root view to the base class, which pads it above the keyboard once onResume
        // registers the layout listener.
        mKeyView = getView();

        RecyclerView recyclerView = view.findViewById(R.id.find_people_recyclerView);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is built from the shared lists in DBDataKeeper, and didFollow later clears
        // topUsers.
        mAdapter = new DBFindPeopleAdapter(getActivity(), DBDataKeeper.topUsers, DBDataKeeper.followingIds);
        recyclerView.setAdapter(mAdapter);

        TextView deselectAllTv = view.findViewById(R.id.find_people_deselect_allTv);
        if (mIsSignUp) {
            deselectAllTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mAdapter.deselectAll();
                }
            });
        } else {
            deselectAllTv.setVisibility(View.GONE);
        }

        initSearchView(view);
    }

    private void initSearchView(View view) {
        mSearchView = view.findViewById(R.id.find_people_searchView);
        mSearchView.setQueryHint("Search");
        mSearchView.setOnQueryTextListener(mSearchListener);
        mSearchView.setIconifiedByDefault(false);

        int color = DBColor.Gray;

        // These are the ids of the child views inside the support SearchView. Each lookup is
        // null-checked, so a missing child is skipped rather than dereferenced.
        EditText searchEditText = mSearchView.findViewById(R.id.search_src_text);
        if (searchEditText != null) {
            searchEditText.setTextColor(color);
            searchEditText.setTypeface(DBFont.Regular);
            searchEditText.setTextSize(15f);
        }

        int[] searchIds = {R.id.search_button, R.id.search_mag_icon, R.id.search_close_btn};
        for (int id : searchIds) {
            ImageView searchView = mSearchView.findViewById(id);
            if (searchView != null) {
                searchView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    SearchView.OnQueryTextListener mSearchListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Submitting asks the server for matches. An empty query sends nothing and returns
            // false, so the widget handles the event itself.
            searchUsers(query);
            return !query.isEmpty();
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Each keystroke filters the adapter locally, with no network call.
            mAdapter.filter(newText);
            return true;
        }
    };

    private void searchUsers(String queryText) {
        if (queryText.isEmpty()) {
            return;
        }

        DBLoading.show(getActivity());
        DBUserAPI.searchUsers(queryText, new APICallback<DBUser>() {
            @Override
            public void onCompleted(List<DBUser> users, String error) {
                // The spinner is hidden as soon as the response arrives, even when it carries an
                // error. The results replace the list only when handleError returns true.
                DBLoading.hide();
                if (handleError(error)) {
                    mAdapter.showUsers(users);
                }
            }
        });
    }

    public void doFollow() {
        // With nothing to add or remove, no request is made and the screen is left at once.
        if (mAdapter.mNewFollowingIds.isEmpty() && mAdapter.mUnFollowingIds.isEmpty()) {
            didFollow();

        } else {
            DBLoading.show(getActivity());
            followUsers(0);
        }
    }

    /**
     * Walks mNewFollowingIds by index and sends the next request only from the previous callback,
     * so calls never overlap. Example: with two ids it follows index 0 and then index 1, and at
     * index 2 it hands over to unFollowUsers(0). The first error hides the spinner and stops the
     * chain, so later ids are not sent.
     */
    private void followUsers(final int index) {
        if (index == mAdapter.mNewFollowingIds.size()) {
            unFollowUsers(0);
            return;
        }

        String followingId = mAdapter.mNewFollowingIds.get(index);
        DBUserAPI.followUser(true, followingId, new APICallback() {
            @Override
            public void onCompleted(String error) {
                if (handleError(error)) {
                    followUsers(index + 1);
                } else {
                    DBLoading.hide();
                }
            }
        });
    }

    /**
     * Runs the same chain over mUnFollowingIds. Reaching the end hides the spinner and calls
     * didFollow, so didFollow is reached only after every request in both lists succeeded.
     */
    private void unFollowUsers(final int index) {
        if (index == mAdapter.mUnFollowingIds.size()) {
            DBLoading.hide();

            didFollow();
            return;
        }

        String followingId = mAdapter.mUnFollowingIds.get(index);
        DBUserAPI.followUser(false, followingId, new APICallback() {
            @Override
            public void onCompleted(String error) {
                if (handleError(error)) {
                    unFollowUsers(index + 1);
                } else {
                    DBLoading.hide();
                }
            }
        });
    }

    private void didFollow() {
        // Empties the shared top-user list that the adapter was built from.
        DBDataKeeper.topUsers.clear();
        if (mIsSignUp) {
            DBKeyboard.hideFrom(getActivity(), mSearchView);
            DBActivityHelper.presentMain(getActivity());

        } else {
            // getActivity() can be null if the fragment is detached by the time the last callback
            // returns.
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }
}
