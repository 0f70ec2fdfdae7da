package com.evdedor.android.ui.adapters.explorer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.fragment.app.Fragment;

import com.evdedor.android.R;
import com.evdedor.android.models.DBModel;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.viewholders.explorer.DBExplorerDeepUserVH;

import java.util.List;

/**
 * GridView adapter with one user cell per model, in list order. Every model must be a DBUser.
 */
public class DBExplorerDeepUsersAdapter extends BaseAdapter {
    private List<DBModel> mUsers;
    private Fragment mFrag;

    public DBExplorerDeepUsersAdapter(Fragment fragment, List<DBModel> users) {
        mFrag = fragment;
        mUsers = users;
    }

    @Override
    public int getCount() {
        return mUsers.size();
    }

    @Override
    public Object getItem(int i) {
        return mUsers.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        DBExplorerDeepUserVH vh;
        // The holder is kept in the view tag, so a recycled cell reuses it.
        if (view == null) {
            view = LayoutInflater.from(mFrag.getContext()).inflate(R.layout.cell_explorer_deep_user, parent, false);
            vh = new DBExplorerDeepUserVH(mFrag, view);
            view.setTag(vh);
        }
        else {
            vh = (DBExplorerDeepUserVH) view.getTag();
        }
        vh.setUser((DBUser) mUsers.get(i));
        return view;
    }
}
