/*
 * Lets the user pick people to follow from a filterable list and records the picks as pending
 * changes instead of acting on them. Ids to start following collect in mNewFollowingIds and ids to
 * drop in mUnFollowingIds, both public for the caller to read. mFollowingIds holds the follows at
 * start and is not changed here. isFollowing combines the three lists, and each DBUser's
 * isFollowing flag is written from them in the constructor, showUsers and deselectAll.
 */
package com.evdedor.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.viewholders.DBFindPeopleViewHolder;

import java.util.ArrayList;
import java.util.List;

public class DBFindPeopleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<DBUser> mUsers;
    /**
     * A separate list holding the starting users, used to rebuild mUsers when filtering; the user
     * objects themselves are shared.
     */
    private List<DBUser> mTopUsers = new ArrayList<>();
    private List<String> mFollowingIds;
    public List<String> mNewFollowingIds = new ArrayList<>();
    public List<String> mUnFollowingIds = new ArrayList<>();

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles one id: a pending change is undone, a current follow becomes a pending
            // unfollow, and anyone else becomes a pending follow.
            String uid = (String) v.getTag();
            if (mNewFollowingIds.contains(uid)) {
                mNewFollowingIds.remove(uid);
            } else if (mUnFollowingIds.contains(uid)) {
                mUnFollowingIds.remove(uid);
            } else if (mFollowingIds.contains(uid)) {
                mUnFollowingIds.add(uid);
            } else {
                mNewFollowingIds.add(uid);
            }
        }
    };

    public DBFindPeopleAdapter(Context context, List<DBUser> users, List<String> followingIds) {
        mContext = context;
        mUsers = users;
        mTopUsers.addAll(users);
        mFollowingIds = followingIds;

        for (int i = 0; i < mUsers.size(); ++i) {
            DBUser user = mUsers.get(i);
            if (mFollowingIds.contains(user.id)) {
                user.isFollowing = true;
            } else if (i < 5) {
                mNewFollowingIds.add(user.id);
                user.isFollowing = true;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.cell_find_people, parent, false);
        holder = new DBFindPeopleViewHolder(mContext, itemView, mClickListener);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((DBFindPeopleViewHolder) holder).fillContent(mUsers.get(position));
    }

    public void filter(String text) {
        // mUsers is the list given to the constructor, so clearing it also clears the caller's
        // list.
        mUsers.clear();
        if (text.isEmpty()) {
            mUsers.addAll(mTopUsers);
        } else {
            text = text.toLowerCase();
            for (DBUser user : mTopUsers) {
                // Checks whether the username contains the lowercased text as a substring.
                if (user.username.contains(text)) {
                    mUsers.add(user);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void showUsers(List<DBUser> users) {
        mUsers.clear();
        for (DBUser user : users) {
            user.isFollowing = false;
            if (isFollowing(user)) {
                user.isFollowing = true;
            }
            mUsers.add(user);
        }
        notifyDataSetChanged();
    }

    public void deselectAll() {
        mNewFollowingIds.clear();
        mUnFollowingIds.clear();
        // Every user followed at the start becomes a pending unfollow.
        mUnFollowingIds.addAll(mFollowingIds);
        for (DBUser user : mUsers) {
            user.isFollowing = false;
        }
        for (DBUser user : mTopUsers) {
            user.isFollowing = false;
        }
        notifyDataSetChanged();
    }

    private boolean isFollowing(DBUser user) {
        String uid = user.id;
        if (mNewFollowingIds.contains(uid)) {
            return true;
        } else if (mUnFollowingIds.contains(uid)) {
            return false;
        } else if (mFollowingIds.contains(uid)) {
            return true;
        }
        return false;
    }
}
