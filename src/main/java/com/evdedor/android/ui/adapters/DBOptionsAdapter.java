/*
 * Shows a list of option strings in which positions listed in mSectionIndexes are section headings
 * and the rest are selectable items. Both kinds use DBOptionViewHolder with different layouts.
 * Every row shares one click listener, which identifies the row from its tag.
 */
package com.evdedor.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.ui.viewholders.DBOptionViewHolder;

import java.util.List;

public class DBOptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<String> mOptions;
    private List<Integer> mSectionIndexes;
    private View.OnClickListener mListener;

    public DBOptionsAdapter(Context context, List<String> options, List<Integer> sectionIndexes, View.OnClickListener listener) {
        mContext = context;
        mOptions = options;
        mSectionIndexes = sectionIndexes;
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mOptions.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The int is boxed for contains, so it matches Integer entries by value. For example, with
        // indexes [0, 4], positions 0 and 4 are headings.
        if (mSectionIndexes.contains(position)) return 0;
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView;
        if (viewType == 0) {
            itemView = inflater.inflate(R.layout.cell_options_section, parent, false);
        } else {
            itemView = inflater.inflate(R.layout.cell_options_item, parent, false);
        }
        return new DBOptionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((DBOptionViewHolder) holder).fillContents(mOptions.get(position), position);

        // The position is stored as a string, so the listener must parse it before using it as an
        // index.
        holder.itemView.setTag("" + position);
        holder.itemView.setOnClickListener(mListener);
    }
}
