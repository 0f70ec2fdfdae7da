/*
 * Binds one explorer grid cell from a DBLiveStats entry: a Picasso-loaded picture, a circle border
 * coloured by level, an optional caption and an optional video badge. When no stats are given, the
 * cell is hidden if the layout has no plus image. If the layout does have one, the cell becomes a
 * "new" cell built from the current user's avatar and influence. DBExplorerBrandVH extends this
 * class and calls setStats before binding its own logo.
 */
package com.evdedor.android.ui.viewholders.explorer;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.defaults.DBResource;
import com.evdedor.android.helpers.utils.DBLevel;
import com.evdedor.android.models.normal.DBLiveStats;
import com.evdedor.android.models.normal.DBUser;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Explorer Cell ViewHolder - Base
 */
public class DBExplorerBaseVH extends RecyclerView.ViewHolder {

    /**
     * Protected, so DBExplorerBrandVH can start its own logo loads with it.
     */
    protected Context mContext;
    private ImageView mPicIv;
    private TextView mTextTv;
    private ImageView mVideoIconView;
    private ImageView mNewImageView;

    public DBExplorerBaseVH(Context context, View cellView) {
        super(cellView);
        mContext = context;
        mPicIv = cellView.findViewById(R.id.cell_explorer_pic_iv);
        // The caption, video badge and plus image may be absent from a given cell layout, so
        // setStats null-checks each one before use.
        mTextTv = cellView.findViewById(R.id.cell_explorer_text_tv);
        mVideoIconView = cellView.findViewById(R.id.videoIconView);
        mNewImageView = cellView.findViewById(R.id.plusImageView);
    }

    /**
     * size holds the target width and height in pixels. A width of 0 skips resizing, so the second
     * entry is read only when the first is non-zero.
     */
    public void setStats(DBLiveStats stats, int[] size) {
        // With no stats and no plus image there is nothing to show, so the picture and badge are
        // hidden and no load starts.
        if (stats == null && mNewImageView == null) {
            mPicIv.setVisibility(View.GONE);
            if (mVideoIconView != null) mVideoIconView.setVisibility(View.GONE);
            return;
        }

        if (mNewImageView != null) mNewImageView.setVisibility(stats == null ? View.VISIBLE : View.GONE);

        mPicIv.setVisibility(View.VISIBLE);

        // - get image url and set default inage
        Picasso.with(mContext).cancelRequest(mPicIv);
        // The pending request on this view was just cancelled, so a load from an earlier bind of
        // this recycled holder can't land afterwards. Null stats fall back to the current user's
        // avatar.
        String imageUrl = (stats != null) ? stats.picUrl : DBUser.getCurUser().avatarUrl;
        if (!imageUrl.isEmpty()) {
            RequestCreator rc = Picasso.with(mContext).load(imageUrl).tag("ExplorerCellImage");
            // Example: size {0, 0} loads the image at its own size, while {200, 200} resizes and
            // centre-crops it to a 200 px square.
            if (size[0] != 0)
                rc.resize(size[0], size[1]).centerCrop();
            rc.placeholder(DBResource.dubyPlaceholder).noFade().into(mPicIv);
        }
        else
            mPicIv.setImageResource(DBResource.dubyPlaceholder);

        // set circle border color
        if (mPicIv instanceof CircleImageView) {
            // The border colour comes from the level computed from the stats score, or from the
            // current user's influence for the plus cell.
            int influence = (stats != null) ? stats.score : DBUser.getCurUser().influence;
            int level = DBLevel.calcLevel(influence);
            ((CircleImageView)mPicIv).setBorderColor(DBLevel.getColor(level));
        }

        // Null stats show the localized snew string as the caption.
        if (mTextTv != null)
            mTextTv.setText((stats != null) ? stats.text : mContext.getText(R.string.snew));

        if (mVideoIconView != null) {
            mVideoIconView.setVisibility((stats != null && stats.isVideo) ? View.VISIBLE : View.GONE);
        }
    }
}
