/*
 * Lists search results, or, when there are none, a "Near Me" section and a "Recent" section, each
 * under a header row. Whether the result list is empty decides the count, the row kinds and the
 * index math, so those three must stay in step. Each row is bound to either a model or a map of
 * recent-search strings, passed as a plain object to the search cell.
 */
package com.evdedor.android.ui.adapters.explorer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.models.DBModel;
import com.evdedor.android.ui.viewholders.explorer.DBExplorerHeaderVH;
import com.evdedor.android.ui.viewholders.explorer.DBExplorerSearchVH;

import java.util.HashMap;
import java.util.List;

public class DBExplorerSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<DBModel> mSearchRes;
    private List<DBModel> mNearMeStats;
    private List<HashMap<String, String>> mRecentSearchRes;

    public DBExplorerSearchAdapter(Context context, List<DBModel> searchRes, List<DBModel> nearMeStats,
                                   List<HashMap<String, String>> recentSearchRes) {
        mContext = context;
        mSearchRes = searchRes;
        mNearMeStats = nearMeStats;
        mRecentSearchRes = recentSearchRes;
    }

    @Override
    public int getItemCount() {
        // With no results, e.g. 3 near-me entries and 2 recent ones give 3 + 2 + 2 = 7 rows, the
        // extra 2 being the headers.
        return mSearchRes.isEmpty() ? mNearMeStats.size() + mRecentSearchRes.size() + 2 : mSearchRes.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (!mSearchRes.isEmpty())
            return 1;
        // Headers sit at row 0 and right after the near-me entries, which is row 4 in that
        // example.
        if (position == 0 || position == mNearMeStats.size() + 1)
            return 0;
        return 1;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType==0 ? R.layout.cell_explorer_header : R.layout.cell_explorer_search;
        View view = LayoutInflater.from(mContext).inflate(layout, parent, false);
        if (viewType==0)
            return new DBExplorerHeaderVH(null, view, true);
        else
            return new DBExplorerSearchVH(mContext, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            String title = "Near Me";
            if (position!=0)
                title = "Recent";
            ((DBExplorerHeaderVH)holder).setTitle(title, "", 0);
            return;
        }

        Object data;

        if (!mSearchRes.isEmpty())
            data = mSearchRes.get(position);
        else {
            // Recent rows subtract both headers and the near-me entries, so row 5 gives 5 - 1 - 4
            // = 0. Near-me rows drop only the first header, so row 1 gives 0.
            int index = position -1 -(position > mNearMeStats.size()+1 ? mNearMeStats.size() + 1 : 0);
            data = (position > mNearMeStats.size()+1) ? mRecentSearchRes.get(index) : mNearMeStats.get(index);
        }

        ((DBExplorerSearchVH)holder).setData(data);
    }
}
