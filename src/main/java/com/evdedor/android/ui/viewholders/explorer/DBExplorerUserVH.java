/*
 * Binds a user entry of the explorer list: after the base holder's shared binding, it shows the
 * user's score with comma separators produced by DBUtils.
 */
package com.evdedor.android.ui.viewholders.explorer;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.models.normal.DBLiveStats;

public class DBExplorerUserVH extends DBExplorerBaseVH {
    private TextView mScoreTv;

    public DBExplorerUserVH(Context context, View v) {
        super(context, v);

        mScoreTv = v.findViewById(R.id.cell_explorer_score_tv);
    }

    @Override
    public void setStats(DBLiveStats stat, int[] imageSize) {
        super.setStats(stat, imageSize);

        mScoreTv.setText(DBUtils.getCommaSeparateString(Integer.valueOf(stat.score)));
    }
}
