/*
 * Shows a list of DBBizTip items in a RecyclerView, one cell_biz_tip row per tip, each filled by a
 * holder that is given the hosting fragment.
 */
package com.evdedor.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.models.biz.DBBizTip;
import com.evdedor.android.ui.viewholders.DBBizTipViewHolder;

import java.util.List;

public class DBBizTipsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private Fragment mFragment;
    private List<DBBizTip> mBizTips;

    public DBBizTipsAdapter(Fragment fragment, List<DBBizTip> tips) {
        // The activity is read once here, so the fragment must already be attached. Otherwise
        // getActivity returns null and inflating rows later fails.
        mContext = fragment.getActivity();
        mFragment = fragment;
        mBizTips = tips;
    }

    @Override
    public int getItemCount() {
        return mBizTips.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.cell_biz_tip, parent, false);
        // Holders receive the fragment rather than the context.
        holder = new DBBizTipViewHolder(mFragment, itemView);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((DBBizTipViewHolder) holder).setBizTip(mBizTips.get(position));
    }
}
