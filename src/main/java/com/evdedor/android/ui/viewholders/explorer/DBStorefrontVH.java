/*
 * Binds one business location into a storefront cell: avatar logo, address, company name, location
 * name, distance and action buttons. Clicks on the content area and on the poke, direction and
 * call buttons all go to the owning DBStorefrontsFragment. Each view's tag carries an action
 * prefix plus the row position, so that one listener can tell which action was tapped and on which
 * row. Locations with a linked user show the direction and call buttons and the arrow; locations
 * without one show the poke button instead.
 */
package com.evdedor.android.ui.viewholders.explorer;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.defaults.DBColor;
import com.evdedor.android.helpers.defaults.DBResource;
import com.evdedor.android.helpers.utils.DBImageView;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.models.biz.DBBizLoc;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.fragments.explorer.DBStorefrontsFragment;
import com.squareup.picasso.Picasso;

public class DBStorefrontVH extends RecyclerView.ViewHolder {
    private Context mContext;
    private String mPicassoTag;
    private int mImgLen;

    private LinearLayout mContentLl;
    private ImageView mLogoIv;
    private TextView mLocationTv;
    private TextView mNameTv;
    private TextView mDescTv;
    private TextView mDistTv;
    private TextView mPokeTv;
    private LinearLayout mBizLl;
    private TextView mDirectionTv;
    private TextView mCallTv;
    private ImageView mArrowIv;

    public DBStorefrontVH(DBStorefrontsFragment fragment, View itemView) {
        super(itemView);

        mContext = fragment.getContext();
        // Logo loads are tagged with the fragment's Picasso tag, so they can be handled as a group
        // together with the fragment's other requests.
        mPicassoTag = fragment.picassoTag;

        mContentLl = (LinearLayout) itemView.findViewById(R.id.cell_storefront_content_ll);
        mLogoIv = (ImageView) itemView.findViewById(R.id.cell_storefront_logo_iv);
        mArrowIv = (ImageView) itemView.findViewById(R.id.cell_storefront_arrow_iv);
        mLocationTv = (TextView) itemView.findViewById(R.id.cell_storefront_location_tv);
        mNameTv = (TextView) itemView.findViewById(R.id.cell_storefront_name_tv);
        mDescTv = (TextView) itemView.findViewById(R.id.cell_storefront_desc_tv);
        mDistTv = (TextView) itemView.findViewById(R.id.cell_storefront_dist_tv);
        mPokeTv = (TextView) itemView.findViewById(R.id.cell_storefront_poke_tv);
        mBizLl = (LinearLayout) itemView.findViewById(R.id.cell_storefront_biz_ll);
        mDirectionTv = (TextView) itemView.findViewById(R.id.cell_storefront_direction_tv);
        mCallTv = (TextView) itemView.findViewById(R.id.cell_storefront_call_tv);

        mImgLen = DBUtils.getPxFromDp(mContext, 35);

        mContentLl.setOnClickListener(fragment);
        mPokeTv.setOnClickListener(fragment);
        mDirectionTv.setOnClickListener(fragment);
        mCallTv.setOnClickListener(fragment);
    }

    public void setLocation(DBBizLoc location, int position) {
        // Cancelling first stops a load started for a previously bound location from landing in
        // this recycled cell.
        Picasso.with(mContext).cancelRequest(mLogoIv);

        if (location.user != null && !location.user.avatarUrl.isEmpty()) {
            DBImageView.setImage(mContext, mLogoIv, location.user.avatarUrl, mPicassoTag, mImgLen, mImgLen, DBResource.userPicSmall);
        } else {
            mLogoIv.setImageResource(DBResource.userPicSmall);
        }

        mLocationTv.setText(location.getSimpleAddr());
        mNameTv.setText(location.user == null ? "" : location.user.bizCompany);
        mDescTv.setText(location.name);
        // The distance is shown as given with a " mi" suffix, so a value of 2.5 becomes "2.5 mi".
        mDistTv.setText(location.distance + " mi");
        boolean hasUser = location.user != null;
        mBizLl.setVisibility(hasUser ? View.VISIBLE : View.GONE);
        mPokeTv.setVisibility(hasUser ? View.GONE : View.VISIBLE);
        // INVISIBLE rather than GONE keeps the arrow's space, so the row layout does not shift
        // when the arrow is hidden.
        mArrowIv.setVisibility(hasUser ? View.VISIBLE :  View.INVISIBLE);

        // Tags such as "content3" or "call3" encode both the action and the position for the
        // shared click listener.
        mContentLl.setTag("content" + position);
        mPokeTv.setTag("poke" + position);
        mDirectionTv.setTag("direction" + position);
        mCallTv.setTag("call" + position);

        // The poke button turns red when the current user's id is already in the location's poked
        // list, and grey otherwise.
        boolean pokedAlready = location.pokedUserIds.contains(DBUser.getCurUser().id);
        mPokeTv.setBackgroundColor(pokedAlready ? DBColor.RED : DBColor.MidLTGray);
    }
}
