/*
 * Binds one advertised duby to a row that shows an avatar, a business name, a pass rate, a total
 * reach and a sparkline chart. The constructor configures the chart once as a bare,
 * non-interactive line with its left axis starting at 0. setData then fills the views for each
 * bind and keeps the duby, so a tap can open its detail fragment. The Context must be a
 * DBMainTabActivity, because the click handler casts to it.
 */
package com.evdedor.android.ui.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.defaults.DBColor;
import com.evdedor.android.helpers.defaults.DBResource;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.models.normal.DBDuby;
import com.evdedor.android.ui.activities.DBMainTabActivity;
import com.evdedor.android.ui.fragments.biz.DBBizAdDetailsFragment;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DBBizInsightsViewHolder extends RecyclerView.ViewHolder {

    private Context mContext;

    private ImageView mAvatarIv;
    private TextView mNameTv, mPassRateTv, mTotalReachTv;
    private LineChart mChart;

    private DBDuby mDuby;

    public DBBizInsightsViewHolder(Context context, View itemView) {
        super(itemView);

        mContext = context;

        mAvatarIv = (ImageView) itemView.findViewById(R.id.cell_insights_photoIv);
        mNameTv = (TextView) itemView.findViewById(R.id.cell_insights_nameTv);
        mPassRateTv = (TextView) itemView.findViewById(R.id.cell_insights_passRateTv);
        mTotalReachTv = (TextView) itemView.findViewById(R.id.cell_insights_totalReachTv);
        mChart = (LineChart) itemView.findViewById(R.id.cell_insights_chart);

        mChart.setEnabled(false);
        mChart.setTouchEnabled(false);

        mChart.setDrawGridBackground(false);
        mChart.setDrawBorders(false);
        mChart.setDrawMarkers(false);

        mChart.getLegend().setEnabled(false);
        mChart.getDescription().setEnabled(false);

        mChart.setMinOffset(0);

        mChart.getAxisLeft().setAxisMinimum(0);
        mChart.getAxisLeft().setEnabled(false);
        mChart.getAxisRight().setEnabled(false);

        mChart.getXAxis().setEnabled(false);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DBBizAdDetailsFragment fragment = new DBBizAdDetailsFragment();
                // The duby from the most recent setData is handed over, so the fragment shows
                // whichever item this recycled row is bound to at the moment of the tap.
                fragment.mDuby = mDuby;
                ((DBMainTabActivity) mContext).pushFragment(fragment);
            }
        });
    }

    public void setData(DBDuby duby) {
        this.mDuby = duby;

        if (duby.imageUrl.isEmpty()) {
            Picasso.with(mContext).load(DBResource.userPicSmall).into(mAvatarIv);
        } else {
            Picasso.with(mContext).load(duby.imageUrl).placeholder(DBResource.userPicSmall).into(mAvatarIv);
        }

        mNameTv.setText(duby.getBizName());

        // The pass rate is 100 minus the truncated no-pass percentage. For example, 3 no-passes
        // out of 20 shares gives 100 - 15 = 85.
        int pass_rate = 100 - (int) (duby.noPassCount * 100.0 / (double) duby.shareCount);
        // With a share count of 0 or 1, "n/a" is shown and the computed rate goes unused.
        String passRateString = duby.shareCount <= 1 ? "n/a" : pass_rate + "% pass rate";
        mPassRateTv.setText(passRateString);

        mTotalReachTv.setText(DBUtils.getCommaSeparateString(Integer.valueOf(duby.numUsersSharedTo)));

        // When chartData is null, the chart is cleared.
        if (duby.chartData == null) {
            // Clearing here matters because rows are recycled, and a previous item's chart would
            // otherwise remain visible.
            mChart.clear();
            return;
        }
        List<Entry> entries = new ArrayList<>();
        for (int i = 0; i < duby.chartData.size(); i++) {
            // Each point's x is its index and its y is the value truncated to an int. For example,
            // [3.7, 5] becomes (0,3) and (1,5).
            entries.add(new Entry(i, duby.chartData.get(i).intValue()));
        }

        LineDataSet dataSet = new LineDataSet(entries, null);
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataSet.setLineWidth(1f);
        dataSet.setColor(DBColor.Blue);
        dataSet.setDrawFilled(true);
        dataSet.setFillColor(DBColor.LTBlue);
        dataSet.setDrawCircles(false);
        dataSet.setDrawValues(false);

        mChart.setData(new LineData(dataSet));
    }
}
