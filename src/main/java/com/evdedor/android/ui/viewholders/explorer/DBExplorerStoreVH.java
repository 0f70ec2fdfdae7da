/*
 * Binds a store entry of the explorer list into a cell. On top of the shared binding done by the
 * base holder, it shows or hides a square logo loaded with Picasso and fills the location and
 * description text.
 */
package com.evdedor.android.ui.viewholders.explorer;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.models.normal.DBLiveStats;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class DBExplorerStoreVH extends DBExplorerBaseVH {
    private FrameLayout mLogoFl;
    private ImageView mLogoIv;
    private TextView mLocTv;
    private TextView mDescTv;
    private int mLogoSize;

    public DBExplorerStoreVH(Context context, View v) {
        super(context, v);

        mLogoFl = v.findViewById(R.id.cell_explorer_logo_fl);
        mLogoIv = v.findViewById(R.id.cell_explorer_logo_iv);
        mLocTv = v.findViewById(R.id.cell_explorer_location_tv);
        mDescTv = v.findViewById(R.id.cell_explorer_description_tv);
        // The logo edge is 35 dp converted to pixels, so the Picasso resize below decodes the
        // image at the size it is drawn on screen.
        mLogoSize = DBUtils.getPxFromDp(context, 35);
    }

    @Override
    public void setStats(DBLiveStats stat, int[] imageSize) {
        super.setStats(stat, imageSize);

        // With no logo, the pending Picasso load is cancelled and the image is cleared, so a
        // recycled cell cannot show a logo from the item it held before.
        if (stat.logoUrl.isEmpty()) {
            mLogoFl.setVisibility(View.GONE);
            Picasso.with(mContext).cancelRequest(mLogoIv);
            mLogoIv.setImageDrawable(null);
        } else {
            mLogoFl.setVisibility(View.VISIBLE);
            RequestCreator creator = Picasso.with(mContext).load(stat.logoUrl).tag("ExplorerCellImage");
            creator.resize(mLogoSize, mLogoSize).centerCrop().noFade().into(mLogoIv);
        }

        mLocTv.setText(stat.location);
        mDescTv.setText(stat.desc);
    }
}
