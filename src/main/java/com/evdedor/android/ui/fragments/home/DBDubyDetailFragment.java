/*
 * Shows one duby with its comments below a header built by DBDubyDetailAdapter, and handles
 * voting, favoriting, sharing, the options sheet and comment deletion. It can be given a single
 * mDuby, or mDubys with mDubyIndex to step through a list. In that case goToNext pushes a new
 * detail screen for the next item, copies the three listeners onto it and removes a fragment from
 * the stack. mComments is shared with the adapter and kept in step with the comments screen
 * through an OnCommentsChangeListener. Vote status and favorite state are fetched when the view is
 * first created and pushed into the adapter as they arrive.
 */
package com.evdedor.android.ui.fragments.home;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.baoyz.actionsheet.ActionSheet;
import com.evdedor.android.R;
import com.evdedor.android.helpers.extensions.DBLoading;
import com.evdedor.android.helpers.extensions.DBVideoPlayerManager;
import com.evdedor.android.helpers.utils.DBActivityHelper;
import com.evdedor.android.helpers.utils.DBAlert;
import com.evdedor.android.helpers.utils.DBFragmentHelper;
import com.evdedor.android.helpers.utils.DBShareHelper;
import com.evdedor.android.models.normal.DBComment;
import com.evdedor.android.models.normal.DBDuby;
import com.evdedor.android.ui.adapters.DBDubyDetailAdapter;
import com.evdedor.android.ui.fragments.DBTabBaseFragment;
import com.evdedor.android.ui.fragments.biz.DBBizAdDetailsFragment;
import com.evdedor.android.ui.fragments.profile.DBProfileFragment;
import com.evdedor.android.ui.listeners.DBItemTouchHelperCallback;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBDubyAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DBDubyDetailFragment extends DBTabBaseFragment implements View.OnClickListener {

    private DBDubyDetailAdapter mAdatper;
    private ArrayList<DBComment> mComments = new ArrayList<DBComment>();
    public DBProfileFragment.OnUpdateListener mProfileListener;
    public OnVoteListener mVoteListener;
    public OnFavoriteListener mFavoriteListener;

    public DBDuby mDuby;
    /**
     * When mDubyIndex is set, the duby shown is taken from this list at that index, replacing any
     * mDuby set directly.
     */
    public List<DBDuby> mDubys;
    public Integer mDubyIndex;
    public SwipeRefreshLayout pullToRefresh;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mLayoutResId = R.layout.fragment_duby_detail;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The setup runs only on the first onViewCreated call for this instance, so returning to
        // the screen does not fetch again.
        if (mHasLoaded) {
            return;
        }
        mHasLoaded = true;
        picassoTag = "";

        if (mDubyIndex != null) {
            mDuby = mDubys.get(mDubyIndex);
        }
        if (mDuby == null) {
            mThis.popFragment();
            return;
        }
        initViews();
        checkIfFavorited();
        loadComments();

        // The user's own duby gets vote status 1 without a network call; other dubys fetch their
        // status, and votes are ignored until it arrives.
        if (mDuby.createdBy.isMe()) {
            mAdatper.setVoteStatus(1);
        } else {
            loadVoteStatus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The shared video player is reset whenever this screen stops being in front.
        DBVideoPlayerManager.shared.reset();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The header's player is released here; the next bind after a return creates a new one.
        if (mAdatper != null && mAdatper.mHeader != null) {
            mAdatper.mHeader.releasePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdatper != null) {
            // Rebinds every row on return, so the header shows state that changed while another
            // screen was on top.
            mAdatper.notifyDataSetChanged();
        }
    }

    private void initViews() {
        mView.findViewById(R.id.backImageView).setOnClickListener(this);
        ((TextView) mView.findViewById(R.id.titleTextView)).setText(mDuby.createdBy.username);

        mAdatper = new DBDubyDetailAdapter(this, mDuby, mComments);

        RecyclerView  _recyclerView = mView.findViewById(R.id.recyclerView);
        _recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        _recyclerView.setHasFixedSize(true);
        _recyclerView.setAdapter(mAdatper);

        // Only leftward swipes are reported; the index is an adapter position, which
        // deleteCommentAt turns into a list index.
        DBItemTouchHelperCallback callback = new DBItemTouchHelperCallback(0, ItemTouchHelper.LEFT);
        callback.swipeListener = new DBItemTouchHelperCallback.OnItemSwipedListener() {
            @Override
            public void onItemSwiped(final int index) {
                Log.d("ItemSwiped", String.valueOf(index));
                deleteCommentAt(index);
            }
        };
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(_recyclerView);

        pullToRefresh = mView.findViewById(R.id.dubyDetailsPullToRefresh);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

            @Override
            public void onRefresh() {
                // A pull refetches the comments, and loadComments stops the spinner when the reply
                // arrives.
                loadComments();
            }
        });
    }

    private void loadVoteStatus() {
        DBDubyAPI.getVoteStatus(mDuby.id, new APICallback<Integer>() {
            @Override
            public void onCompleted(Integer vote, String err) {
                // The reply is handed to the adapter as it comes; onVotesViewPressed treats a null
                // status as not yet loaded.
                mAdatper.setVoteStatus(vote);
            }
        });
    }

    private void checkIfFavorited() {
        DBDubyAPI.isFavoritedDuby(mDuby.id, new APICallback<Boolean>() {
            @Override
            public void onCompleted(Boolean bFavorited, String err) {
                // The favorite flag lives in the adapter, so a full rebind is needed for the
                // header to show it.
                mAdatper.mIsFavorited = bFavorited;
                mAdatper.notifyDataSetChanged();
            }
        });
    }

    private void loadComments() {
        DBDubyAPI.getComments(mDuby.id, new APICallback<DBComment>() {
            @Override
            public void onCompleted(List<DBComment> list, String err) {
                if (err.isEmpty()) {
                    // Clearing first means a refresh replaces the list instead of appending
                    // duplicates.
                    mComments.clear();
                    mComments.addAll(list);
                    Collections.sort(mComments, new Comparator<DBComment>() {
                        @Override
                        public int compare(DBComment c1, DBComment c2) {
                            return c1.createdAt.compareTo(c2.createdAt);
                        }
                    });
                    mAdatper.notifyDataSetChanged();
                }

                // The refresh spinner is stopped whether or not the fetch succeeded.
                if (pullToRefresh.isRefreshing()) {
                    pullToRefresh.setRefreshing(false);
                }
            }
        });
    }

    //region Click Listener
    @Override
    public void onClick(View view) {
        // Apart from backImageView, these cases run only for views that have been given this
        // fragment as their click listener.
        switch (view.getId()) {
            case R.id.backImageView: {
                mThis.popFragment();
                break;
            }
            case R.id.passLinearLayout: {
                onVotesViewPressed(true);
                break;
            }
            case R.id.putoutLinearLayout: {
                onVotesViewPressed(false);
                break;
            }
            case R.id.addetailsImageView: {
                onAdDetailsPressed();
                break;
            }
            case R.id.favoriteImageView: {
                onFavoritePressed();
                break;
            }
            case R.id.commentsImageView:
            case R.id.writeCommentTextView: {
                onCommentsPressed();
                break;
            }
            case R.id.shareWithImageView: {
                onShareWithPressed();
                break;
            }
            case R.id.moreImageView: {
                onMorePressed();
                break;
            }
            case R.id.sharesCountTextView: {
                DBFragmentHelper.pushPassers(mThis, mDuby.id);
                break;
            }
            default:
                break;
        }
    }
    //endregion

    private void onVotesViewPressed(boolean pass) {
        Integer status = mAdatper.getVotesStatus();
        // A null status means the vote status has not arrived yet, so the press is ignored.
        if (status == null) {
            return;
        }
        if (mDuby.createdBy.isMe()) {
            goToNext();
            return;
        }

        // When a vote listener is set, the vote is handed to it and this screen closes, with no
        // API call made here.
        if (mVoteListener != null) {
            mVoteListener.onDubyHasVoted(pass);
            mThis.popFragment();
            return;
        }

        goToNext();
        // A status of 1 is taken to mean "not voted yet". Only then is the vote sent, e.g. status
        // 1 with pass true calls voteDuby(id, true). The next duby is pushed before this check.
        boolean notVotedYet = (mAdatper.getVotesStatus() == 1);
        if (notVotedYet) {
            DBDubyAPI.voteDuby(mDuby.id, pass);
        }
    }

    private void goToNext() {
        if (mDubyIndex == null) {
            mThis.popFragment();
            return;
        }
        // mDubyIndex is unboxed for the comparison, so it compares values. With 5 dubys, index 4
        // is the last and the screen closes, while index 2 pushes index 3.
        boolean nextExist = (mDubyIndex != (mDubys.size() - 1));
        if (!nextExist) {
            mThis.popFragment();
            return;
        }
        DBDubyDetailFragment fragmentNext = DBFragmentHelper.pushDubyDetail(mThis, mDubys, mDubyIndex + 1);
        // The listeners are copied so the next screen reports to the same callers.
        // removePrevFragmentInStack runs only after the push.
        fragmentNext.mVoteListener = this.mVoteListener;
        fragmentNext.mFavoriteListener = this.mFavoriteListener;
        fragmentNext.mProfileListener = this.mProfileListener;
        mThis.removePrevFragmentInStack();
    }

    private void onFavoritePressed() {
        DBLoading.show(mThis);
        // The request asks for the opposite of the current state, and the local flag is flipped
        // only once the server accepts.
        DBDubyAPI.favoriteDuby(mDuby.id, !mAdatper.mIsFavorited, new APICallback(){

            @Override
            public void onCompleted(String err) {
                DBLoading.hide();
                if (handleError(err)) {
                    mAdatper.mIsFavorited = !mAdatper.mIsFavorited;
                    mAdatper.notifyDataSetChanged();

                    if (mFavoriteListener != null) {
                        mFavoriteListener.onDubyHasFavorited(mDuby, mAdatper.mIsFavorited);
                    }
                }
            }
        });
    }

    private void onAdDetailsPressed() {
        DBBizAdDetailsFragment detailsFragment = new DBBizAdDetailsFragment();
        detailsFragment.mDuby = mDuby;
        mThis.pushFragment(detailsFragment);
    }

    private void onCommentsPressed() {
        // Mirrors additions and deletions made on the comments screen into this list; idx is
        // already a list index.
        DBCommentsFragment.OnCommentsChangeListener listener = new DBCommentsFragment.OnCommentsChangeListener() {
            @Override
            public void onCommentAdded(DBComment newComment) {
                mComments.add(newComment);
                mAdatper.notifyDataSetChanged();
            }

            @Override
            public void onCommentDeleted(int idx) {
                mComments.remove(idx);
                mAdatper.notifyDataSetChanged();
            }
        };
        DBCommentsFragment commentsFragment = DBFragmentHelper.pushComments(mThis, mDuby);
        commentsFragment.mListener = listener;
    }

    private void onShareWithPressed() {
        DBActivityHelper.presentShareWith(mThis, mDuby);
    }

    private void onMorePressed() {
        ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                // Index 0 is always "Share". Index 1 is "Delete" or "Report", chosen by the same
                // isMe test used for the titles, so the two tests must stay the same.
                if (index == 0) {
                    DBShareHelper.shareDuby(mThis, mDuby);
                } else if (index == 1) {
                    if (mDuby.createdBy.isMe()) {
                        deleteDuby();
                    } else {
                        reportDuby();
                    }
                }
            }

            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }
        };
        ActionSheet.Builder builder = ActionSheet.createBuilder(mThis, mThis.getSupportFragmentManager())
                .setCancelButtonTitle("Cancel")
                .setCancelableOnTouchOutside(true)
                .setTag("Options")
                .setListener(listener);
        if (mDuby.createdBy.isMe()) {
            builder.setOtherButtonTitles("Share", "Delete");
        } else {
            builder.setOtherButtonTitles("Share", "Report");
        }
        builder.show();
    }

    private void deleteDuby() {
        DBLoading.show(mThis);
        DBDubyAPI.deleteDuby(mDuby.id, new APICallback(){
            @Override
            public void onCompleted(String err) {
                DBLoading.hide();
                if (handleError(err)) {
                    // The profile listener is told and the screen closed only after the user
                    // dismisses the alert.
                    DBAlert.show(mThis, "Duby has been deleted", "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mProfileListener != null) {
                                mProfileListener.onProfileUpdated();
                            }
                            mThis.popFragment();
                        }
                    });
                } else {
                    DBAlert.show(mThis, err);
                }
            }
        });
    }

    private void reportDuby() {
        DBLoading.show(mThis);
        DBDubyAPI.reportDuby(mDuby.id, new APICallback(){
            @Override
            public void onCompleted(String err) {
                DBLoading.hide();
                if (handleError(err)) {
                    // On success only a toast is shown; an error is passed to handleError.
                    Toast.makeText(mThis, "Duby has been reported.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // Adapter positions are offset by one from the comment list
    private void deleteCommentAt(final int index) {
        DBAlert.show(mThis, "Are you sure to delete this comment?", "Yes", "No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DBLoading.show(mThis);
                // Unlike on the comments screen, no listener is told of this deletion and the
                // keyboard is not touched.
                DBDubyAPI.deleteComment(mComments.get(index - 1).id, new APICallback<String>() {
                    @Override
                    public void onCompleted(String err) {
                        DBLoading.hide();
                        if (handleError(err)) {
                            mComments.remove(index - 1);
                            mAdatper.notifyItemRemoved(index);
                        }
                    }
                });
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Rebinding the row on "No" brings the swiped comment back into view.
                mAdatper.notifyItemChanged(index);
            }
        });
    }

    // Interface
    interface OnVoteListener {
        void onDubyHasVoted(boolean pass);
    }

    /**
     * Called after a successful toggle, with the new favorite state of the duby.
     */
    public interface OnFavoriteListener {
        void onDubyHasFavorited(DBDuby duby, boolean bFavorited);
    }
}
