/*
 * Previews a photo and lets the user rotate it, add an optional caption, and upload it either as a
 * live-menu post or as a story to one user. The static fields (bitmap, recipient, notification id,
 * live-menu flag and profile listener) are read when the screen opens. onCreate scales the bitmap
 * and shows it, and every button tap goes through onClick. Sending encodes the current bitmap,
 * wraps it in a ParseFile and passes it to DBBizAPI or DBNotificationAPI, depending on
 * mIsLiveMenu. The result dialog closes the screen when it is dismissed.
 */
package com.evdedor.android.ui.activities.story;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.extensions.DBLoading;
import com.evdedor.android.helpers.utils.DBActivityHelper;
import com.evdedor.android.helpers.utils.DBAlert;
import com.evdedor.android.helpers.utils.DBBitmapHelper;
import com.evdedor.android.helpers.utils.StatusBarOverlapHelper;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.activities.base.DBBaseActivity;
import com.evdedor.android.ui.activities.biz.tutorials.DBBizLMTutorial4Activity;
import com.evdedor.android.ui.fragments.profile.DBProfileFragment;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBBizAPI;
import com.evdedor.android.webapis.DBNotificationAPI;
import com.parse.ParseFile;

import java.util.ArrayList;

public class DBSendStoryActivity extends DBBaseActivity implements View.OnClickListener {
	private final String TAG = DBSendStoryActivity.class.getName();

	/**
	 * These fields are static, so values stay from one launch to the next unless a presenter
	 * overwrites them.
	 */
	public static Bitmap mBitmap = null;
	public static String toUserId = null;
	public static boolean mIsLiveMenu = false;
	public static String mNotifId = null;
	public static DBProfileFragment.OnUpdateListener mProfileListener = null;

	private ImageView mPhotoIv;
	private EditText mCaptionEt;
	private ImageView mSendIv;

	// == Life Cycle == //
	@Override
	protected void onDestroy() {
		// Cleared here so the static field does not keep a listener after this screen is
		// destroyed.
		mProfileListener = null;

		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dbsend_story);

		// For Status Bar Overlapping
		ArrayList<Pair<View, StatusBarOverlapHelper.FixNeeded>> pairs = new ArrayList<>();
		pairs.add(new Pair<View, StatusBarOverlapHelper.FixNeeded>(findViewById(R.id.send_story_addCaptionIv), StatusBarOverlapHelper.FixNeeded.PADDING));
		pairs.add(new Pair<View, StatusBarOverlapHelper.FixNeeded>(findViewById(R.id.send_story_rotateIv), StatusBarOverlapHelper.FixNeeded.PADDING));
		pairs.add(new Pair<View, StatusBarOverlapHelper.FixNeeded>(findViewById(R.id.send_story_closeIv), StatusBarOverlapHelper.FixNeeded.PADDING));
		requestFullScreen(pairs);

		// Init Views
		initViews();

		// if user didn't watched Live Menu introduce screen, let's show it.
		if (DBUser.getCurUser().flag_bizMenu == false) {
			// The live-menu tutorial opens only for live-menu sends, and only while the current
			// user's flag_bizMenu is false.
			if (mIsLiveMenu) DBActivityHelper.presentActivity(this, DBBizLMTutorial4Activity.class);
		}
	}

	@Override
	public void onBackPressed() {
		DBActivityHelper.dismissActivity(this);
	}

	// == Private Methods == //
	private void initViews() {
		mPhotoIv = (ImageView) findViewById(R.id.send_story_photoIv);
		mCaptionEt = (EditText) findViewById(R.id.send_story_captionEt);
		mSendIv = (ImageView) findViewById(R.id.send_story_sendIv);

		findViewById(R.id.send_story_closeIv).setOnClickListener(this);
		findViewById(R.id.send_story_addCaptionIv).setOnClickListener(this);
		findViewById(R.id.send_story_sendIv).setOnClickListener(this);
		findViewById(R.id.send_story_rotateIv).setOnClickListener(this);

		// Load Photo
		mBitmap = DBBitmapHelper.getScaledBitmapFitToScreen(this, mBitmap);
		// The line above writes the scaled bitmap back to the static field, so rotation and upload
		// both work on the screen-sized copy.
		mPhotoIv.setImageBitmap(mBitmap);
		// The caption box stays hidden until the add-caption button is tapped.
		mCaptionEt.setVisibility(View.GONE);
		mCaptionEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				Log.d(TAG, (b) ? "Has Focus" : "Lost Focus");
			}
		});
	}

	// == For Click Action == //
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.send_story_addCaptionIv:
				mCaptionEt.setVisibility(View.VISIBLE);
				mCaptionEt.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// The soft keyboard is requested only after focus has moved to the now-visible
				// caption box.
				imm.showSoftInput(mCaptionEt, InputMethodManager.SHOW_IMPLICIT);
				break;

			case R.id.send_story_closeIv:
				onBackPressed();
				break;

			case R.id.send_story_rotateIv:
				doRotate();
				break;

			case R.id.send_story_sendIv:
				sendStory();
				break;
		}
	}

	// == Network Methods == //
	private void sendStory() {
		byte[] data = DBBitmapHelper.getBytesForUpload(mBitmap, 80, false);
		// A null encoding stops the send with an alert before the button is disabled or the
		// loading indicator appears.
		if (data == null) {
			DBAlert.show(this, "This image is not valid for uploading.");
			return;
		}
		// Disabling the send button stops a second tap from starting a duplicate upload while this
		// one is in flight.
		mSendIv.setEnabled(false);

		DBLoading.show(this);
		final ParseFile file = new ParseFile("story.jpg", data);
		String caption = mCaptionEt.getText().toString().trim();

		if (mIsLiveMenu) {
			DBBizAPI.sendLiveMenu(file, caption, new APICallback() {
				@Override
				public void onCompleted(String error) {
					DBLoading.hide();
					// The profile listener is notified only when handleError returns true and a
					// listener was supplied.
					if (handleError(error, false) && mProfileListener != null) {
						mProfileListener.onProfileUpdated();
					}

					// No result dialog appears once the session is flagged invalid. Otherwise an
					// empty error string is reported as success.
					if (!isInvalidSession)
						showMessage((error.isEmpty()) ? "Successfully sent" : error);
				}
			});
		} else DBNotificationAPI.sendStory(file, caption, toUserId, mNotifId, new APICallback() {
			@Override
			public void onCompleted(String error) {
				DBLoading.hide();
				handleError(error, false);

				if (!isInvalidSession)
					showMessage((error.isEmpty()) ? "Successfully sent" : error);
			}
		});
	}

	/**
	 * Dismissing the dialog also closes this screen, so every finished send ends the activity,
	 * whether it worked or failed.
	 */
	private void showMessage(String msg) {
		DBAlert.show(this, msg, "OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
				dialog.dismiss();
				onBackPressed();
			}
		});
	}

	private void doRotate() {
		// Skips rotation when no bitmap is held.
		if (mBitmap == null) return;

		mBitmap = DBBitmapHelper.rotateBitmap(mBitmap, -90f);
		mPhotoIv.setImageBitmap(mBitmap);
	}
}
