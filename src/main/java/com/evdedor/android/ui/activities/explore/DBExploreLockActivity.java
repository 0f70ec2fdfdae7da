/*
 * Shows the explore lock screen in full screen. The dismiss handler and the back key both go
 * through onBackPressed to DBActivityHelper.dismissActivity, so there is one way out.
 */
package com.evdedor.android.ui.activities.explore;

import android.os.Bundle;
import android.view.View;

import com.evdedor.android.R;
import com.evdedor.android.helpers.utils.DBActivityHelper;
import com.evdedor.android.ui.activities.base.DBBaseActivity;

public class DBExploreLockActivity extends DBBaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_explore_lock);
		
		requestFullScreen(null);
	}
	
	/**
	 * This takes a View so it can serve as a click handler, and it delegates to onBackPressed so
	 * both exits behave alike.
	 */
	public void dismiss(View view) {
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		DBActivityHelper.dismissActivity(this);
	}
}
