/*
 * First screen of the LM tutorial. OK pushes the second screen and finishes this one, while close
 * and skip dismiss the tutorial and set the user's biz-menu flag. Back dismisses without setting
 * it.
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

public class DBBizLMTutorial1Activity extends DBBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dbbiz_lm_tutorial1);

        ArrayList<Pair<View, StatusBarOverlapHelper.FixNeeded>> fixedViews = new ArrayList<>();
        // The margin keeps the close icon clear of the status bar drawn over the layout.
        fixedViews.add(new Pair<>(findViewById(R.id.closeIv), StatusBarOverlapHelper.FixNeeded.MARGIN));
        requestFullScreen(fixedViews);
    }

    @Override
    public void onBackPressed() {
        markSeen(false);
    }

    public void onOKBtn_Pressed(View v) {
        DBActivityHelper.pushActivity(this, DBBizLMTutorial2Activity.class);
        // Finishing here keeps this screen out of the back stack behind the second one.
        finish();
    }

    public void onCloseIv_Pressed(View v) {
        markSeen(true);
    }

    public void onSkipTv_Pressed(View v) {
        markSeen(true);
    }

    /**
     * Takes a boxed Boolean that is unboxed in the if; every call here passes a literal, so it is
     * never null.
     */
    private void markSeen(Boolean userInitiated) {
        if(userInitiated) {
            DBUser.getCurUser().setBizMenuFlag(true);
        }
        DBActivityHelper.dismissActivity(this);
    }
}
