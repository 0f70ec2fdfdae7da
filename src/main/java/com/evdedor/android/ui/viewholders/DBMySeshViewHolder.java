/*
 * Shows one user's avatar as a circular 40dp image in a horizontal cell. Any pending load on the
 * view is cancelled first. An empty avatar URL gets the small default user picture; otherwise
 * Picasso loads the URL with no fade.
 */
package com.evdedor.android.ui.viewholders;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.defaults.DBResource;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.models.normal.DBUser;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class DBMySeshViewHolder extends RecyclerView.ViewHolder {
    private Context mContext;
    private String mPicassoTag;

    private CircleImageView mImgView;
    private int mImgLen;

    public DBMySeshViewHolder(Context context, View itemView, String picassoTag) {
        super(itemView);

        mContext = context;
        mImgView = (CircleImageView) itemView.findViewById(R.id.mysesh_cell_iv);
        mPicassoTag = picassoTag;
        // The 40dp size is converted to pixels once here and reused for every resize in
        // fillContents.
        mImgLen = DBUtils.getPxFromDp(mContext, 40);
    }

    public void fillContents(DBUser user) {
        // Clears a request left over from the user this recycled view showed before.
        Picasso.with(mContext).cancelRequest(mImgView);
        if (user.avatarUrl.isEmpty()) {
            mImgView.setImageResource(DBResource.userPicSmall);
        } else {
            Picasso.with(mContext).load (user.avatarUrl)
                    .tag(mPicassoTag)
                    .resize(mImgLen, mImgLen)
                    .centerCrop()
                    .placeholder(DBResource.userPicSmall)
                    .noFade()
                    .into(mImgView);
        }
    }
}
