/*
 * LM tutorial screen on which back and OK both set the current user's biz-menu flag and then
 * dismiss the screen.
 */
package com.evdedor.android.ui.activities.biz.tutorials;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.evdedor.android.R;
import com.evdedor.android.helpers.utils.DBActivityHelper;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.activities.base.DBBaseActivity;

public class DBBizLMTutorial4Activity  extends DBBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dbbiz_lm_tutorial4);
        requestFullScreen(null);
    }

    @Override
    public void onBackPressed() {
        // Back is treated as user-initiated here, so leaving this screen by either way sets the
        // flag.
        markSeen(true);
    }

    public void onOKBtn_Pressed(View v) {
        markSeen(true);
    }

    /**
     * Only ever called with true in this class, so setBizMenuFlag(true) runs before every
     * dismissal.
     */
    private void markSeen(boolean userInitiated) {
        if(userInitiated) {
            DBUser.getCurUser().setBizMenuFlag(true);
        }
        DBActivityHelper.dismissActivity(this);
    }
}
