/*
 * Binds the header row of a business's store list. It holds the expand/collapse toggle text and
 * arrow, a load-more control, the phone number, the website and the opening hours. The four
 * tappable areas report to a single click listener passed in by the caller, which must tell them
 * apart by view id. setPrimaryLoc fills the contact details and builds the hours rows only while
 * no hours rows exist yet, whereas setData refreshes the toggle state on every bind.
 */
package com.evdedor.android.ui.viewholders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.defaults.DBColor;
import com.evdedor.android.helpers.defaults.DBFont;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.models.biz.DBBizLoc;
import com.evdedor.android.models.normal.DBUser;

import java.util.List;

public class DBBizStoresInfoViewHolder extends RecyclerView.ViewHolder {

    private Context mContext;

    private ImageView mArrowIv;
    private TextView mAdditionalTv;
    private LinearLayout mLoadMoreLl;
    private TextView mPhoneTv;
    private TextView mWebsiteTv;
    private LinearLayout mHoursLl;

    public DBBizStoresInfoViewHolder(Context context, View itemView, View.OnClickListener onClickListener) {
        super(itemView);

        mContext = context;

        mArrowIv = (ImageView) itemView.findViewById(R.id.cell_biz_stores_info_additional_arrow_iv);
        mAdditionalTv = (TextView) itemView.findViewById(R.id.cell_biz_stores_info_additional_text_tv);
        mLoadMoreLl = (LinearLayout) itemView.findViewById(R.id.cell_biz_stores_info_load_more_ll);

        mPhoneTv = (TextView) itemView.findViewById(R.id.cell_biz_stores_info_phone_tv);
        mWebsiteTv = (TextView) itemView.findViewById(R.id.cell_biz_stores_info_website_tv);
        mHoursLl = (LinearLayout) itemView.findViewById(R.id.cell_biz_stores_info_hours_ll);

        // All four areas share one listener, so its handler must branch on the clicked view's id.
        itemView.findViewById(R.id.cell_biz_stores_info_additional_ll).setOnClickListener(onClickListener);
        itemView.findViewById(R.id.cell_biz_stores_info_load_more_ll).setOnClickListener(onClickListener);
        itemView.findViewById(R.id.cell_biz_stores_info_phone_fl).setOnClickListener(onClickListener);
        itemView.findViewById(R.id.cell_biz_stores_info_website_fl).setOnClickListener(onClickListener);
    }

    public void setPrimaryLoc(DBBizLoc bizLoc, DBUser bizProfile) {
        // Once hours rows exist, later calls leave phone, website and hours untouched. A location
        // with an empty hours list creates no rows, so a later call fills everything again.
        if (mHoursLl.getChildCount() == 0) {
            mPhoneTv.setText(bizLoc.formattedPhone);
            mWebsiteTv.setText(bizProfile.bizWebsite);

            setHours(bizLoc.ocTimes);
        }
    }

    public void setData(boolean isExpanded, boolean hasStores, int count) {
        mArrowIv.setImageResource(isExpanded ? R.drawable.biz_left_arrow_icon : R.drawable.biz_right_arrow_icon);
        // For example, collapsed with a count of 5, the text reads "View additional 5 locations";
        // expanded, it reads "Hide additional 5 locations".
        String additional = (isExpanded ? "Hide" : "View") + " additional " + count + " locations";
        mAdditionalTv.setText(additional);

        mLoadMoreLl.setVisibility(hasStores ? View.VISIBLE : View.GONE);
    }

    /**
     * Consecutive days that share the same hours string are merged into one row. hours is indexed
     * in parallel with the day names from DBUtils.getWeeks.
     */
    private void setHours(List<String> hours) {
        mHoursLl.removeAllViews();
        if (hours.isEmpty()) return;

        String[] weeks = DBUtils.getWeeks();

        int inital = 0;
        for (int i = 1; i <= weeks.length; i++) {
            // Days are skipped while each one matches the day before. When i reaches the number of
            // day names, the final run is always written. For example, with three day names d0,
            // d1, d2 and hours [A, A, B], the rows are "d0-d1 A" and "d2 B".
            if (i < weeks.length && i < hours.size() && hours.get(i).equals(hours.get(i - 1))) continue;

            // A run of a single day shows just that day's name; a longer run shows "first-last".
            String day = weeks[inital] + (inital == i - 1 ? "" : "-" + weeks[i - 1]);

            FrameLayout frameLayout = new FrameLayout(mContext);
            frameLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int padding = DBUtils.getPxFromDp(mContext, 5);
            frameLayout.setPadding(padding, padding, padding, padding);

            TextView dayTv = new TextView(mContext);
            dayTv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dayTv.setTypeface(DBFont.Light);
            dayTv.setTextColor(DBColor.Gray);
            dayTv.setTextSize(15);
            dayTv.setText(day);
            frameLayout.addView(dayTv);

            TextView hourTv = new TextView(mContext);
            hourTv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            hourTv.setTypeface(DBFont.Light);
            hourTv.setTextColor(DBColor.Gray);
            hourTv.setTextSize(15);
            hourTv.setGravity(GravityCompat.END);
            // The hours shown belong to the first day of the run, which matches every day up to i
            // - 1.
            hourTv.setText(hours.get(inital));
            frameLayout.addView(hourTv);

            mHoursLl.addView(frameLayout);

            // The next run starts at the first day whose hours differed.
            inital = i;
        }
    }
}
