/*
 * Binds each business location in the list to a storefront cell. The fragment is passed to every
 * holder, and so is the row position, along with its location.
 */
package com.evdedor.android.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.models.biz.DBBizLoc;
import com.evdedor.android.ui.fragments.explorer.DBStorefrontsFragment;
import com.evdedor.android.ui.viewholders.explorer.DBStorefrontVH;

import java.util.List;

public class DBStorefrontsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private DBStorefrontsFragment mFrag;
    private List<DBBizLoc> mValidBizLocs;

    public DBStorefrontsAdapter(DBStorefrontsFragment frag, List<DBBizLoc> validBizLocs) {
        mFrag = frag;
        mValidBizLocs = validBizLocs;
    }

    @Override
    public int getItemCount() {
        return mValidBizLocs.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The fragment's context is used for inflation, so the fragment must be attached when rows
        // are created.
        View view = LayoutInflater.from(mFrag.getContext()).inflate(R.layout.cell_storefront, parent, false);
        return new DBStorefrontVH (mFrag, view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The position comes straight from RecyclerView and is always within 0 to size - 1.
        final DBBizLoc bizLoc = mValidBizLocs.get(position);
        ((DBStorefrontVH) holder).setLocation(bizLoc, position);
    }
}
