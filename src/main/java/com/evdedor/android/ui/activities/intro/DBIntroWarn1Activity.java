/*
 * First warning screen. Its yes handler, taking a View as layout click handlers do, opens
 * DBIntroWarn2Activity and finishes this one so back does not return here.
 */
package com.evdedor.android.ui.activities.intro;

import android.os.Bundle;
import android.view.View;

import com.evdedor.android.R;
import com.evdedor.android.helpers.utils.DBActivityHelper;
import com.evdedor.android.ui.activities.base.DBBaseActivity;

public class DBIntroWarn1Activity extends DBBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dbintro_warn1);
		
		requestFullScreen(null);
	}
	
	
	public void onYesBtn_Clicked(View view) {
		DBActivityHelper.startActivity(this, DBIntroWarn2Activity.class);
		finish();
	}
	
}
