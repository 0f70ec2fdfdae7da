/*
 * Shows the comments of one duby oldest first, lets the user send a new comment of up to 280
 * characters and insert @-mentions, and deletes a comment after a left swipe and a confirmation.
 * Comments are fetched once when the view is first created and then changed in place in mComments,
 * which the adapter shares. Adds and deletes are applied to the local list only after the server
 * call succeeds, and only then are they passed on to mListener.
 */
package com.evdedor.android.ui.fragments.home;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.extensions.DBLoading;
import com.evdedor.android.helpers.utils.DBAlert;
import com.evdedor.android.helpers.utils.DBKeyboard;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.models.normal.DBComment;
import com.evdedor.android.models.normal.DBDuby;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.adapters.DBCommentsAdapter;
import com.evdedor.android.ui.fragments.DBTabBaseFragment;
import com.evdedor.android.ui.listeners.DBItemTouchHelperCallback;
import com.evdedor.android.ui.views.DBEditText;
import com.evdedor.android.ui.views.DBUserSearchView;
import com.evdedor.android.ui.views.DBUserSimpleView;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBDubyAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Screen listing the comments of mDuby, oldest first, with sending, swipe-left deletion and
 * @-mentions. mDuby must be set before the view is created; mListener, when set, hears of added
 * and deleted comments.
 */
public class DBCommentsFragment extends DBTabBaseFragment implements View.OnClickListener {

    /**
     * Shared with DBCommentsAdapter, so every change here must be followed by a notify call on
     * mAdatper.
     */
    private ArrayList<DBComment> mComments = new ArrayList<DBComment>();
    public DBDuby mDuby;

