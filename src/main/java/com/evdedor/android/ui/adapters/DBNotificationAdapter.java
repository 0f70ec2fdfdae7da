/*
 * Shows notifications in a RecyclerView in one of two layouts chosen by mType. The You type uses
 * cell_notification_you rows with a click listener, and any other type uses
 * cell_notification_story rows. getItemViewType is not overridden, so the layout choice applies to
 * the whole adapter, not to single rows. For the You type, one row may be marked as the
 * more-messages item using the public flags and counters, which callers set before notifying the
 * adapter.
 */
package com.evdedor.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.enums.NotificationType;
import com.evdedor.android.models.normal.DBNotification;
import com.evdedor.android.ui.fragments.notifications.DBNotificationsFragment;
import com.evdedor.android.ui.viewholders.DBStoryViewHolder;
import com.evdedor.android.ui.viewholders.DBYouViewHolder;

import java.util.List;

public class DBNotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private Fragment mFragment;

    private List<DBNotification> mNotifications;
    private DBNotificationsFragment.Type mType;
    private View.OnClickListener mClickListener;

    public boolean mAllMessagesShown = false;
    public int mNewFollowersCnt = 0;
    public int mNewTipNotifCnt = 0;

    public DBNotificationAdapter(Fragment fragment, List<DBNotification> notifications, DBNotificationsFragment.Type type, View.OnClickListener clickListener) {
        mContext = fragment.getActivity();
        mFragment = fragment;
        mNotifications = notifications;
        mType = type;
        mClickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        if (mType == DBNotificationsFragment.Type.You) {
            view = inflater.inflate(R.layout.cell_notification_you, parent, false);
            holder = new DBYouViewHolder(mFragment, view, mClickListener);
        } else {
            view = inflater.inflate(R.layout.cell_notification_story, parent, false);
            holder = new DBStoryViewHolder(mFragment, view);
        }

        return holder;
    }

    @Override
    public int getItemCount() {
        return mNotifications.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (mType == DBNotificationsFragment.Type.You) {
            // At most one position is flagged, and none once mAllMessagesShown is true.
            boolean isMoreMsgItem = position == getMoreMsgIndex() && !mAllMessagesShown;
            ((DBYouViewHolder) holder).fillContent(mNotifications.get(position), isMoreMsgItem, mNewFollowersCnt, mNewTipNotifCnt);
        } else {
            ((DBStoryViewHolder) holder).fillContent(mNotifications.get(position));
        }
    }

    private int getMoreMsgIndex()
    {
        // Starts at 2 and moves one slot down for a leading follow notification, and one more when
        // a tip notification is first or second. For example, [Followed, NewTip, ...] gives 4,
        // [NewTip, ...] gives 3, and a list with neither gives 2.
        int index = 2;
        // onBindViewHolder runs only for existing positions, so the list is non-empty when this
        // reads index 0.
        DBNotification notif = mNotifications.get(0);
        if(notif.type == NotificationType.Followed) {
            index++;
        }
        if(notif.type == NotificationType.NewTip || (mNotifications.size() >= 2 && mNotifications.get(1).type == NotificationType.NewTip)) {
            index++;
        }
        return index;
    }
}
