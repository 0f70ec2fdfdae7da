/*
 * Feeds a list view with one cell per duby and reuses recycled cells. A new cell is inflated once
 * and its view holder is kept in the view tag, so a recycled view gets its holder back from the
 * tag and is only rebound.
 */
package com.evdedor.android.ui.adapters.explorer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.fragment.app.Fragment;

import com.evdedor.android.R;
import com.evdedor.android.models.normal.DBDuby;
import com.evdedor.android.ui.viewholders.explorer.DBExplorerDeepDubyVH;

import java.util.List;

public class DBExplorerDeepDubysAdapter extends BaseAdapter {
    private List<DBDuby> mDubys;
    private Fragment mFrag;

    public DBExplorerDeepDubysAdapter(Fragment fragment, List<DBDuby> dubys) {
        mFrag = fragment;
        mDubys = dubys;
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
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        DBExplorerDeepDubyVH vh;
        if (view==null) {
            view = LayoutInflater.from(mFrag.getContext()).inflate(R.layout.cell_explorer_deep_duby, parent, false);
            vh = new DBExplorerDeepDubyVH(mFrag, view);
            view.setTag(vh);
        }
        else {
            vh = (DBExplorerDeepDubyVH)view.getTag();
        }
        // Runs on every call, because a recycled view still shows the duby it held before.
        vh.setDuby(mDubys.get(i));
        return view;
    }
}
