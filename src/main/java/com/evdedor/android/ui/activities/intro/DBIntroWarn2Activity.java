/*
 * Second warning screen. Its agree handler opens DBIntroActivity and finishes this one.
 */
package com.evdedor.android.ui.activities.intro;

import android.os.Bundle;
import android.view.View;

import com.evdedor.android.R;
import com.evdedor.android.helpers.utils.DBActivityHelper;
import com.evdedor.android.ui.activities.base.DBBaseActivity;

public class DBIntroWarn2Activity extends DBBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dbintro_warn2);

		requestFullScreen(null);
		
	}
	
	
	public void onAgreeBtn_Clicked(View view) {
		DBActivityHelper.startActivity(this, DBIntroActivity.class);
		finish();
	}
	
}
