/*
 * Lists users for picking. Each row shows the avatar, the username and a border whose color
 * follows the user's level and whose width marks whether the username is in the selected list.
 * Every row shares one click listener and carries a "cell" plus position tag, so the listener can
 * tell rows apart. The selected list is only read here, so whoever changes it must rebind the rows
 * to update the borders.
 */
package com.evdedor.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.defaults.DBResource;
import com.evdedor.android.helpers.utils.DBImageView;
import com.evdedor.android.helpers.utils.DBLevel;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.activities.base.DBBaseActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class DBUserSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<DBUser> mUsers;
    /**
     * Selection is matched by username, not by user object.
     */
    private List<String> mSelectedUsernames;
    private View.OnClickListener mListener;

    public DBUserSearchAdapter(Context context, List<DBUser> users, List<String> selectedUsers, View.OnClickListener listener) {
        mContext = context;
        mUsers = users;
        mSelectedUsernames = selectedUsers;
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reuses the explorer story cell layout; the constructor hides the plus image it contains.
        View view = LayoutInflater.from(mContext).inflate(R.layout.cell_explorer_story, parent, false);
        return new DBShareWithUserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Listener and tag are set on every bind because holders are recycled; for example, row 4
        // gets "cell4".
        holder.itemView.setOnClickListener(mListener);
        holder.itemView.setTag("cell" + position);

        // A linear scan of the selected names for each bind.
        final boolean selected = mSelectedUsernames.contains(mUsers.get(position).username);
        ((DBShareWithUserViewHolder) holder).setUser(mUsers.get(position), selected);
    }

    /**
     * A non-static inner class, so it reads the adapter's mContext.
     */
    private class DBShareWithUserViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView mUserImageView;
        private TextView mUsernameTextView;
        private String mPicassoTag;
        private int mUserPictureLen;

        DBShareWithUserViewHolder(View itemView) {
            super(itemView);

            mUserImageView = (CircleImageView) itemView.findViewById(R.id.cell_explorer_pic_iv);
            mUsernameTextView = (TextView) itemView.findViewById(R.id.cell_explorer_text_tv);
            // Requires the context to be a DBBaseActivity; any other context throws
            // ClassCastException here.
            mPicassoTag = ((DBBaseActivity) mContext).picassoTag;
            // The avatar size of 46 dp is converted to pixels once for each holder and used as
            // both width and height for loading the image.
            mUserPictureLen = DBUtils.getPxFromDp(mContext, 46);

            itemView.findViewById(R.id.plusImageView).setVisibility(View.GONE);
        }

        void setUser(@NonNull DBUser user, boolean isSelected) {
            DBImageView.setImage(mContext, mUserImageView, user.avatarUrl, mPicassoTag, mUserPictureLen, mUserPictureLen, DBResource.userPicSmall);

            mUsernameTextView.setText(user.username);

            // The border color depends on the level computed from influence, and the width is 4 dp
            // for a selected user, 2 dp otherwise.
            int level = DBLevel.calcLevel(user.influence);
            mUserImageView.setBorderColor(DBLevel.getColor(level));
            mUserImageView.setBorderWidth(DBUtils.getPxFromDp(mContext, isSelected ? 4 : 2));
        }
    }
}
