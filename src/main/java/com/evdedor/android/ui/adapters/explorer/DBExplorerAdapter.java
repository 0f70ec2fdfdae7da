/*
 * Lays out a fixed grid of 31 positions in a StaggeredGridLayoutManager, or no positions when
 * mData is empty. getItemViewType maps each position to a view type. Headers (type 0) look up
 * their title and button through maps keyed by position. Content types 1 to 12 look up a section
 * in mData through a view-type map. Types 1 to 8 are section strips, type 9 is the scoreboard, and
 * types 10 to 12 are tiles of three sizes that all draw from section 7. Each new item view sets
 * its span and size once, in a pre-draw listener. mData must hold at least ten sections, because
 * indexes up to 9 are read.
 */
package com.evdedor.android.ui.adapters.explorer;

import android.graphics.Point;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.evdedor.android.R;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.models.normal.DBLiveStats;
import com.evdedor.android.ui.viewholders.explorer.DBExplorerBaseVH;
import com.evdedor.android.ui.viewholders.explorer.DBExplorerHeaderVH;
import com.evdedor.android.ui.viewholders.explorer.DBExplorerScoreboardVH;
import com.evdedor.android.ui.viewholders.explorer.DBExplorerVH;

import java.util.HashMap;
import java.util.List;

public class DBExplorerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Fragment mFragment;
    private List<HashMap<String, Object>> mData;
    private Point mScreenSize;

    /**
     * Keyed by header position: the title of the header's button.
     */
    private SparseArray<String> mSectionBtnTitles = new SparseArray<>();
    /**
     * Keyed by view type: the index of the mData section that feeds it.
     */
    private SparseIntArray mDataIndexesForViewTypes = new SparseIntArray();
    /**
     * Keyed by header position: the index of the mData section whose "title" that header shows.
     */
    private SparseIntArray mDataIndexesForTitlePos = new SparseIntArray();

    public DBExplorerAdapter(Fragment frag, List<HashMap<String, Object>> data) {
        mFragment = frag;
        mScreenSize = DBUtils.getScreenSize(mFragment.getContext());

        mData = data;

        String[] sectionBtnTitles = {"", "View Live", "See All", "Map Stores", "See All", "See All", "See All", "See All", "See All",
        };

        // Header cell position => button title and data index
        int[] sectionIndexes = {0, 3, 5, 7, 9, 11, 13, 27, 29};

        // These run parallel to sectionIndexes; for example, the header at position 13 reads its
        // title from section 7, the same section as the tiles below it.
        int[] headerIndexes = {0, 2, 3, 4, 5, 6, 7, 8, 9};

        for (int i = 0; i < sectionIndexes.length; i++) {
            mSectionBtnTitles.append(sectionIndexes[i], sectionBtnTitles[i]);
            mDataIndexesForTitlePos.append(sectionIndexes[i], headerIndexes[i]);
        }

        // Initiate view type => category index
        int[] viewTypes = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
        // Types 10, 11 and 12 all map to section 7, and the scoreboard type 9 maps to section 2.
        int[] sectionNums = {0, 1, 3, 4, 5, 6, 8, 9, 2, 7, 7, 7};
        for (int i = 0; i < viewTypes.length; i++) {
            mDataIndexesForViewTypes.append(viewTypes[i], sectionNums[i]);
        }

        // Ids equal positions, which stay valid because the layout never changes shape.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        // Positions 0 to 30: nine headers, eight strips, one scoreboard and thirteen tiles.
        return mData.isEmpty() ? 0 : 31;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        LayoutInflater inflater = LayoutInflater .from(mFragment.getContext());
        final View itemView;
        if (viewType == 0) {
            // Header
            itemView = inflater.inflate(R.layout.cell_explorer_header, parent, false);
        } else if (viewType >= 10 && viewType <= 12) {
            // Trending Duby
            itemView = inflater.inflate(R.layout.cell_explorer_trending_duby, parent, false);
        } else if (viewType == 9) {
            // scoreboard
            itemView = inflater.inflate(R.layout.cell_explorer_scoreboard, parent, false);
        } else {
            itemView = inflater.inflate(R.layout.cell_explorer, parent, false);
        }
        // Layout params are only of the staggered-grid type once the view is attached, so spans
        // and sizes are set just before the first draw.
        itemView.getViewTreeObserver().addOnPreDrawListener( new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                final ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                    final StaggeredGridLayoutManager.LayoutParams sglp = (StaggeredGridLayoutManager.LayoutParams) lp;
                    switch (viewType) {
                        case 10:
                            sglp.setFullSpan(false);
                            // A small square tile a third of the screen width; for example, a 1080
                            // px screen gives 360 x 360.
                            sglp.width = mScreenSize.x / 3;
                            sglp.height = mScreenSize.x / 3;
                            break;
                        case 11:
                            sglp.setFullSpan(false);
                            // A tile two thirds of the screen width, so 720 x 720 on a 1080 px
                            // screen.
                            sglp.width = mScreenSize.x * 2 / 3;
                            sglp.height = mScreenSize.x * 2 / 3;
                            break;
                        case 12:
                            sglp.setFullSpan(true);
                            // Full width, with the height equal to the screen width (x * 3 / 3).
                            sglp.height = mScreenSize.x * 3 / 3;
                            break;
                        default:
                            sglp.setFullSpan(true);
                            break;
                    }
                    itemView.setLayoutParams(sglp);
                    StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) ((RecyclerView) parent).getLayoutManager();
                    // Spans have just changed, so the grid must recompute column assignments or
                    // items keep their old positions.
                    layoutManager.invalidateSpanAssignments();
                }

                // The listener sits in the window's observer (the parent's); an item view detached
                // by now would hand back another one, and the listener would run every frame.
                parent.getViewTreeObserver().removeOnPreDrawListener(this);
                // Returning true lets this frame draw.
                return true;
            }
        });

        if(viewType == 0) {
            return new DBExplorerHeaderVH(mFragment, itemView, false);
        } else if (viewType >= 10 && viewType <= 12) {
            return new DBExplorerBaseVH(mFragment.getContext(), itemView);
        } else if (viewType == 9) {
            return new DBExplorerScoreboardVH(mFragment.getContext(), itemView);
        }

        return new DBExplorerVH(mFragment, itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        HashMap<String, Object> sectionData = null;
        if (viewType != 0) {
            // SparseIntArray.get gives 0 for an unknown key, but every type from 1 to 12 is
            // registered.
            int dataInd = mDataIndexesForViewTypes.get(viewType);
            sectionData = mData.get(dataInd);
        }

        if (viewType == 0) {
            int dataInd = mDataIndexesForTitlePos.get(position);
            String title = (String)mData.get(dataInd).get( "title" );
            String btnTitle = mSectionBtnTitles.get(position);
            // The same value as dataInd; the header holder gets the section index it stands for.
            int pos = mDataIndexesForTitlePos.get(position);
            ((DBExplorerHeaderVH)holder).setTitle(title, btnTitle, pos);
        } else if (viewType >= 1 && viewType <= 8) {
            String title = (String)sectionData.get( "title" );
            int num = mDataIndexesForViewTypes.get(viewType);
            List<DBLiveStats> stats = (List<DBLiveStats>)sectionData.get( "stats" );
            ((DBExplorerVH)holder).setSection(num, title, stats);
        } else if (viewType == 9) {
            // The fragment must implement View.OnClickListener, or this cast throws. The tag names
            // section 2, the scoreboard's data.
            holder.itemView.setOnClickListener((View.OnClickListener) mFragment);
            holder.itemView.setTag("section2");

            List users = (List) sectionData.get("stats");
            ((DBExplorerScoreboardVH) holder).setStats(users);
        } else if (viewType >= 10 && viewType <= 12) {
            List<DBLiveStats> stats = (List<DBLiveStats>) sectionData.get("stats");
            // Positions 14 to 26 map to indexes 0 to 12, except that 24 maps to 9; for example, 20
            // gives 6 and the large tile at 17 gives 3.
            int index = position == 24 ? 9 : position - 14;
            // Position 23 always binds null, and so does any tile whose index is past the end of
            // the list.
            DBLiveStats stat = (position != 23 && stats.size() > index) ? stats.get(index) : null;
            // Only small tiles get a fixed image length; larger ones pass 0.
            int imgLen = viewType == 10 ? (mScreenSize.x / 3) : 0;
            if (stat != null) {
                holder.itemView.setOnClickListener((View.OnClickListener) mFragment);
                // This follows the "cellItem" plus 100 * section + position scheme of
                // DBExplorerCellAdapter for section 7; for example, index 3 gives "cellItem703".
                holder.itemView.setTag("cellItem" + (index + 700));
            } else {
                // The listener is cleared because a recycled holder may still have the one from a
                // filled tile.
                holder.itemView.setOnClickListener(null);
            }
            ((DBExplorerBaseVH) holder).setStats(stat, new int[]{imgLen, imgLen});
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position that is not listed, including those past 30, is a header.
        if (position == 1) {
            return 1;
        } else if (position == 2) {
            return 2;
        } else if (position == 4) {
            return 9;
        } else if (position == 6) {
            return 3;
        } else if (position == 8) {
            return 4;
        } else if (position == 10) {
            return 5;
        } else if (position == 12) {
            return 6;
        } else if (position == 17) {
            return 12;
        } else if (position == 22) {
            return 11;
        } else if (position == 28) {
            return 7;
        } else if (position == 30) {
            return 8;
        } else if ((position >= 14 && position <= 16) ||
                (position >= 18 && position <= 21) ||
                (position >= 23 && position <= 26)) {
            return 10;
        }

        return 0;
    }
}
