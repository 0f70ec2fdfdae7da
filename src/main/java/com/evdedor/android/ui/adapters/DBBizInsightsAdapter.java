/*
 * Shows a list of DBDuby items in a RecyclerView, one cell_biz_insights row per item, with every
 * row using one view type and one holder class. Rows are inflated with the context passed in and
 * filled by handing each item to its holder.
 */
package com.evdedor.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.models.normal.DBDuby;
import com.evdedor.android.ui.viewholders.DBBizInsightsViewHolder;

import java.util.List;

public class DBBizInsightsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<DBDuby> mDubys;

    public DBBizInsightsAdapter(Context context, List<DBDuby> dubys) {
        mContext = context;
        mDubys = dubys;
    }

    @Override
    public int getItemCount() {
        // The row count follows the list that was passed in, so changes to that list appear only
        // after the caller notifies the adapter.
        return mDubys.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.cell_biz_insights, parent, false);
        holder = new DBBizInsightsViewHolder(mContext, itemView);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((DBBizInsightsViewHolder) holder).setData(mDubys.get(position));
    }
}
