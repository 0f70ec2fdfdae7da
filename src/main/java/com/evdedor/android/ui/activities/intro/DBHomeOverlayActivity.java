/*
 * Overlay that shows seven avatars taken from DBDataKeeper.topUsers, with two choices. Get started
 * opens DBFindPeopleActivity and closes the overlay. No thanks empties DBDataKeeper.topUsers and
 * dismisses the overlay.
 */
package com.evdedor.android.ui.activities.intro;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evdedor.android.R;
import com.evdedor.android.helpers.defaults.DBResource;
import com.evdedor.android.helpers.extensions.DBDataKeeper;
import com.evdedor.android.helpers.utils.DBActivityHelper;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.ui.activities.base.DBBaseActivity;
import com.squareup.picasso.Picasso;

public class DBHomeOverlayActivity extends DBBaseActivity {

	LinearLayout mUsersLL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dbhome_overlay);
		
		requestFullScreen(null);
		picassoTag = "HomeOverlayImg";
		
		initViews();
		setListeners();
		
		fillContents();
	}

    @Override
    public void onBackPressed() {
        DBActivityHelper.dismissActivity(this);
    }

	
	
	/**
	 * One listener serves both buttons and dispatches on the view id.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.homeoverlay_getstartedTv:
				onGetStartedBtn_Pressed();
				break;
			case R.id.homeoverlay_nothanksTv:
				onNoThanksBtn_Pressed();
				break;
			default:
				break;
			}
		}
	};
	
	
	private void initViews() {
		mUsersLL = (LinearLayout)findViewById(R.id.homeoverlay_usersLL);
	}
	
	private void fillContents() {
		int dp60 = DBUtils.getPxFromDp(this, 60);
		// Reads indices 0 to 6, so topUsers must hold at least seven entries. Each entry's image
		// goes to the view tagged "User" plus its index inside mUsersLL.
		for (int i = 0; i < 7; i++) {
			String avatarUrl = DBDataKeeper.topUsers.get(i).avatarUrl;
			ImageView iv = (ImageView)mUsersLL.findViewWithTag("User" + i);
			// avatarUrl must not be null. An empty URL skips the network load and shows the small
			// default picture.
			if (!avatarUrl.isEmpty()) {
				// Loads carry picassoTag and are resized to a 60dp square with a center crop; the
				// default picture shows until the image arrives.
				Picasso.with(this)
				.load(avatarUrl)
				.tag(picassoTag)
				.resize(dp60, dp60)
				.centerCrop()
				.placeholder(DBResource.userPicSmall)
				.into(iv);
			} else {
				iv.setImageResource(DBResource.userPicSmall);
			}
		}
	}
	
	private void setListeners() {
		findViewById(R.id.homeoverlay_getstartedTv).setOnClickListener(mClickListener);
		findViewById(R.id.homeoverlay_nothanksTv).setOnClickListener(mClickListener);
	}
	
	
	private void onGetStartedBtn_Pressed() {
		DBActivityHelper.presentActivity(this, DBFindPeopleActivity.class);
		// Finishing after the start keeps the overlay from showing again when the user comes back.
		this.finish();
	}
	
	private void onNoThanksBtn_Pressed() {
		// The shared list is emptied before this screen closes.
		DBDataKeeper.topUsers.clear();
		onBackPressed();
	}
	

}
