/*
 * Runs the intro flow (intro, log-in, two sign-up steps, find people) as fragments in one
 * container, under a shared nav bar. mCurScreen records which step is showing. The public moveTo
 * methods, called as the flow moves forward, set mCurScreen, update the nav bar and push the next
 * fragment onto the back stack. Back pops the stack and moves mCurScreen back a step. Next calls
 * the action of the current fragment, cast by mCurScreen. After recreation, restoreScreen works
 * out mCurScreen from the fragment already in the container.
 */
package com.evdedor.android.ui.activities.intro;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.evdedor.android.R;
import com.evdedor.android.helpers.utils.DBAnimation;
import com.evdedor.android.helpers.utils.DBKeyboard;
import com.evdedor.android.helpers.utils.DBPermission;
import com.evdedor.android.helpers.utils.StatusBarOverlapHelper;
import com.evdedor.android.ui.activities.base.DBPhotoPickActivity;
import com.evdedor.android.ui.fragments.intro.DBFindPeopleFragment;
import com.evdedor.android.ui.fragments.intro.DBIntroFragment;
import com.evdedor.android.ui.fragments.intro.DBLogInFragment;
import com.evdedor.android.ui.fragments.intro.DBSignUp1Fragment;
import com.evdedor.android.ui.fragments.intro.DBSignUp2Fragment;
import com.evdedor.android.ui.views.DBIntroVideoView;

import java.util.ArrayList;

public class DBIntroActivity extends DBPhotoPickActivity implements View.OnClickListener {
	
	private enum Screen {
		Intro,
		LogIn,
		SignUp1,
		SignUp2,
		FindPeople
	}

	Screen mCurScreen = Screen.Intro;
	
