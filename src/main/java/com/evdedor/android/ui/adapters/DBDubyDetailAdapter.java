/*
 * Builds the detail screen for one duby: a header row at position 0, one row per comment at
 * positions 1 to n, and a footer at n + 1 bound to the current user. Vote status and favorite
 * state are held here and pushed into the header each time it binds. setVoteStatus therefore
 * rebinds every row, while callers that change mIsFavorited must notify the adapter themselves.
 * The header holder is kept in mHeader as it is created, which gives outside code a handle on the
 * row that owns the player.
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
import com.evdedor.android.ui.viewholders.home.DBDubyDetailFooterViewHolder;
import com.evdedor.android.ui.viewholders.home.DBDubyDetailHeaderViewHolder;

import java.util.List;

public class DBDubyDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Fragment mFragment;
    private DBDuby mDuby;
	private List<DBComment> mComments;
    /**
     * Null until setVoteStatus is called, and the header receives whatever value is held,
     * including null.
     */
    private Integer mVoteStatus = null;
    public Boolean mIsFavorited = null;
    /**
     * The header row, which owns the video player.
     */
    public DBDubyDetailHeaderViewHolder mHeader;

	public DBDubyDetailAdapter(Fragment fragment, DBDuby duby, List<DBComment> comments) {
        mFragment = fragment;
        mDuby = duby;
        mComments = comments;
        
        setHasStableIds(true);
    }

    public void setVoteStatus(Integer voteStatus) {
        mVoteStatus = voteStatus;
        // A full refresh, which also rebinds the header and so calls createPlayer again.
        notifyDataSetChanged();
    }

    public Integer getVotesStatus() {
        return mVoteStatus;
    }

    @Override
	public int getItemCount() {
		return mComments.size() + 2;
	}

    @Override
    public long getItemId(int position) {
        // The header keeps id 0 and the footer id n + 1, for example 6 with five comments. Comment
        // rows use the same rule as the comment list: the position, plus 10000 when the current
        // user created the duby or sent the comment.
        if (position == 0 || position == mComments.size() + 1) return position;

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
    public int getItemViewType(int position) {
        if (position == 0) return 0;
        else if (position == mComments.size() + 1) return 2;
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(mFragment.getActivity());

        switch (viewType) {
            case 0: {
                View itemView = inflater.inflate(R.layout.cell_duby_detail_header, parent, false);
                // Overwritten each time a header holder is created, so the field points at the
                // most recent one.
                holder = mHeader = new DBDubyDetailHeaderViewHolder(mFragment, itemView);
                break;
            }
            case 1: {
                View itemView = inflater.inflate(R.layout.cell_comment, parent, false);
                holder = new DBCommentViewHolder(itemView);
                break;
            }
            case 2: {
                View itemView = inflater.inflate(R.layout.cell_duby_detail_footer, parent, false);
                holder = new DBDubyDetailFooterViewHolder(mFragment, itemView);
                break;
            }
        }
        return holder;
    }

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType ) {
            case 0: {
                DBDubyDetailHeaderViewHolder headerHolder = ((DBDubyDetailHeaderViewHolder) holder);
                // The player is created on every header bind, before the duby and its states are
                // applied.
                headerHolder.createPlayer();
                headerHolder.setDuby(mDuby);
                headerHolder.setVoteStatus(mVoteStatus);
                headerHolder.setFavorite(mIsFavorited);
                break;
            }
            // The last-comment flag is true only at position n, the final comment.
            case 1: {
                ((DBCommentViewHolder) holder).setComment(mComments.get(position - 1), mDuby, (position == mComments.size()));
                break;
            }
            case 2: {
                ((DBDubyDetailFooterViewHolder) holder).setUser(DBUser.getCurUser());
                break;
            }
        }
	}
}
