package com.evdedor.android.ui.activities.intro;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.defaults.DBConfig;
import com.evdedor.android.helpers.utils.DBActivityHelper;
import com.evdedor.android.ui.activities.base.DBBaseActivity;

public class DBUpdateActivity extends DBBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dbupdate);

		// For Status Bar Overlapping
		requestFullScreen(null);

		// Message Display
		TextView tv = (TextView) findViewById(R.id.update_textTv);
		// An empty maintenance message falls back to a generic prompt that names the current
		// version.
		String msg = DBConfig.maintenanceMsg;
		if (msg.isEmpty())
			msg = "A new version (" + DBConfig.version + ") of Duby is now available. Please update to continue.";
		tv.setText(msg);
	}

	// == For Click Action == //
	public void onUpdateBtn_Clicked(View view) {
		// If a maintenance URL is specified, let's redirect to the website,
		// otherwise let's open Google PlayStore for duby.
		if (DBConfig.maintenanceUrl.isEmpty()) {
			// With no maintenance URL, the update goes through the Play Store.
			DBActivityHelper.openPlayStore(this);
		} else {
			DBActivityHelper.openURL(this, DBConfig.maintenanceUrl);
		}
		// Finish in both cases so that returning from the store or browser does not land back on
		// this screen.
		finish();
	}
}
