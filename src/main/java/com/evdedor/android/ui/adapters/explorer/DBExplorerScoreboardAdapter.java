/*
 * Renders a scoreboard in one of two modes chosen by mIsDuby: duby rankings or user rankings. The
 * viewer's own stats come first, taken from a static list on DBExplorerScoreboardActivity,
 * followed by the top list with ranks from a parallel list of strings. Count, row split and layout
 * are all recomputed from mIsDuby on each call, so a caller that flips it must tell the
 * RecyclerView the data changed. Tapping an avatar or duby image stores it in a static field on
 * DBExplorerFragment and finishes the activity.
 */
package com.evdedor.android.ui.adapters.explorer;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.defaults.DBColor;
import com.evdedor.android.helpers.defaults.DBResource;
import com.evdedor.android.helpers.utils.DBImageView;
import com.evdedor.android.helpers.utils.DBLevel;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.models.DBModel;
import com.evdedor.android.models.normal.DBDuby;
import com.evdedor.android.models.normal.DBLiveStats;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.activities.base.DBBaseActivity;
import com.evdedor.android.ui.activities.explore.DBExplorerScoreboardActivity;
import com.evdedor.android.ui.fragments.explorer.DBExplorerFragment;

import java.util.List;

public class DBExplorerScoreboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<DBModel> mTopList;
    private List<DBLiveStats> mMyStats;
    private List<String> mRanks;
    public boolean mIsDuby = true;

    public DBExplorerScoreboardAdapter(Context context, List<DBModel> modelList, List<String> ranks) {
        mContext = context;
        mTopList = modelList;
        mRanks = ranks;
        // Read only once, here. If it was null, the adapter shows no rows.
        mMyStats = DBExplorerScoreboardActivity.mMyStats;
    }

    @Override
    public int getItemCount() {
        if (mMyStats == null || mTopList == null)
            return 0;
        // Duby mode shows every own stat except the first; user mode shows only the first. For
        // example, 3 own stats and 10 top entries give 12 rows in duby mode and 11 in user mode.
        return mTopList.size() + (mIsDuby ? mMyStats.size() - 1 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        return mIsDuby ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == 0 ? R.layout.cell_explorer_scoreboard_duby : R.layout.cell_explorer_scoreboard_user;
        View view = LayoutInflater.from(mContext).inflate(layout, parent, false);
        UserViewHolder vh = new UserViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserViewHolder vh = (UserViewHolder)holder;
        if (mIsDuby) {
            // With 3 own stats, rows 0 and 1 show own stats 1 and 2, and from row 2 on each row
            // shows top entry row - 2, so row 11 shows entry 9.
            if (position < mMyStats.size() - 1)
                vh.setStats(mMyStats.get(position + 1), position);
            else
                vh.setData(position - mMyStats.size() + 1);
        }
        else {
            // Row 0 is the first own stat, and each later row shows top entry row - 1.
            if (position == 0)
                vh.setStats(mMyStats.get(0), 0);
            else
                vh.setData(position - 1);
        }
    }

    class UserViewHolder extends RecyclerView.ViewHolder {
        /**
         * Pixel sizes for the duby image (40 dp) and the avatar (30 dp), computed for each holder.
         */
        int dp40 = DBUtils.getPxFromDp(mContext, 40);
        int dp30 = DBUtils.getPxFromDp(mContext, 30);
        /**
         * Requires the context to be a DBBaseActivity.
         */
        String picassoTag = ((DBBaseActivity)mContext).picassoTag;
        ImageView userIv;
        ImageView dubyIv;
        TextView rankTv;
        TextView scoreTv;
        ImageView influenceIv;
        TextView influenceTv;
        TextView usernameTv;
        TextView locationTv;

        /**
         * Set during binding. It stays null when the row has nothing to open, which makes the tap
         * do nothing.
         */
        DBUser mUser;
        DBDuby mDuby;

        UserViewHolder(View itemView) {
            super(itemView);
            userIv = itemView.findViewById(R.id.userIv);
            dubyIv = itemView.findViewById(R.id.dubyIv);
            rankTv = itemView.findViewById(R.id.rankTv);
            scoreTv = itemView.findViewById(R.id.scoreTv);
            influenceIv = itemView.findViewById(R.id.influenceIv);
            influenceTv = itemView.findViewById(R.id.influenceTv);
            usernameTv = itemView.findViewById(R.id.usernameTv);
            locationTv = itemView.findViewById(R.id.locationTv);

            userIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mUser != null) {
                        DBExplorerFragment.mUserToShow = mUser;
                        ((DBBaseActivity)mContext).finish();
                    }
                }
            });
            // findViewById returns null when the inflated layout has no view with that id, so the
            // duby tap is wired only in layouts that include one.
            if (dubyIv != null)
                dubyIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mDuby != null) {
                            DBExplorerFragment.mDubyToShow = mDuby;
                            ((DBBaseActivity)mContext).finish();
                        }
                    }
                });
        }

        public void setData(int position) {
            DBModel model = mTopList.get(position);
            // Rows alternate by top-list index: even indexes are light gray, odd ones transparent.
            itemView.setBackgroundColor(position % 2 == 0 ? DBColor.LTGray : Color.TRANSPARENT);
            DBUser owner;
            // A duby row shows its creator and its share count as the score. A user row shows the
            // user and their influence.
            if (model instanceof DBDuby) {
                DBDuby duby = (DBDuby)model;
                owner = duby.createdBy;
                DBImageView.setImage(mContext, dubyIv, duby.imageUrl, picassoTag, dp40, dp40, DBResource.dubyPlaceholder);
                scoreTv.setText(DBUtils.getCommaSeparateString(duby.numUsersSharedTo));
                mDuby = duby;
            }
            else {
                owner = (DBUser)model;
                scoreTv.setText(String.valueOf(owner.influence));
                // Cleared so a recycled cell cannot open a duby it showed earlier.
                mDuby = null;
            }
            rankTv.setText(mRanks.get(position));
            setUser(owner, false);
            rankTv.setTextColor(DBColor.Gray);
            scoreTv.setTextColor(DBColor.Gray);
        }

        void setStats(DBLiveStats stats, int position) {
            itemView.setBackgroundColor(Color.TRANSPARENT);
            mDuby = null;
            // Only an own-stat row at position 0 shows the current user: own stat 1 in duby mode,
            // own stat 0 in user mode. Every other own-stat row hides the user block.
            setUser(position == 0 ? DBUser.getCurUser() : null, true);
            scoreTv.setTextColor(DBColor.Blue2);
            rankTv.setTextColor(DBColor.Blue2);
            rankTv.setText(DBUtils.getCommaSeparateString(stats.rank));
            scoreTv.setText(DBUtils.getCommaSeparateString(stats.score));
            if (DBExplorerScoreboardAdapter.this.mIsDuby)
                DBImageView.setImage(mContext, dubyIv, stats.picUrl, picassoTag, dp40, dp40, DBResource.dubyPlaceholder);
        }

        private void setUser(DBUser user, boolean isMine) {
            mUser = user;
            // The block is made invisible, keeping its space, and its old contents stay in place.
            if (user == null) {
                itemView.findViewById(R.id.userRl).setVisibility(View.INVISIBLE);
                return;
            }
            itemView.findViewById(R.id.userRl).setVisibility(View.VISIBLE);
            DBImageView.setImage(mContext, userIv, user.avatarUrl, picassoTag, dp30, dp30, DBResource.userPicSmall);
            int level = DBLevel.calcLevel(user.influence);
            influenceIv.setImageResource(DBLevel.getInfluenceResId(mContext, level));
            influenceTv.setText(String.valueOf(user.influence));
            influenceTv.setTextColor(DBLevel.getColor(level));
            usernameTv.setText(user.username);
            locationTv.setText(user.location);

            // The viewer's own row is blue, other rows gray.
            int color = isMine ? DBColor.Blue2 : DBColor.Gray;
            usernameTv.setTextColor(color);
            locationTv.setTextColor(color);
        }
    }
}