    private RecyclerView mRecyclerView;
    private DBCommentsAdapter mAdatper;
    private TextView mLettersCountTextView;
    private DBEditText mCommentEditText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mLayoutResId = R.layout.fragment_comments;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The setup below runs only on the first onViewCreated call for this instance; later calls
        // keep the existing list and listeners.
        if (mHasLoaded) {
            return;
        }
        mHasLoaded = true;
        picassoTag = "Comments";
        // Without a duby there is nothing to load, so the screen closes itself at once.
        if (mDuby == null) {
            mThis.popFragment();
            return;
        }
        initViews();
        loadComments();
    }

    private void initViews() {
        mKeyView = mView;
        // Stores 50 dp converted to pixels in the base-class field mInitBottomPadding, with the
        // root view as mKeyView.
        mInitBottomPadding = DBUtils.getPxFromDp(mThis, 50);

        mView.findViewById(R.id.backImageView).setOnClickListener(this);
        mView.findViewById(R.id.sendCommentImageView).setOnClickListener(this);

        mLettersCountTextView = mView.findViewById(R.id.lettersCountTextView);

        mCommentEditText = mView.findViewById(R.id.commentEditText);
        // The keyboard request is posted to the edit text, so it runs on the UI thread 350 ms
        // after setup.
        mCommentEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                DBKeyboard.showFrom(mThis, mCommentEditText);
            }
        }, 350);

        mCommentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-highlights the text from the changed position on each edit; the count is
                // updated after the edit.
                mCommentEditText.highlightHML(s, start);
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLettersCount();
            }
        });

        mAdatper = new DBCommentsAdapter(this, mDuby, mComments);
        mRecyclerView = mView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdatper);

        DBUserSimpleView DBUserSimpleView = mView.findViewById(R.id.currentUserView);
        DBUserSimpleView.setUser(DBUser.getCurUser());

        // Only leftward swipes are reported, and the index given is an adapter position, not a
        // list index.
        DBItemTouchHelperCallback callback = new DBItemTouchHelperCallback(0, ItemTouchHelper.LEFT);
        callback.swipeListener = new DBItemTouchHelperCallback.OnItemSwipedListener() {
            @Override
            public void onItemSwiped(final int index) {
                Log.d("ItemSwiped", String.valueOf(index));
                deleteCommentAt(index);
            }
        };
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(mRecyclerView);

        DBUserSearchView userSearchView = mView.findViewById(R.id.userSearchView);
        userSearchView.mSelectionListener = new DBUserSearchView.OnUserSelectionListener() {
            @Override
            public void onUserSelected(DBUser user, boolean selected) {
                String userTag = "@" + user.username + " ";
                // Selecting inserts "@username " at the cursor. Deselecting removes every copy of
                // that tag from the text and puts the rest back.
                if (selected) {
                    int len = mCommentEditText.getText().toString().length() + userTag.length();
                    // A mention that would push the text past 280 characters is ignored, e.g. 275
                    // + "@ann " (5) = 280 is inserted, 276 + 5 = 281 is not.
                    if (len > 280) {
                        return;
                    }
                    mCommentEditText.getText().insert(mCommentEditText.getSelectionStart(), userTag);
                } else {
                    String str = mCommentEditText.getText().toString();
                    str = str.replace(userTag, "");
                    mCommentEditText.setText("");
                    mCommentEditText.getText().insert(0, str);
                }
                // Adding and then removing a trailing space leaves the text unchanged but fires
                // the TextWatcher, so highlighting and the letter count run again over the new
                // text.
                int idx = mCommentEditText.getText().toString().length();
                mCommentEditText.getText().insert(idx, " ");
                mCommentEditText.getText().delete(idx, idx + 1);
            }
        };
    }

    private void updateLettersCount() {
        // Shows the characters left out of 280, which can go below zero, e.g. 290 characters shows
        // "(-10)"; Locale.US keeps the digits ASCII whatever the device locale.
        int len = 280 - mCommentEditText.getText().toString().length();
        String text = String.format(Locale.US, "(%d)", len);
        mLettersCountTextView.setText(text);
    }

    private void loadComments() {
        DBLoading.show(mThis);
        // The spinner is hidden whatever the result; on error the list stays as it was and no
        // alert is shown.
        DBDubyAPI.getComments(mDuby.id, new APICallback<DBComment>() {
            @Override
            public void onCompleted(List<DBComment> list, String err) {
                DBLoading.hide();
                if (err.isEmpty()) {
                    mComments.addAll(list);
                    // Sorts ascending by createdAt, so the oldest comment comes first and a
                    // comment sent later can simply be appended.
                    Collections.sort(mComments, new Comparator<DBComment>() {
                        @Override
                        public int compare(DBComment c1, DBComment c2) {
                            return c1.createdAt.compareTo(c2.createdAt);
                        }
                    });
                    mAdatper.notifyDataSetChanged();
                    // Because adapter positions are one ahead of the list, position size() is the
                    // last comment's row.
                    mRecyclerView.smoothScrollToPosition(mComments.size());
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backImageView: {
                DBKeyboard.hideFrom(mThis, mCommentEditText);
                mThis.popFragment();
                break;
            }
            case R.id.sendCommentImageView: {
                onSendCommentPressed();
                break;
            }
            default:
                break;
        }
    }

    private void onSendCommentPressed() {
        DBKeyboard.hideFrom(mThis, mCommentEditText);
        // Surrounding whitespace is trimmed, and a blank comment returns before any network call
        // or spinner.
        final String commentStr = mCommentEditText.getText().toString().trim();
        if (commentStr.isEmpty()) {
            return;
        }
        DBLoading.show(mThis);
        DBDubyAPI.addComment(commentStr, mDuby.id, new APICallback<DBComment>() {
            @Override
            public void onCompleted(DBComment comment, String err) {
                DBLoading.hide();
                if (err.isEmpty()) {
                    // The input is cleared only on success, so a failed send keeps the text for
                    // another try.
                    mCommentEditText.setText("");
                    // The sender is set to the current user before the comment is shown and passed
                    // to the listener.
                    comment.sender = DBUser.getCurUser();
                    mComments.add(comment);
                    mAdatper.notifyDataSetChanged();
                    mRecyclerView.smoothScrollToPosition(mComments.size());

                    // The listener gets the same comment object that was added to this list.
                    if (mListener != null) mListener.onCommentAdded(comment);
                } else {
                    DBAlert.show(mThis, err);
                }
            }
        });
    }

    // Adapter positions are offset by one from the comment list
    private void deleteCommentAt(final int index) {
        // The keyboard is hidden first so it does not cover the confirmation dialog.
        DBKeyboard.hideFrom(mThis, mCommentEditText);
        DBAlert.show(mThis, "Are you sure to delete this comment?", "Yes", "No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DBLoading.show(mThis);
                // index - 1 turns the swiped adapter position into the list index, e.g. the row at
                // position 3 is mComments.get(2).
                DBDubyAPI.deleteComment(mComments.get(index - 1).id, new APICallback<String>() {
                    @Override
                    public void onCompleted(String err) {
                        DBLoading.hide();
                        if (handleError(err)) {
                            mComments.remove(index - 1);
                            // The removal notice uses the adapter position, while the list and the
                            // listener use the list index.
                            mAdatper.notifyItemRemoved(index);

                            if (mListener != null) mListener.onCommentDeleted(index - 1);
                        }
                    }
                });
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On "No", rebinding the swiped row brings it back into view, because
                // ItemTouchHelper leaves a swiped row moved away.
                mAdatper.notifyItemChanged(index);
            }
        });
    }

    // Interface
    interface  OnCommentsChangeListener {
        void onCommentAdded(DBComment newComment);
        void onCommentDeleted(int idx);
    }

    public OnCommentsChangeListener mListener;
}
