/*
 * Binds a scoreboard cell from a list of live stats. The first entry fills the user row with
 * picture, username, score and rank. The next two entries fill duby rows that are found by view
 * tag. Every picture loads through Picasso under the shared ExplorerCellImage tag at the same 30
 * dp square, with a placeholder when the URL is empty.
 */
package com.evdedor.android.ui.viewholders.explorer;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.defaults.DBResource;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.models.normal.DBLiveStats;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Explorer Cell ViewHolder - ScoreBoard
 */
public class DBExplorerScoreboardVH extends RecyclerView.ViewHolder {

    private Context mContext;
    private ImageView mUserPicIv;
    private TextView mUsernameTv;
    private TextView mScoreTv;
    private TextView mRankTv;

    /**
     * 30 dp converted to pixels; this is the square size for every picture in the cell.
     */
    private int mPicSize;

    public DBExplorerScoreboardVH(Context context, View cellView) {
        super(cellView);

        mContext = context;
        mUserPicIv = cellView.findViewById(R.id.cell_explorer_sb_user_pic_iv);
        mUsernameTv = cellView.findViewById(R.id.cell_explorer_sb_user_name_tv);
        mScoreTv = cellView.findViewById(R.id.cell_explorer_sb_user_score_tv);
        mRankTv = cellView.findViewById(R.id.cell_explorer_sb_user_rank_tv);

        mPicSize = DBUtils.getPxFromDp(context, 30);
    }

    public void setStats(List<DBLiveStats> statsArray) {
        // An empty list makes the cell INVISIBLE, so it keeps its space in the layout instead of
        // collapsing as GONE would.
        if (statsArray.isEmpty()) {
            itemView.setVisibility(View.INVISIBLE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);

        // user
        DBLiveStats stats = statsArray.get(0);

        // user pic url
        Picasso.with(mContext).cancelRequest(mUserPicIv);
        // The pending request was cancelled just before, so a recycled holder can't receive the
        // previous binding's user picture. An empty URL shows the small user placeholder.
        if (stats.picUrl.isEmpty())
            mUserPicIv.setImageResource(DBResource.userPicSmall);
        else
            Picasso.with(mContext).load(stats.picUrl).tag("ExplorerCellImage")
                    .resize(mPicSize, mPicSize).centerCrop()
                    .placeholder(DBResource.userPicSmall).noFade().into(mUserPicIv);

        // username, etc
        mUsernameTv.setText(stats.username);
        mScoreTv.setText(DBUtils.getCommaSeparateString(stats.score));
        mRankTv.setText(DBUtils.getCommaSeparateString(stats.rank));

        // Rows 1 and 2 map to list indexes 1 and 2, and entries past index 2 are ignored. Example:
        // a list of size 2 shows row sb_duby_1 and hides sb_duby_2.
        for (int i=1; i<=2; i++) {
            String tag = "sb_duby_" + i;
            // The row and its children are found by string tags. The layout must carry sb_duby_N
            // plus the _pic, _desc, _score and _rank suffixed tags, or findViewWithTag returns
            // null.
            RelativeLayout rlv = (RelativeLayout) itemView.findViewWithTag(tag);
            if (statsArray.size() > i) {
                rlv.setVisibility(View.VISIBLE);
                // stats is reused for this row's entry, since the user entry was fully bound
                // above.
                stats = statsArray.get(i);
                ImageView iv = (ImageView) itemView.findViewWithTag(tag+"_pic");

                // duby pic url
                Picasso.with(mContext).cancelRequest(iv);
                // Duby rows fall back to the duby placeholder, not the user one.
                if (stats.picUrl.isEmpty())
                    iv.setImageResource(DBResource.dubyPlaceholder);
                else
                    Picasso.with(mContext).load(stats.picUrl).tag("ExplorerCellImage")
                            .resize(mPicSize, mPicSize).centerCrop()
                            .placeholder(DBResource.dubyPlaceholder).noFade().into(iv);

                // score, rank, etc
                TextView tv;

                tv = (TextView) itemView.findViewWithTag(tag+"_desc");
                tv.setText(stats.desc);
                tv = (TextView) itemView.findViewWithTag(tag+"_score");
                tv.setText(DBUtils.getCommaSeparateString(stats.score));
                tv = (TextView) itemView.findViewWithTag(tag+"_rank");
                tv.setText(DBUtils.getCommaSeparateString(stats.rank));
            }
            else
                rlv.setVisibility(View.GONE);
        }
    }
}
