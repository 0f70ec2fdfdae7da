/*
 * Hosts one explorer section as a titled horizontal row backed by DBExplorerCellAdapter.
 * setSection copies the section's items into the list the adapter shares, sets the adapter's
 * section number and refreshes it; the title is shown only for section 1. Only section 1 plays
 * video previews. After a 300 ms delay, and again whenever horizontal scrolling comes to rest, the
 * cell judged most visible plays its preview and the other visible cells stop theirs.
 */
package com.evdedor.android.ui.viewholders.explorer;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.evdedor.android.R;
import com.evdedor.android.helpers.extensions.DBVideoPlayerManager;
import com.evdedor.android.models.normal.DBLiveStats;
import com.evdedor.android.ui.adapters.explorer.DBExplorerCellAdapter;

import java.util.ArrayList;
import java.util.List;

public class DBExplorerVH extends RecyclerView.ViewHolder {
    private TextView mTitleTv;
    private RecyclerView mRecyclerView;
    private DBExplorerCellAdapter mAdapter;
    /**
     * The same list instance is handed to the adapter, so it is changed in place rather than
     * replaced; assigning a new list would leave the adapter reading the old one.
     */
    private List<DBLiveStats> mStats = new ArrayList<>();

    public DBExplorerVH(Fragment fragment, View v) {
        super(v);
        mAdapter = new DBExplorerCellAdapter(fragment, mStats);

        // set recyclerView
        mRecyclerView = v.findViewById(R.id.cell_explorer_rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(fragment.getContext(), RecyclerView.HORIZONTAL, false));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);
        RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
        // Change animations are turned off so that notifyDataSetChanged rebinds cells without the
        // animator's change animation.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator)itemAnimator).setSupportsChangeAnimations(false);
        }

        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mAdapter.mSectionNum == 1) {
                    playVideoPreviewInMostVisibleCell();
                }
            }
        });

        mTitleTv = v.findViewById(R.id.cell_explorer_title_tv);
    }

    public void setSection(int sectionNum, String title, List<DBLiveStats> stats) {
        mStats.clear();
        mStats.addAll(stats);
        mAdapter.mSectionNum = sectionNum;
        mAdapter.notifyDataSetChanged();

        mTitleTv.setVisibility(sectionNum == 1 ? View.VISIBLE : View.GONE);
        mTitleTv.setText(title);

        // play the preview of the most visible cell after a short delay
        if (sectionNum == 1) {
            DBVideoPlayerManager.shared.reset();
            // Removing any pending runnable first means that rapid rebinds schedule only one
            // preview start.
            mRecyclerView.removeCallbacks(playVideoRunnable);
            mRecyclerView.postDelayed(playVideoRunnable, 300);
        }
    }

    private Runnable playVideoRunnable = new Runnable() {
        @Override
        public void run() {
            playVideoPreviewInMostVisibleCell();
        }
    };

    private void playVideoPreviewInMostVisibleCell() {
        LinearLayoutManager lm = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        int firstIndex = lm.findFirstVisibleItemPosition();
        int lastIndex = lm.findLastVisibleItemPosition();
        int recyclerViewWidth = mRecyclerView.computeHorizontalScrollExtent();
        View firstVisibleView = lm.findViewByPosition(firstIndex);
        if (firstVisibleView == null) return;
        // Picks the first visible cell if its right edge reaches at least half the visible width,
        // otherwise the next one. For example, with a width of 1000 and a first cell at left -300
        // with width 600, the right edge is 300, which is below 500, so firstIndex + 1 plays.
        int isFirstView = firstVisibleView.getLeft() + firstVisibleView.getWidth() >= recyclerViewWidth / 2 ? 0 : 1;
        int playVideoIndex = firstIndex + isFirstView;

        // stop the videos in the other visible cells
        for (int j=firstIndex; j<=lastIndex; j++) {
            if (j == playVideoIndex) continue;
            DBExplorerVideoVH vh = (DBExplorerVideoVH)mRecyclerView.findViewHolderForAdapterPosition(j);
            vh.stopVideoPreview();
        }

        DBExplorerVideoVH vh = (DBExplorerVideoVH)mRecyclerView.findViewHolderForAdapterPosition(playVideoIndex);
        vh.playVideoPreviewOf(mStats.get(playVideoIndex));
    }
}
