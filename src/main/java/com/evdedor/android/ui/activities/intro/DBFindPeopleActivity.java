/*
 * Hosts a DBFindPeopleFragment outside the sign-up flow, under a top bar whose done button passes
 * the tap to that fragment's doFollow. Back leaves through DBActivityHelper.dismissActivity.
 */
package com.evdedor.android.ui.activities.intro;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import com.evdedor.android.R;
import com.evdedor.android.helpers.utils.DBActivityHelper;
import com.evdedor.android.helpers.utils.StatusBarOverlapHelper;
import com.evdedor.android.ui.activities.base.DBBaseActivity;
import com.evdedor.android.ui.fragments.intro.DBFindPeopleFragment;

import java.util.ArrayList;

public class DBFindPeopleActivity extends DBBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dbfind_people);
		
		picassoTag = "FindPeopleImg";

		ArrayList<Pair<View, StatusBarOverlapHelper.FixNeeded>> ignoreViews = new ArrayList<>();
		ignoreViews.add(new Pair<View, StatusBarOverlapHelper.FixNeeded>(findViewById(R.id.topBar), StatusBarOverlapHelper.FixNeeded.PADDING));
		requestFullScreen(ignoreViews);
		
		final DBFindPeopleFragment fragment = new DBFindPeopleFragment();
		// Set before the fragment is added, so the fragment runs in its non-sign-up mode.
		fragment.mIsSignUp = false;
		getSupportFragmentManager().beginTransaction().add(R.id.find_people_containerFL, fragment).commit();
		
		// The listener keeps the final fragment reference, so done always acts on the instance
		// added here.
		findViewById(R.id.find_people_navbar_doneBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				fragment.doFollow();
			}
		});
	}
	
	@Override
    public void onBackPressed() {
        DBActivityHelper.dismissActivity(this);
    }
	
}
