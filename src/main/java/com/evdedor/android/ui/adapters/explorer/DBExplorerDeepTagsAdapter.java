/*
 * Feeds a list view with one cell per duby, each shown with the hashtag at the same index. The
 * view holder is kept in the view tag, so a recycled view is rebound rather than inflated again.
 */
package com.evdedor.android.ui.adapters.explorer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.fragment.app.Fragment;

import com.evdedor.android.R;
import com.evdedor.android.models.normal.DBDuby;
import com.evdedor.android.ui.viewholders.explorer.DBExplorerDeepTagVH;

import java.util.List;

public class DBExplorerDeepTagsAdapter extends BaseAdapter {
    private Fragment mFrag;
    private List<DBDuby> mDubys;
    /**
     * Read in step with the duby list, so it must have at least as many entries as there are
     * dubys, or getView throws for the extra rows.
     */
    private List<String> mHashtags;

    public DBExplorerDeepTagsAdapter(Fragment fragment, List<DBDuby> dubys, List<String> hashtags) {
        mFrag = fragment;
        mDubys = dubys;
        mHashtags = hashtags;
    }

    @Override
    public int getCount() {
        return mDubys.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The row id is simply the position.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        DBExplorerDeepTagVH vh;
        if (view==null) {
            view = LayoutInflater.from(mFrag.getContext()).inflate(R.layout.cell_explorer_deep_tag, parent, false);
            vh = new DBExplorerDeepTagVH(mFrag, view);
            view.setTag(vh);
        }
        else {
            vh = (DBExplorerDeepTagVH)view.getTag();
        }
        vh.setDuby(mDubys.get(i), mHashtags.get(i));
        return view;
    }
}
