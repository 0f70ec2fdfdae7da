/*
 * Second camera tutorial screen, with no views that need status-bar fixes. Back and OK both
 * dismiss it without touching the biz-cam flag, so the flow pushed from the first screen stops
 * here.
 */
package com.evdedor.android.ui.activities.biz.tutorials;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.evdedor.android.R;
import com.evdedor.android.helpers.utils.DBActivityHelper;
import com.evdedor.android.ui.activities.base.DBBaseActivity;

public class DBBizCamTutorial2Activity extends DBBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dbbiz_cam_tutorial2);
        // Passing null applies the full-screen layout without adjusting any view.
        requestFullScreen(null);
    }

    @Override
    public void onBackPressed() {
        DBActivityHelper.dismissActivity(this);
    }

    public void onOKBtn_Pressed(View v) {
        DBActivityHelper.dismissActivity(this);
    }
}
