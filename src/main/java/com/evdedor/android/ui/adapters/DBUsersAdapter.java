/*
 * Shows a list of users in cell_user rows. Each row's holder is given the context and the
 * mShowFollow flag when it is created, and then the user at that position on each bind.
 */
package com.evdedor.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.viewholders.DBUserViewHolder;

import java.util.List;

public class DBUsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<DBUser> mUsers;
    /**
     * Fixed at construction; each holder gets it once in onCreateViewHolder, not on each bind.
     */
    private boolean mShowFollow;

    public DBUsersAdapter(Context context, List<DBUser> users, boolean showFollow) {
        mContext = context;
        mUsers = users;
        mShowFollow = showFollow;
    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.cell_user, parent, false);
        return new DBUserViewHolder(mContext, view, mShowFollow);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((DBUserViewHolder)holder).fillContent(mUsers.get(position));
    }
}
