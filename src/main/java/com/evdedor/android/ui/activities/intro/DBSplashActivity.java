/*
 * Launch screen that fades its logo in, then decides where the app goes. It exits at once if its
 * task already holds other activities. Otherwise, when the one-second fade ends, it loads config
 * and compares the installed version with DBConfig.version, opening the update screen when the
 * installed one is lower. If not, it reloads a cached Parse user and opens main, or opens the
 * intro flow or the warning screens. Each onStart also starts a Branch session with the current
 * intent's data.
 */
package com.evdedor.android.ui.activities.intro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.defaults.DBConfig;
import com.evdedor.android.helpers.extensions.DBDataKeeper;
import com.evdedor.android.helpers.utils.DBActivityHelper;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.helpers.utils.StatusBarOverlapHelper;
import com.evdedor.android.ui.activities.base.DBBaseActivity;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBIntroAPI;
import com.parse.ParseUser;

import java.util.List;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

public class DBSplashActivity extends DBBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dbsplash);
		
		StatusBarOverlapHelper.updateStatusBarHeight(findViewById(R.id.activity_dbsplash));
		
		// If the first task reported holds more than one activity, the splash closes without
		// animating or routing.
		if (!isFirstRunning()) {
			finish();
			return;
		}
		
		ObjectAnimator animator = ObjectAnimator.ofFloat((ImageView)findViewById(R.id.splash_logo), View.ALPHA, 0.0f, 1.0f);
		animator.setDuration(1000);
		// Loading begins only after the fade ends, so each run shows the full one-second animation
		// first.
		animator.addListener( new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				loadConfig();
			}
		});
		
		animator.start();
	}

	@Override
    public void onStart() {
        super.onStart();
        Branch.getInstance().initSession(new Branch.BranchUniversalReferralInitListener() {
            @Override
            public void onInitFinished(BranchUniversalObject branchUniversalObject, LinkProperties linkProperties, BranchError error) {
                if (error == null)
                    Log.i("Splash", "Branch onInitFinished NoError");
                else  
                    Log.i("Splash", "Branch onInitFinished \n" + error.getMessage());
            }
        }, getIntent().getData(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Without this, getIntent in onStart would keep returning the intent that launched the
        // activity, not the newest one.
        this.setIntent(intent);
    }
	
	private boolean isFirstRunning() {
		try {
			ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(10);
			// The check reads only the first task returned. On any exception it returns true, so
			// routing goes ahead.
			return taskInfo.get(0).numActivities == 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return true;
	}
	
	private void loadConfig() {
		DBIntroAPI.loadConfig(new APICallback() {
			@Override
			public void onCompleted(String error) {
				if (handleError(error))
					checkUpdate();
			}
		});
	}
	
	private void checkUpdate() {
		String curVersion = DBUtils.getCurVersion(DBSplashActivity.this);
		
		// A negative result means the installed version is lower than the configured one.
		if (DBUtils.compareVersionNames(curVersion, DBConfig.version) < 0) {
			DBActivityHelper.startActivity(this, DBUpdateActivity.class);
			finish();
			
			return;
		}
		
		ParseUser curParseUser = ParseUser.getCurrentUser();
		// A cached Parse user goes on to load its data, and main opens only if that load succeeds.
		if (curParseUser != null) {
			loadCurUser();
		} else {
			// Users who have already seen the warnings go straight to the intro; the others start
			// at the first warning.
			if (DBDataKeeper.getSeenWarnings())
				DBActivityHelper.startActivity(this, DBIntroActivity.class);
			else
				DBActivityHelper.startActivity(this, DBIntroWarn1Activity.class);

			finish();
		}
	}
	
	private void loadCurUser() {
		DBIntroAPI.loadCurUser(new APICallback() {
			@Override
			public void onCompleted(String error) {
				// On failure main is not opened and the splash stays open.
				if (handleError(error))
					DBActivityHelper.presentMain(DBSplashActivity.this);
			}
		});
	}
	
}
