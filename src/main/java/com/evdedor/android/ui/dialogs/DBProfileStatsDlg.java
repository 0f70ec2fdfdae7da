/*
 * Shows a user's stats dialog: a level badge, follower and reach counts, a behaviour phrase chosen
 * from the pass rate, eight weekly date labels and five tappable performance tiles whose tip text
 * can replace their content. Values held on mUser fill in at once. Then DBProfileAPI.loadUserStats
 * returns a list that goes to the over-time view, and its first entry fills the trend rate and the
 * activity value. The activity tile is hidden unless the shown user is the current user, and
 * fillStats checks that visibility, so fillContents must run before the stats are applied. Tips
 * and content swap by alpha, and hideTips restores the content of every tile except one.
 */
package com.evdedor.android.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evdedor.android.R;
import com.evdedor.android.helpers.defaults.DBColor;
import com.evdedor.android.helpers.defaults.DBFont;
import com.evdedor.android.helpers.utils.DBAnimation;
import com.evdedor.android.helpers.utils.DBDate;
import com.evdedor.android.helpers.utils.DBLevel;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.models.normal.DBUserStat;
import com.evdedor.android.ui.views.DBStatsOverTimeView;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBProfileAPI;

import java.util.Date;
import java.util.List;

public class DBProfileStatsDlg extends DBBaseDlg implements View.OnClickListener{

    public DBUser mUser;

    public Context mContext;
    private View mView;

    private DBStatsOverTimeView mOverTimeView;

    private ImageView mInfluenceIv;
    private TextView mInfluenceTv;

    private TextView mActivityTv;
    private TextView mTrendRateTv;
    private TextView mFollowersTv;
    private TextView mReachCntTv;
    private TextView mBehaviorTv;

    private FrameLayout mActivityFL;
    private ProgressBar mProgressBar;


    public static void show(Activity context, DBUser user){
        DBProfileStatsDlg dlg = new DBProfileStatsDlg();
        // The context is taken from the Activity here; fillContents needs it to look up the
        // influence icon.
        dlg.mContext = context;
        dlg.mUser = user;
        dlg.show(context.getFragmentManager(), "ProfileStatsDlg");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.dialog_dbprofile_stats, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mInfluenceIv = (ImageView) mView.findViewById(R.id.influenceIv);
        mInfluenceTv = (TextView) mView.findViewById(R.id.influenceTv);

        mActivityTv = (TextView) mView.findViewById(R.id.statsActivityTv);
        mTrendRateTv = (TextView) mView.findViewById(R.id.statsTrendRateTv);
        mFollowersTv = (TextView) mView.findViewById(R.id.statsFollowersTv);
        mReachCntTv = (TextView) mView.findViewById(R.id.statsReachCntTv);
        mBehaviorTv = (TextView) mView.findViewById(R.id.statsBehaviorTv);

        mProgressBar = (ProgressBar) mView.findViewById(R.id.statsProgressBar);

        mOverTimeView = (DBStatsOverTimeView) mView.findViewById(R.id.overtimeView);

        mBehaviorTv.setTypeface(DBFont.Bold);
        mOverTimeView.setInfluenceView((LinearLayout) mView.findViewById(R.id.statsInfluenceLL));

        // View lookups and the influence view wiring run before this check; a null user dismisses
        // the dialog before any listener is set or any request is made.
        if(mUser == null){
            dismiss();
            return;
        }

        setListeners();
        initOverTimeDates();
        // An index of -1 excepts no tile and makes hideTips use a zero duration, so any tip that
        // is showing is hidden instantly.
        hideTips(-1);
        fillContents();
        loadUserStats();
    }

    private void loadUserStats(){
        DBProfileAPI.loadUserStats(mUser.id, new APICallback<DBUserStat>() {
            @Override
            public void onCompleted(List<DBUserStat> list, String errorStr) {
                // When the progress bar field is unset, the whole result is ignored.
                if(mProgressBar == null)return;

                mProgressBar.animate().alpha(0).setDuration(300);

                if(errorStr.isEmpty()){
                    ViewGroup.LayoutParams params = mOverTimeView.getLayoutParams();
                    params.width = 0;
                    mOverTimeView.setLayoutParams(params);

                    mOverTimeView.showUserStats(list);

                    // An empty list leaves the trend and activity texts blank and invisible.
                    if(list.size() > 0){
                        fillStats(list.get(0));
                    }
                }
                else{
                    Log.d("Stats", "Loading Error = " + errorStr);
                }
            }
        });
    }

    private void setListeners(){
        FrameLayout fl;
        // The five tiles are tagged performanceFL0 to performanceFL4; tile 0 is the activity tile
        // kept in mActivityFL.
        for(int i = 0; i < 5; i++){
            fl = (FrameLayout) mView.findViewWithTag("performanceFL" + i);
            fl.setOnClickListener(this);

            if(i == 0) mActivityFL = fl;
        }
    }

