/*
 * Shows one count badge per notification kind inside an inflated layout, and hides any badge whose
 * count is zero. config reads four counts from DBDataKeeper: comments, follows plus follow-backs,
 * messages, and share counts. Each count maps by position to views tagged badge0–badge3 and
 * badgeTxt0–badgeTxt3.
 */
package com.evdedor.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdedor.android.R;
import com.evdedor.android.enums.NotificationType;
import com.evdedor.android.helpers.extensions.DBDataKeeper;

public class DBTabBadgeView extends LinearLayout {

    private View mView;

    public DBTabBadgeView(Context context) {
        super(context);
        init(context);
    }

    public DBTabBadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public DBTabBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {

        // Inflating with this view as parent attaches the layout, so the tag lookups in config
        // search inside it.
        mView = LayoutInflater.from(context).inflate(R.layout.view_tab_badge_view, this, true);
    }

    /**
     * Returns how many badges ended up visible, so the caller can size or place the bar.
     */
    public int config() {

        int commentCount = DBDataKeeper.getNotificationCount(NotificationType.Comment);
        int followCount = DBDataKeeper.getNotificationCount(NotificationType.Followed) + DBDataKeeper.getNotificationCount(NotificationType.FollowedBack);
        int messageCount = DBDataKeeper.getNotificationCount(NotificationType.Message);
        int likeCount = DBDataKeeper.getNotificationCount(NotificationType.ShareCount);
        int[] counts = {
                commentCount,
                followCount,
                messageCount,
                likeCount
        };
        int displayedCount = 0;

        for(int i =0; i< counts.length; i++) {
            LinearLayout badge = (LinearLayout) mView.findViewWithTag("badge" + i);

            // A count of zero or less hides the badge entirely (GONE), leaving no empty gap.
            if (counts[i] > 0) {
                badge.setVisibility(View.VISIBLE);
                final TextView badgeTxtTv = (TextView) mView.findViewWithTag("badgeTxt" + i);
                badgeTxtTv.setText(String.valueOf(counts[i]));

                displayedCount++;
            } else {
                badge.setVisibility(GONE);
            }
        }

        return displayedCount;
    }
}
