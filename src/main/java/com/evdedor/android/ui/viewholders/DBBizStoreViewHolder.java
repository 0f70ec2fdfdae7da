/*
 * Binds one business location row, showing a primary-location icon and the location text, and tags
 * the directions button with the row position so that one click listener shared by all rows can
 * tell which location was chosen.
 */
package com.evdedor.android.ui.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.models.biz.DBBizLoc;

public class DBBizStoreViewHolder extends RecyclerView.ViewHolder {

    private Context mContext;

    private ImageView mPrimaryIv;
    private TextView mStoreTv;
    private Button mDirectionBtn;

    public DBBizStoreViewHolder(Context context, View itemView, View.OnClickListener onClickListener) {
        super(itemView);

        mContext = context;

        mPrimaryIv = (ImageView) itemView.findViewById(R.id.cell_biz_store_primary_iv);
        mStoreTv = (TextView) itemView.findViewById(R.id.cell_biz_store_tv);
        mDirectionBtn = (Button) itemView.findViewById(R.id.cell_biz_store_directions_btn);

        mDirectionBtn.setOnClickListener(onClickListener);
    }


    public void setBizLoc(DBBizLoc bizLoc, int position) {
        // INVISIBLE rather than GONE keeps the icon's space, so the text of primary and
        // non-primary rows lines up.
        mPrimaryIv.setVisibility(bizLoc.primary ? View.VISIBLE : View.INVISIBLE);
        mStoreTv.setText(bizLoc.toString(bizLoc.primary));
        // For example, the row at position 4 is tagged "direction4", and the shared listener reads
        // this tag to recover the position.
        mDirectionBtn.setTag("direction" + position);
    }
}
