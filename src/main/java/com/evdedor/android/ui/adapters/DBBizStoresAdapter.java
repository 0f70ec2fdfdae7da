/*
 * Lists a business's locations in a RecyclerView and adds one info row after them. Positions below
 * the list size are store rows of type 0, and the position equal to the size is the info row of
 * type 1. The info row gets the first location, the user, and the public flags and count. Those
 * public fields are read at bind time, so a caller sets them and then notifies the adapter to show
 * new values.
 */
package com.evdedor.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.models.biz.DBBizLoc;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.viewholders.DBBizStoreViewHolder;
import com.evdedor.android.ui.viewholders.DBBizStoresInfoViewHolder;

import java.util.List;

public class DBBizStoresAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    public boolean mLocsShown = false;
    public boolean mHasMore = false;
    /**
     * The info row is given this total minus one.
     */
    public int mTotalLocsCount = 1;

    public View.OnClickListener mClickListener;

    private List<DBBizLoc> mBizLocs;
    private DBUser mUser;
    private DBBizStoresInfoViewHolder mInfoViewHolder;

    public DBBizStoresAdapter(Context context, List<DBBizLoc> locs, DBUser user) {
        mContext = context;
        mBizLocs = locs;
        mUser = user;
    }

    @Override
    public int getItemCount() {
        // One more than the list for the trailing info row, so an empty list still yields one row.
        return mBizLocs.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == mBizLocs.size()) {
            return 1;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView;
        switch (viewType) {
            case 0:
                itemView = inflater.inflate(R.layout.cell_biz_store, parent, false);
                holder = new DBBizStoreViewHolder(mContext, itemView, mClickListener);
                break;
            case 1:
            default:
                // A new info holder is created for every type-1 request. Binding points the
                // field at the holder that is passed in before writing to it.
                itemView = inflater.inflate(R.layout.cell_biz_stores_info, parent, false);
                mInfoViewHolder = new DBBizStoresInfoViewHolder(mContext, itemView, mClickListener);
                holder = mInfoViewHolder;
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every position except the last is a store row, bound with its location and its index.
        if (position != mBizLocs.size()) {
            ((DBBizStoreViewHolder) holder).setBizLoc(mBizLocs.get(position), position);
        }
        else {
            mInfoViewHolder = (DBBizStoresInfoViewHolder) holder;
            // The info row treats the location at index 0 as the primary one.
            mInfoViewHolder.setPrimaryLoc(mBizLocs.get(0), mUser);
            // The count is passed less one, so a total of 4 arrives as 3.
            mInfoViewHolder.setData(mLocsShown, mHasMore, mTotalLocsCount - 1);
        }
    }
}
