/*
 * First screen of the camera tutorial. OK moves to the second screen and finishes this one, while
 * close and skip dismiss the tutorial and set the user's biz-cam flag. Back also dismisses but
 * leaves the flag unset.
 */
package com.evdedor.android.ui.activities.biz.tutorials;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import androidx.annotation.Nullable;

import com.evdedor.android.R;
import com.evdedor.android.helpers.utils.DBActivityHelper;
import com.evdedor.android.helpers.utils.StatusBarOverlapHelper;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.activities.base.DBBaseActivity;

import java.util.ArrayList;

public class DBBizCamTutorial1Activity extends DBBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dbbiz_cam_tutorial1);

        ArrayList<Pair<View, StatusBarOverlapHelper.FixNeeded>> fixedViews = new ArrayList<>();
        // The close icon gets a margin so it sits below the status bar in the full-screen layout.
        fixedViews.add(new Pair<>(findViewById(R.id.closeIv), StatusBarOverlapHelper.FixNeeded.MARGIN));
        requestFullScreen(fixedViews);
    }

    @Override
    public void onBackPressed() {
        markSeen(false);
    }

    public void onOKBtn_Pressed(View v) {
        DBActivityHelper.pushActivity(this, DBBizCamTutorial2Activity.class);
        // Finishing after the push removes this screen from the back stack, so back on the next
        // screen does not return here.
        finish();
    }

    public void onCloseIv_Pressed(View v) {
        markSeen(true);
    }

    public void onSkipTv_Pressed(View v) {
        markSeen(true);
    }

    /**
     * Only user-initiated exits call setBizCamFlag(true) on the current user; the screen is
     * dismissed either way.
     */
    private void markSeen(boolean userInitiated) {
        if(userInitiated) {
            DBUser.getCurUser().setBizCamFlag(true);
        }
        DBActivityHelper.dismissActivity(this);
    }
}
