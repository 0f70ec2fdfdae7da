/*
 * Fills one explorer section with its stats. The public mSectionNum chooses the cell layout, the
 * holder class and the image size. In section 0, a user who is not a business gets an extra first
 * cell bound with null, and all later cells shift down by one. Clicks go to the fragment, which
 * must implement View.OnClickListener, and each cell's tag encodes both its section and its
 * position.
 */
package com.evdedor.android.ui.adapters.explorer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.models.normal.DBLiveStats;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.viewholders.explorer.DBExplorerBaseVH;
import com.evdedor.android.ui.viewholders.explorer.DBExplorerBrandVH;
import com.evdedor.android.ui.viewholders.explorer.DBExplorerStoreVH;
import com.evdedor.android.ui.viewholders.explorer.DBExplorerUserVH;
import com.evdedor.android.ui.viewholders.explorer.DBExplorerVideoVH;

import java.util.List;

public class DBExplorerCellAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Fragment mFragment;
    /**
     * Defaults to 0 and must be set before views are created. It indexes the ten-entry arrays, so
     * it must be in 0 to 9.
     */
    public int mSectionNum;
    private List<DBLiveStats> mStats;

    private int[] cellLayoutIds = {
            R.layout.cell_explorer_story,
            R.layout.cell_explorer_video,
            0,
            R.layout.cell_explorer_tag,
            R.layout.cell_explorer_store,
            R.layout.cell_explorer_duby,
            R.layout.cell_explorer_brand,
            0,
            R.layout.cell_explorer_user,
            R.layout.cell_explorer_user};

    /**
     * Width and height in dp for each section, turned into pixels in place by the constructor.
     */
    private int[][] cellImgSizes = {
            {46, 46},
            {300, 180},
            {0, 0},
            {90, 90},
            {100, 55},
            {115, 115},
            {0, 0},
            {100, 180},
            {115, 115},
            {115, 115}
    };

    public DBExplorerCellAdapter(Fragment frag, List<DBLiveStats> stats) {
        mStats = stats;

        mFragment = frag;

        // The arrays are instance fields, so each adapter converts its own fresh dp values exactly
        // once.
        for (int i = 0; i < cellImgSizes.length; i++) {
            for (int j = 0; j < cellImgSizes[i].length; j++) {
                cellImgSizes[i][j] = DBUtils.getPxFromDp(frag.getContext(), cellImgSizes[i][j]);
            }
        }

        setHasStableIds(true);
    }

    private int getIndexOffsetForStory() {
        // Evaluated on every call, so the extra cell follows the current user's business flag; for
        // example, five stats in section 0 give six cells for a user who is not a business.
        return (mSectionNum == 0 && !DBUser.getCurUser().isBiz) ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return mStats.size() + getIndexOffsetForStory();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = mFragment.getContext();
        View view = LayoutInflater.from(context).inflate(cellLayoutIds[mSectionNum], parent, false);
        // Only sections 1, 4, 6, 8 and 9 get a specialised holder; the others use the base holder.
        switch (mSectionNum) {
            case 1:
                return new DBExplorerVideoVH(context, view);
            case 4:
                return new DBExplorerStoreVH(context, view);
            case 6:
                return new DBExplorerBrandVH(context, view);
            case 8:
            case 9:
                return new DBExplorerUserVH(context, view);
        }

        return new DBExplorerBaseVH(context, view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The tag is 100 * section + position, counting the leading cell; for example, section 4,
        // position 2 gives "cellItem402".
        holder.itemView.setTag("cellItem" + (100 * mSectionNum + position));

        holder.itemView.setOnClickListener((View.OnClickListener) mFragment);

        // With the offset, position 0 gets null and position n shows mStats[n - 1].
        DBLiveStats stat = getIndexOffsetForStory() > 0 ?
                (position == 0 ? null : mStats.get(position - 1)) : mStats.get(position);
        ((DBExplorerBaseVH)holder).setStats(stat, cellImgSizes[mSectionNum]);
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, matching the fixed order of mStats.
        return position;
    }
}
