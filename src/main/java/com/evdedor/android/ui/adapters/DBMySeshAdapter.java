/*
 * Lists users inside a dialog, one cell_mysesh row each. Tapping a row dismisses the dialog and
 * opens that user's profile.
 */
package com.evdedor.android.ui.adapters;

import android.app.DialogFragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.utils.DBFragmentHelper;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.viewholders.DBMySeshViewHolder;

import java.util.List;

public class DBMySeshAdapter extends RecyclerView.Adapter<DBMySeshViewHolder> {

    private Context mContext;
    private DialogFragment mDlg;
    private List<DBUser> mUsers;
    /**
     * Passed unchanged to each holder.
     */
    private String mPicassoTag;

    public DBMySeshAdapter(Context context, DialogFragment dlg, List<DBUser> users, String picassoTag) {
        mContext = context;
        mDlg = dlg;
        mUsers = users;
        mPicassoTag = picassoTag;
    }

    @Override
    public DBMySeshViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.cell_mysesh, parent, false);
        DBMySeshViewHolder holder = new DBMySeshViewHolder(mContext, itemView, mPicassoTag);
        return holder;
    }

    @Override
    public void onBindViewHolder(DBMySeshViewHolder holder, int position) {
        holder.fillContents(mUsers.get(position));
        // The position is stored as a string tag and parsed back on click, so a tap uses the
        // position from this view's latest bind.
        holder.itemView.setTag("" + position);
        // A new listener is set on each bind, replacing the previous one on this view.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDlg.dismiss();
                int position = Integer.valueOf((String) v.getTag());
                DBFragmentHelper.pushProfile(mContext, mUsers.get(position).id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }
}
