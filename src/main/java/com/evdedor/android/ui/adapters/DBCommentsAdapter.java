/*
 * Shows a duby's comment thread. Position 0 is a header row bound to the duby, and each later
 * position p is a comment row bound to comment p - 1. Stable ids are on, so getItemId decides
 * whether RecyclerView treats a changed row as the same item.
 */
package com.evdedor.android.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.models.normal.DBComment;
import com.evdedor.android.models.normal.DBDuby;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.viewholders.home.DBCommentViewHolder;
import com.evdedor.android.ui.viewholders.home.DBCommentsHeaderViewHolder;

import java.util.List;

public class DBCommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Fragment mFragment;
    private DBDuby mDuby;
    private List<DBComment> mComments;

    public DBCommentsAdapter(Fragment fragment, DBDuby duby, List<DBComment> comments) {
        mFragment = fragment;
        mDuby = duby;
        mComments = comments;

        // Stable ids can only be switched on before observers are registered, which is why this
        // happens in the constructor.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        // One header row plus one row per comment.
        return mComments.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        // The header always has id 0.
        if (position == 0) return 0;
        
        // A comment's id is its position, plus 10000 when the current user created the duby or
        // sent the comment. For example, position 3 gives 3 for someone else's comment on someone
        // else's duby, and 10003 otherwise. A comment with no sender counts as not the user's.
        long id = position;
        String uid = DBUser.getCurUser().id;
        if (!mDuby.createdBy.id.equals(uid)) {
            DBComment comment = mComments.get(position - 1);
            if (comment.sender == null || !comment.sender.id.equals(uid)) {
                return id;
            }
        }
        return id + 10000;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than 0 or 1, but getItemViewType returns only those
        // two.
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(mFragment.getActivity());

        switch (viewType) {
            case 0: {
                View itemView = inflater.inflate(R.layout.cell_comments_header, parent, false);
                holder = new DBCommentsHeaderViewHolder(itemView);
                break;
            }
            case 1: {
                View itemView = inflater.inflate(R.layout.cell_comment, parent, false);
                holder = new DBCommentViewHolder(itemView);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0: {
                ((DBCommentsHeaderViewHolder) holder).setDuby(mDuby);
                break;
            }
            case 1: {
                ((DBCommentViewHolder) holder).setComment(mComments.get(position - 1), mDuby, false);
                break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return (position == 0) ? 0 : 1;
    }
}