    private void initOverTimeDates(){
        TextView dateTv;
        Date curDate = new Date();
        Date tempDate;
        for(int i = 0; i < 8; i++){
            dateTv = (TextView) mView.findViewWithTag("OverTimeDate" + i);

            // one label per week, ending at today
            int diff = (i - 7) * 7;
            // diff runs from -49 at i = 0 up to 0 at i = 7, in steps of 7, and is passed as the
            // offset from the current date.
            tempDate = DBDate.getDateFrom(curDate, diff);
            dateTv.setText(DBDate.getDayStrFrom(tempDate) + "\n" +
            DBDate.getMonthStrFrom(tempDate));
        }
    }

    /**
     * For each tile except nExceptIdx whose tip is fully shown, fades the tip out and the content
     * back in. A negative index gives zero duration. An index outside 0 to 4, such as 10 from
     * onClick, excepts no tile and animates over 500 ms.
     */
    private void hideTips(int nExceptIdx){
        TextView tipTv;
        LinearLayout contentLL;

        for(int i = 0; i < 5; i++){
            if(i == nExceptIdx)continue;

            contentLL = (LinearLayout) mView.findViewWithTag("contentLL" + i);
            tipTv = (TextView) mView.findViewWithTag("tipTv" + i);

            if(tipTv.getAlpha() == 1){
                long duration = nExceptIdx < 0 ? 0 : 500;
                tipTv.animate().alpha(0).setDuration(duration);
                contentLL.setAlpha(0.01f);
                contentLL.animate().alpha(1).setDuration(duration);
            }
        }
    }

    private void fillContents(){
        // The level computed from influence picks both the icon and the text colour.
        int nLevel = DBLevel.calcLevel(mUser.influence);
        mInfluenceIv.setImageResource(DBLevel.getInfluenceResId(mContext, nLevel));
        mInfluenceTv.setText(String.valueOf(mUser.influence));
        mInfluenceTv.setTextColor(DBLevel.getColor(nLevel));

        mActivityTv.setText("");
        mActivityTv.setAlpha(0.0f);

        mTrendRateTv.setText("");
        mTrendRateTv.setAlpha(0.0f);

        mFollowersTv.setText(DBUtils.getCommaSeparateString(mUser.followersCnt));

        mReachCntTv.setText(DBUtils.getCommaSeparateString(mUser.totalReach));

        double fPassRate = mUser.userPassRate;
        String behaviorStr = "Newbie";
        if(fPassRate >= 0.8)
            behaviorStr = "Everyone loves me";
        else if(fPassRate >= 0.75)
            behaviorStr = "I'm a lover";
        else if(fPassRate >= 0.7)
            behaviorStr = "I'm pretty nice";
        else if(fPassRate >= 0.6)
            behaviorStr = "I pass sometimes";
        else if(fPassRate >= 0.5)
            behaviorStr = "I'm a glass case of emotion";
        else if(fPassRate >= 0.3)
            behaviorStr = "I put out";
        mBehaviorTv.setText(behaviorStr);

        // Only the current user's own profile keeps the activity tile.
        if(!mUser.id.equals(DBUser.getCurUser().id)){
            mActivityFL.setVisibility(View.GONE);
        }
    }

    private void fillStats(DBUserStat stat){
        // trendRate is scaled by 100 / 4 and rounded, e.g. 3.6 gives "90%", which reaches the gold
        // threshold.
        int nTrendRate = (int) Math.round(stat.trendRate * 100.0 / 4);
        String trendRateStr = nTrendRate + "%";
        mTrendRateTv.setText(trendRateStr);
        if(nTrendRate >= 90)
            mTrendRateTv.setTextColor(DBColor.Gold);
        DBAnimation.doAlpha(mTrendRateTv, 500, 1, 0);

        // Skipped when fillContents hid the tile for another user's profile.
        if(mActivityFL.getVisibility() == View.VISIBLE) {
            // Ten points per active day: 0 days shows "10%", 7 shows "70%", and 10 or more shows
            // "100%" in gold.
            int nActivityRate = stat.daysActive * 10;
            String activeRateStr = "100%";
            if (nActivityRate <= 0) {
                activeRateStr = "10%";
            } else if (nActivityRate <= 100) {
                activeRateStr = nActivityRate + "%";
            }
            mActivityTv.setText(activeRateStr);
            if (nActivityRate >= 100) {
                mActivityTv.setTextColor(DBColor.Gold);
            }
            DBAnimation.doAlpha(mActivityTv, 500, 1, 0);
        }
    }

    @Override
    public void onClick(View v) {
        String tag = (String) v.getTag();
        if(tag.contains("performanceFL")){
            // "performanceFL" is 13 characters long, so "performanceFL3" gives index 3.
            int idx = Integer.valueOf(tag.substring(13));
            LinearLayout contentLL = (LinearLayout) mView.findViewWithTag("contentLL" + idx);
            TextView tipTv = (TextView) mView.findViewWithTag("tipTv" + idx);
            // A hidden tip closes the other tips, fades in and fades its content out; a tap on a
            // shown tip calls hideTips(10), which matches no tile and so closes every tip with
            // animation.
            if(tipTv.getAlpha() == 0){
                hideTips(idx);
                tipTv.setAlpha(0.01f);
                tipTv.animate().alpha(1).setDuration(500);
                contentLL.animate().alpha(0).setDuration(500);
            }
            else{
                hideTips(10);
            }
        }
    }
}
