/*
 * Builds a scrolling list with fixed rows: a "Featured" header, nine brand slots filled from the
 * featured stats, a "Brands" header, then one cell per business user. The row kind depends only on
 * position, so the count is the user count plus eleven, and binding turns a position back into an
 * index into the right list. Taps on brand and user cells go to the fragment, which can read the
 * section and index from the view tag.
 */
package com.evdedor.android.ui.adapters.explorer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.models.DBModel;
import com.evdedor.android.models.normal.DBLiveStats;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.fragments.explorer.DBExplorerDeepBrandsFragment;
import com.evdedor.android.ui.viewholders.explorer.DBExplorerBrandVH;
import com.evdedor.android.ui.viewholders.explorer.DBExplorerDeepUserVH;
import com.evdedor.android.ui.viewholders.explorer.DBExplorerHeaderVH;

import java.util.List;

public class DBExplorerDeepBrandsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Fragment mFragment;
    private List<DBLiveStats> mFeatured;
    private List<DBModel> mBizUsers;
    /**
     * Width and height in pixels for each featured brand image, computed once and handed to every
     * brand cell.
     */
    private int[] brandImgSize = new int[2];

    public DBExplorerDeepBrandsAdapter(Fragment fragment, List<DBLiveStats> featured, List<DBModel> bizUsers) {
        mFragment = fragment;
        mFeatured = featured;
        mBizUsers = bizUsers;
        // A third of the screen width after taking off 16, e.g. (1080 - 16) / 3 = 354; integer
        // division drops any remainder.
        brandImgSize[0] = (DBUtils.getScreenSize(fragment.getContext()).x-16)/3;
        brandImgSize[1] = DBUtils.getPxFromDp(fragment.getContext(), 190);
    }

    @Override
    public int getItemCount() {
        return mBizUsers.size() + 11;
    }

    @Override
    public int getItemViewType(int position) {
        // Rows 0 and 10 are headers (kind 0), rows 1 to 9 are featured slots (kind 1), and row 11
        // onward are users (kind 2).
        if (position==0 || position==10)
            return 0;
        else if (position < 10)
            return 1;
        else
            return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mFragment.getContext());
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.cell_explorer_header, parent, false);
            DBExplorerHeaderVH vh = new DBExplorerHeaderVH(null, view, false);
            return vh;
        }
        else if (viewType == 1) {
            View view = inflater.inflate(R.layout.cell_explorer_deep_brand, parent, false);
            // This cast needs the fragment passed in to be a DBExplorerDeepBrandsFragment; any
            // other fragment fails here with a ClassCastException.
            view.setOnClickListener((DBExplorerDeepBrandsFragment) mFragment);
            DBExplorerBrandVH vh = new DBExplorerBrandVH(mFragment.getContext(), view);
            return vh;
        }
        else {
            View view = inflater.inflate(R.layout.cell_explorer_deep_user, parent, false);
            view.setOnClickListener((DBExplorerDeepBrandsFragment) mFragment);
            DBExplorerDeepUserVH vh = new DBExplorerDeepUserVH(mFragment, view);
            return vh;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == 0) {
            String title = "Brands";
            if (position==0)
                title = "Featured";
            ((DBExplorerHeaderVH)holder).setTitle(title, "", position);
        }
        else if (type == 1) {
            // Slots past the end of the featured list get null. For example, with 4 featured
            // stats, rows 1 to 4 show items 0 to 3 and rows 5 to 9 are bound empty.
            DBLiveStats stats = (position > mFeatured.size()) ? null : mFeatured.get(position-1);
            // The tag holds the section and the zero-based index within it, e.g. "featured0" for
            // row 1 and "brands0" for row 11. An empty slot has none, so a tap opens nothing.
            holder.itemView.setTag(stats == null ? null : "featured"+(position-1));
            ((DBExplorerBrandVH)holder).setStats(stats, brandImgSize);
        }
        else {
            ((DBExplorerDeepUserVH)holder).setUser((DBUser)mBizUsers.get(position-11));
            holder.itemView.setTag("brands"+(position-11));
        }

    }
}
