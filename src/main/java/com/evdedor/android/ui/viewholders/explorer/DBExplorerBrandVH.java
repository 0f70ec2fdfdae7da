/*
 * Extends the base explorer cell with a brand logo. It hides the whole cell when the entry is
 * null, even where the base class would have shown a plus cell.
 */
package com.evdedor.android.ui.viewholders.explorer;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.models.normal.DBLiveStats;
import com.squareup.picasso.Picasso;

/**
 * Explorer Cell ViewHolder - Brand
 */
public class DBExplorerBrandVH extends DBExplorerBaseVH {

    private View mView;
    private ImageView mLiveLogoIv;
    /**
     * Logo size starts in dp (80 by 30) and is converted to pixels in place by the constructor.
     * Each holder owns its own array.
     */
    private int[] mLogoSize = {80, 30};

    public DBExplorerBrandVH(Context context, View cellView) {
        super(context, cellView);
        mView = cellView;
        mLiveLogoIv = cellView.findViewById(R.id.cell_explorer_livelogo_iv);

        // Size
        for (int i=0; i<mLogoSize.length; i++)
            mLogoSize[i] = DBUtils.getPxFromDp(mContext, mLogoSize[i]);
    }

    @Override
    public void setStats(DBLiveStats stats, int[] size) {
        super.setStats(stats, size);

        // This runs after super.setStats, so for a null entry it overrides whatever the base class
        // made visible.
        if (stats == null) {
            mView.setVisibility(View.GONE);
            return;
        }

        mView.setVisibility(View.VISIBLE);

        // - get image url and set default inage
        if (stats.liveLogoUrl.isEmpty()) {
            // Without a logo URL, the pending logo load is cancelled and the drawable cleared, so
            // a recycled holder shows no earlier logo.
            mLiveLogoIv.setVisibility(View.GONE);
            Picasso.with(mContext).cancelRequest(mLiveLogoIv);
            mLiveLogoIv.setImageDrawable(null);
        }
        else {
            mLiveLogoIv.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(stats.liveLogoUrl).tag("ExplorerCellImage")
                    .resize(mLogoSize[0], mLogoSize[1]).centerCrop().noFade().into(mLiveLogoIv);
        }
    }
}
