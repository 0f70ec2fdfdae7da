/*
 * Base activity that ties Picasso image requests grouped under one tag to the activity lifecycle.
 * It also turns server error strings into alerts and switches the window to a portrait,
 * edge-to-edge layout. Subclasses set picassoTag to opt in to the pause, resume and cancel
 * handling; leaving it empty skips all three calls. handleError reports whether a response
 * succeeded and records in isInvalidSession whether the last error was the session one, so callers
 * can read that flag after the call.
 */
package com.evdedor.android.ui.activities.base;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.evdedor.android.R;
import com.evdedor.android.helpers.utils.DBActivityHelper;
import com.evdedor.android.helpers.utils.DBAlert;
import com.evdedor.android.helpers.utils.StatusBarOverlapHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DBBaseActivity extends AppCompatActivity {

    /**
     * Empty by default, which turns off the tag handling in onResume, onPause and onDestroy.
     */
    public String picassoTag = "";
    /**
     * Reset at the start of every handleError call, so it describes only the most recent error.
     */
    public boolean isInvalidSession = false;

    @Override
    protected void onResume() {
        super.onResume();
        if(!picassoTag.isEmpty()) {
            Picasso.with(this).resumeTag(picassoTag);
        }
    }

    @Override
    protected void onPause() {
        if(!picassoTag.isEmpty()) {
            Picasso.with(this).pauseTag(picassoTag);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if(!picassoTag.isEmpty()) {
            // Cancelling before super.onDestroy stops queued loads for this tag from delivering
            // into views of an activity that is going away.
            Picasso.with(this).cancelTag(picassoTag);
        }
        super.onDestroy();
    }

    public boolean handleError(String errorMsg) {
        return handleError(errorMsg, true);
    }

    /**
     * Returns true only for an empty message, which means no error; any other message returns
     * false. The exact text "invalid session" always shows an alert whose OK button logs the user
     * out, even when isAlertOn is false. Other messages show an alert only when isAlertOn is true.
     */
    public boolean handleError(String errorMsg, boolean isAlertOn) {
        isInvalidSession = false;
        if(!errorMsg.isEmpty()) {
            Log.d("HandleError", errorMsg);
            // Invalid Session //
            if(errorMsg.equals("invalid session")) {
                isInvalidSession = true;
                DBAlert.show(this, getResources().getString(R.string.invalid_session), "OK", null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        DBActivityHelper.doLogOut(DBBaseActivity.this);
                    }
                }, null);
            } else if(isAlertOn) {
                // Normal Error //
                DBAlert.show(this, errorMsg);
            }
            return false;
        }
        return true;
    }

    /**
     * Each pair names a view and the kind of adjustment StatusBarOverlapHelper applies, padding or
     * margin, so the view is not drawn under the transparent status bar. Null skips the
     * adjustments. Any exception is printed and swallowed, leaving the window as far as setup got.
     */
    public void requestFullScreen(List<Pair<View, StatusBarOverlapHelper.FixNeeded>> fixedViews) {
        try {
            DBActivityHelper.setStatusBarTransparent(this);
            View decorView = getWindow().getDecorView();
            int uiOptions;
            // LAYOUT_FULLSCREEN lets content extend behind the status bar without hiding it, which
            // is why the listed views need fixing.
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if(fixedViews != null) {
                for (Pair<View, StatusBarOverlapHelper.FixNeeded> fixPair : fixedViews) {
                    new StatusBarOverlapHelper(fixPair.first).fix(fixPair.second);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
