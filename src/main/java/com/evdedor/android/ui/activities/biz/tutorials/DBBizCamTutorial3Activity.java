/*
 * Camera tutorial screen shown full screen. Back and OK both dismiss it through DBActivityHelper
 * and leave the biz-cam flag unchanged.
 */
package com.evdedor.android.ui.activities.biz.tutorials;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.evdedor.android.R;
import com.evdedor.android.helpers.utils.DBActivityHelper;
import com.evdedor.android.ui.activities.base.DBBaseActivity;

public class DBBizCamTutorial3Activity extends DBBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dbbiz_cam_tutorial3);
        requestFullScreen(null);
    }

    @Override
    public void onBackPressed() {
        DBActivityHelper.dismissActivity(this);
    }

    /**
     * Same exit as back, so the screen has a single way out.
     */
    public void onOKBtn_Pressed(View v) {
        DBActivityHelper.dismissActivity(this);
    }
}
