/*
 * Shows a full-screen tip image whose URL is held in the static mImageUrl, which is read when the
 * views are set up. Picasso loads the image with a placeholder. The dismiss button and the back
 * key both close the screen through DBActivityHelper.
 */
package com.evdedor.android.ui.activities.landing;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.defaults.DBResource;
import com.evdedor.android.helpers.utils.DBActivityHelper;
import com.evdedor.android.helpers.utils.StatusBarOverlapHelper;
import com.evdedor.android.ui.activities.base.DBBaseActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DBLandingTipActivity extends DBBaseActivity {
	public static String mImageUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_landing_tip2);

		// For Status Bar Overlapping
		ArrayList<Pair<View, StatusBarOverlapHelper.FixNeeded>> pairs = new ArrayList<>();
		pairs.add(new Pair<View, StatusBarOverlapHelper.FixNeeded>(findViewById(R.id.passedDubysTV), StatusBarOverlapHelper.FixNeeded.PADDING));
		requestFullScreen(pairs);

		// Init Views
		initViews();
	}

	// == For Click Action == //
	public void dismiss(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Back handling is replaced so that closing always goes through the same helper the
		// dismiss button reaches.
		DBActivityHelper.dismissActivity(this);
	}

	// == Private Methods == //
	private void initViews() {
		// Load Image
		ImageView iv = (ImageView) findViewById(R.id.landing_tip_iv);
		// An empty URL skips the load, which leaves the image view as the layout defines it.
		if (!"".equals(mImageUrl)) Picasso.with(this).load(mImageUrl)
				.placeholder(DBResource.dubyPlaceholder)
				.into(iv);
	}
}