	DBIntroVideoView mVideoView;
	FrameLayout mNavBarFL;
	ImageView mNavBarBackIv;
	TextView mNavBarTitleTv;
	Button mNavBarNextBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dbintro);
		
		picassoTag = "IntroImage";

		ArrayList<Pair<View, StatusBarOverlapHelper.FixNeeded>> ignoreViews = new ArrayList<>();
		ignoreViews.add(new Pair<View, StatusBarOverlapHelper.FixNeeded>(findViewById(R.id.intro_navbarFL), StatusBarOverlapHelper.FixNeeded.PADDING));
		requestFullScreen(ignoreViews);
		
		initialize();
		
		DBPermission.check(this);
	}
	
    @Override
    public void onBackPressed() {
    	// On Intro the platform default runs. FindPeople ignores back. Every other screen goes
    	// back one step.
    	if (mCurScreen == Screen.Intro)
    		super.onBackPressed();
    	else if (mCurScreen != Screen.FindPeople)
    		onNavBarBackBtn_Pressed();
    }
    
    @Override
	public void onClick(View view) {
    	switch (view.getId()) {
		case R.id.intro_navbar_backIv:
			// On FindPeople the back icon is only faded to alpha 0 and can still be tapped, so
			// this check keeps the tap from doing anything.
			if (mCurScreen != Screen.FindPeople)
				onNavBarBackBtn_Pressed();
			break;
		case R.id.intro_navbar_nextBtn:
			onNavBarNextBtn_Pressed();
			break;
		default:
			break;
		}
	}
    
    
    private void onNavBarBackBtn_Pressed() {
    	// The pop is posted to run on a later pass of the message loop, while mCurScreen changes
    	// right away below.
    	new Handler().post(new Runnable() {
			@Override
			public void run() {
				getSupportFragmentManager().popBackStack();
			}
		});

    	// LogIn and SignUp1 return to Intro, fade the nav bar out and hide the keyboard. SignUp2
    	// returns to SignUp1 and leaves the nav bar as it is.
    	switch (mCurScreen) {
		case LogIn:
		case SignUp1:
			mCurScreen = Screen.Intro;
			DBAnimation.doAlpha(mNavBarFL, 350, 0, 0);
			DBKeyboard.hideFrom(this, getCurrentFocus());
			break;
		case SignUp2:
			mCurScreen = Screen.SignUp1;
			break;
		default:
			break;
		}
    }
    
    private void onNavBarNextBtn_Pressed() {
    	Fragment fragment = getCurFragment();
    	// With no fragment in the container, next does nothing.
    	if (fragment == null)
    		return;
    	
    	// Each cast assumes mCurScreen matches the fragment type in the container. Intro has no
    	// next action.
    	switch (mCurScreen) {
		case LogIn:
			((DBLogInFragment)fragment).doLogin();
			break;
		case SignUp1:
			((DBSignUp1Fragment)fragment).checkUsername();
			break;
		case SignUp2:
			((DBSignUp2Fragment)fragment).doSignUp();
			break;
		case FindPeople:
			((DBFindPeopleFragment)fragment).doFollow();
			break;
		default:
			break;
		}
    }
	
	

	public void moveToLogIn() {
		mCurScreen = Screen.LogIn;

		mNavBarTitleTv.setText(R.string.nav_login);
		mNavBarNextBtn.setText(R.string.nav_next);
		DBAnimation.doAlpha(mNavBarFL, 350, 1, 0);
		
		pushFragment(new DBLogInFragment());
	}
	
	public void moveToSignUp1() {
		mCurScreen = Screen.SignUp1;

		mNavBarTitleTv.setText(R.string.nav_signup);
		mNavBarNextBtn.setText(R.string.nav_next);
		DBAnimation.doAlpha(mNavBarFL, 350, 1, 0);
		
		pushFragment(new DBSignUp1Fragment());
	}
	
	/**
	 * The title and button text are left unchanged; they already show the sign-up title and next
	 * from SignUp1.
	 */
	public void moveToSignUp2(String username, Bitmap avatarBmp) {
		mCurScreen = Screen.SignUp2;

		DBSignUp2Fragment fragment = new DBSignUp2Fragment();
		fragment.mUsername = username;
		fragment.mAvatarBmp = avatarBmp;
		
		pushFragment(fragment);
	}
	
	public void moveToFindPeople() {
		mCurScreen = Screen.FindPeople;

		mNavBarTitleTv.setText(R.string.nav_find_people);
		mNavBarNextBtn.setText(R.string.nav_done);
		// Only the back icon fades, which matches onBackPressed ignoring back on this screen.
		DBAnimation.doAlpha(mNavBarBackIv, 350, 0, 0);
		DBKeyboard.hideFrom(this, getCurrentFocus());
		
		pushFragment(new DBFindPeopleFragment());
	}
	
	

	private void initialize() {
		mVideoView = (DBIntroVideoView)findViewById(R.id.intro_videoView);
		
		mNavBarFL = (FrameLayout)findViewById(R.id.intro_navbarFL);
		// The nav bar starts invisible, and only the log-in and sign-up moves fade it in.
		mNavBarFL.setAlpha(0);
		mNavBarBackIv = (ImageView)findViewById(R.id.intro_navbar_backIv);
		mNavBarTitleTv = (TextView)findViewById(R.id.intro_navbar_titleTv);
		mNavBarNextBtn = (Button)findViewById(R.id.intro_navbar_nextBtn);

		mNavBarBackIv.setOnClickListener(this);
		mNavBarNextBtn.setOnClickListener(this);
		
		// A restored activity already has its fragments back; only the screen state is rebuilt.
		if (getCurFragment() != null) {
			restoreScreen(getCurFragment());
			return;
		}
		
		// The intro fragment is added without the back stack, so back pops stop at it.
		DBIntroFragment introFragment = new DBIntroFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.intro_fragment_container, introFragment).commit();
	}
	
	
	private void pushFragment(Fragment fragment) {
		try {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			
			// The four animations are enter and exit for a push, then pop enter and pop exit for
			// going back.
			fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left, R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
			
			fragmentTransaction.replace(R.id.intro_fragment_container, fragment);
			fragmentTransaction.addToBackStack(null);
			// Commits even after state has been saved, and any exception is only printed.
			fragmentTransaction.commitAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * An intro fragment or an unknown one returns early, leaving Intro and the hidden nav bar.
	 * SignUp1 and SignUp2 both get the sign-up title.
	 */
	private void restoreScreen(Fragment fragment) {
		if (fragment instanceof DBLogInFragment)
			mCurScreen = Screen.LogIn;
		else if (fragment instanceof DBSignUp1Fragment)
			mCurScreen = Screen.SignUp1;
		else if (fragment instanceof DBSignUp2Fragment)
			mCurScreen = Screen.SignUp2;
		else if (fragment instanceof DBFindPeopleFragment)
			mCurScreen = Screen.FindPeople;
		else
			return;

		mNavBarFL.setAlpha(1);
		mNavBarTitleTv.setText(mCurScreen == Screen.LogIn ? R.string.nav_login : mCurScreen == Screen.FindPeople ? R.string.nav_find_people : R.string.nav_signup);
		mNavBarNextBtn.setText(mCurScreen == Screen.FindPeople ? R.string.nav_done : R.string.nav_next);
		if (mCurScreen == Screen.FindPeople)
			mNavBarBackIv.setAlpha(0f);
	}
	
	private Fragment getCurFragment() {
		return getSupportFragmentManager().findFragmentById(R.id.intro_fragment_container);
	}

}
