/*
 * Feeds LLandingArrayAdapter.Duby items to an AdapterView through a BaseAdapter using the
 * view-holder pattern. A row view is inflated once and its DBProfileDubyViewHolder is stored in
 * the view's tag. Reused views get their holder back from that tag.
 */
package com.evdedor.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evdedor.android.R;
import com.evdedor.android.ui.adapters.others.LLandingArrayAdapter;
import com.evdedor.android.ui.viewholders.DBProfileDubyViewHolder;

import java.util.List;

public class DBProfileDubyAdapter extends BaseAdapter {

    private Context mContext;
    private List<LLandingArrayAdapter.Duby> mDubys;

    public DBProfileDubyAdapter(Context context, List<LLandingArrayAdapter.Duby> dubys) {
        mContext = context;
        mDubys = dubys;
    }

    @Override
    public int getCount() {
        return mDubys.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object is returned; getView reads the list directly to fill rows.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DBProfileDubyViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.cell_profile_duby, parent, false);
            holder = new DBProfileDubyViewHolder(mContext, convertView);
            convertView.setTag(holder);
        } else {
            holder = (DBProfileDubyViewHolder) convertView.getTag();
        }

        // Runs for new and reused views alike, so every row is refilled with its current item.
        holder.fillContents(mDubys.get(position));

        return convertView;
    }
}
