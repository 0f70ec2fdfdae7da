/*
 * Shows one story photo full screen and moves through a list on a ten-second timer, using one
 * activity instance per item. The list and the position are static fields. mLiveStats, mStories
 * and mNotifications are checked in that order, and the first non-null one supplies the sender id,
 * username and avatar. Stories are shown directly, while live stats and notifications first fetch
 * the story by id. Advancing finishes this instance, increments mIndex and pushes a fresh one, so
 * the statics carry state from one instance to the next.
 */
package com.evdedor.android.ui.activities.story;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdedor.android.R;
import com.evdedor.android.enums.NotificationType;
import com.evdedor.android.helpers.defaults.DBResource;
import com.evdedor.android.helpers.extensions.DBLoading;
import com.evdedor.android.helpers.utils.DBActivityHelper;
import com.evdedor.android.helpers.utils.DBFragmentHelper;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.helpers.utils.StatusBarOverlapHelper;
import com.evdedor.android.models.normal.DBLiveStats;
import com.evdedor.android.models.normal.DBNotification;
import com.evdedor.android.models.normal.DBStory;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.activities.DBMainTabActivity;
import com.evdedor.android.ui.activities.base.DBPhotoPickActivity;
import com.evdedor.android.ui.dialogs.biz.DBBizDeleteLMDlg;
import com.evdedor.android.ui.fragments.profile.DBProfileFragment;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBBizAPI;
import com.evdedor.android.webapis.DBNotificationAPI;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DBStoryActivity extends DBPhotoPickActivity implements View.OnClickListener {
	public static final String TAG = DBStoryActivity.class.getName();

	/**
	 * The number of one-second ticks a story stays on screen before the next one is shown.
	 */
	public static final int STORY_VIEW_DELAY = 10;
	public static int mIndex = 0;
	public static List<DBStory> mStories = null;
	public static List<DBNotification> mNotifications = null;
	public static List<DBLiveStats> mLiveStats = null;
	public static DBMainTabActivity mTabActivity = null;
	public static DBProfileFragment.OnUpdateListener mProfileListener = null;

	private ImageView mPhotoIv;
	private ImageView mNextIv;
	private ImageView mAvatarIv;
	private TextView mUsernameTv;
	private TextView mCaptionTv;
	private LinearLayout mReplyLL;
	private ImageView mTrashIv;

	/**
	 * -1 means no photo has been shown yet, which stops onResume from starting the timer early.
	 * showPhoto sets it to 0.
	 */
	private int mTimeElapsed = -1;
	private Timer mTimer;
	private DBStory mCurStory;
	private DBNotification mCurNotif;
	private DBLiveStats mCurrentStats;
	private boolean mIsPhotoLoaded = false;

	// == Life Cycle == //
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dbstory);

		// For Status Bar Overlapping
		ArrayList<Pair<View, StatusBarOverlapHelper.FixNeeded>> pairs = new ArrayList<>();
		pairs.add(new Pair<View, StatusBarOverlapHelper.FixNeeded>(findViewById(R.id.story_closeIv), StatusBarOverlapHelper.FixNeeded.MARGIN));
		requestFullScreen(pairs);

		// Init Views
		initViews();

		// Init values
		if (mLiveStats != null && mIndex < mLiveStats.size()) {
			mCurrentStats = mLiveStats.get(mIndex);
			loadAnStory();
		} else if (mStories != null && mIndex < mStories.size()) {
			mCurStory = mStories.get(mIndex);
			showPhoto(mCurStory);
		} else if (mNotifications != null && mIndex < mNotifications.size()) {
			mCurNotif = mNotifications.get(mIndex);
			loadAnStory();
		} else {
			// If no list has an item at mIndex, the screen closes before setData, which would
			// otherwise read a null current item.
			onBackPressed();
			return;
		}

		// Set Data
		setData();
	}

	@Override
	public void onBackPressed() {
		stopTimer();
		DBActivityHelper.dismissActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Counting resumes from where the pause left it, because mTimeElapsed is not reset here.
		if (mTimeElapsed >= 0) startTimer();
	}

	@Override
	protected void onPause() {
		stopTimer();
		super.onPause();
	}

	// == For Click Action == //
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.story_closeIv:
				onBackPressed();
				break;

			case R.id.story_nextIv:
				moveToNextStory();
				break;

			case R.id.story_photoIv:
				// A tap on the photo advances only after the photo has loaded, so a tap during
				// loading does nothing.
				if (mIsPhotoLoaded) moveToNextStory();
				break;

			case R.id.story_replyLL:
				replyTo();
				break;

			case R.id.story_trashIv:
				// The timer stops so the story does not advance while the delete dialog is open.
				stopTimer();
				DBBizDeleteLMDlg.show(this);
				break;

			case R.id.story_userLL:
				onBackPressed();
				// The sender id is captured before the screen closes. The profile push onto
				// mTabActivity is delayed by 350 ms.
				final String uId = getFromUserId();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						DBFragmentHelper.pushProfile(mTabActivity, uId);
					}
				}, 350);
				break;
		}
	}

	public void doDelete() {
		DBLoading.show(this);
		// This reads mCurStory, which is set only in stories mode, the only mode in which the
		// trash button is made visible.
		DBBizAPI.deleteLMenu(getFromUserId(), mCurStory.id, new APICallback() {
			@Override
			public void onCompleted(String error) {
				DBLoading.hide();
				if (handleError(error)) {
					// Removing the item and then decrementing the index makes moveToNextStory land
					// on the item that shifted into the freed slot. With 3 stories at index 1, the
					// list drops to 2 items and the index to 0, so the next push shows the former
					// third story. Deleting index 2 leaves index 1, which equals size - 1, so the
					// screen closes.
					mStories.remove(mIndex);
					mIndex--;
					moveToNextStory();

					if (mProfileListener != null) mProfileListener.onProfileUpdated();
				}
			}
		});
	}

	// == Private Methods == //
	private void initViews() {
		mPhotoIv = (ImageView) findViewById(R.id.story_photoIv);
		mNextIv = (ImageView) findViewById(R.id.story_nextIv);
		mAvatarIv = (ImageView) findViewById(R.id.story_avatarIv);
		mUsernameTv = (TextView) findViewById(R.id.story_usernameTv);
		mCaptionTv = (TextView) findViewById(R.id.story_captionTv);
		mReplyLL = (LinearLayout) findViewById(R.id.story_replyLL);
		mTrashIv = (ImageView) findViewById(R.id.story_trashIv);

		mCaptionTv.setVisibility(View.INVISIBLE);
		mNextIv.setVisibility(View.INVISIBLE);
		mReplyLL.setVisibility(View.INVISIBLE);
		mTrashIv.setVisibility(View.INVISIBLE);
		// The photo starts fully transparent and fades in once Picasso reports success.
		mPhotoIv.setAlpha(0.0f);

		TextView replyTv = (TextView) findViewById(R.id.story_replyTv);
		int color = Color.argb(77, 0, 0, 0);
		replyTv.setShadowLayer(DBUtils.getPxFromDp(this, 2), 0, 0, color);

		mPhotoIv.setOnClickListener(this);
		findViewById(R.id.story_closeIv).setOnClickListener(this);
		findViewById(R.id.story_userLL).setOnClickListener(this);
		mNextIv.setOnClickListener(this);
		mReplyLL.setOnClickListener(this);
		mTrashIv.setOnClickListener(this);
	}

	private void setData() {
		mUsernameTv.setText(getFromUsername());

		int color = Color.argb(77, 0, 0, 0);
		mUsernameTv.setShadowLayer(DBUtils.getPxFromDp(this, 2), 0, 0, color);

		String avatarUrl;
		// The avatar follows the same list priority as onCreate. An empty URL falls back to the
		// default small picture.
		if (mLiveStats != null) avatarUrl = mCurrentStats.picUrl;
		else if (mStories != null) avatarUrl = mCurStory.fromUser.avatarUrl;
		else avatarUrl = mCurNotif.primaryPhotoUrl;

		if (avatarUrl.isEmpty()) mAvatarIv.setImageResource(DBResource.userPicSmall);
		else Picasso.with(this).load(avatarUrl)
				.placeholder(DBResource.userPicSmall)
				.noFade()
				.into(mAvatarIv);

	}

	// == Network Methods == //
	private void loadAnStory() {
		// A notification without a story closes the screen, because there is no story id to fetch.
		if (mNotifications != null && mCurNotif.story == null) {
			onBackPressed();
			return;
		}
		String storyId = (mLiveStats != null) ? mCurrentStats.storyId : mCurNotif.story.id;
		DBNotificationAPI.loadAnStory(storyId, new APICallback<DBStory>() {
			@Override
			public void onCompleted(final DBStory story, String error) {
				// On an error the screen closes, unless the session was flagged invalid.
				if (handleError(error, false)) {
					if (mNotifications != null) {
						// The notification is marked seen on the server only if it was not seen
						// already, and message stories are also marked seen. The local copy
						// changes to MessageSeen, and the reply hint is appended only once.
						if (!mCurNotif.seen) DBNotificationAPI.markNotificationSeen(mCurNotif.parseObj);
						if (mCurNotif.type == NotificationType.Message)
							DBNotificationAPI.markStorySeen(mCurNotif.objectId);
						mCurNotif.seen = true;
						if (mCurNotif.type != NotificationType.MessageSeen)
							mCurNotif.message += " (Seen, tap to reply.)";
						mCurNotif.type = NotificationType.MessageSeen;
					}

					// Video stories never reach showPhoto, so the timer is not started from here.
					if (!story.isVideo) showPhoto(story);
				} else if (!isInvalidSession) onBackPressed();
			}
		});
	}

	private void showPhoto(final DBStory story) {
		// An empty media URL closes the screen before any view is tracked. Otherwise a view is
		// recorded before the image loads: biz stories count as live-menu views, and all others
		// are tracked per story.
		if (story.mediaUrl.isEmpty()) {
			onBackPressed();
			return;
		}

		// track story view
		if (story.isBiz) DBBizAPI.sendBizViews("livemenu", getFromUserId());
		else DBBizAPI.trackStoryView(story, getFromUserId());

		Picasso.with(this).load(story.mediaUrl)
				.into(mPhotoIv, new com.squareup.picasso.Callback() {
					@Override
					public void onSuccess() {
						if (!story.caption.isEmpty()) {
							mCaptionTv.setText(story.caption);
							mCaptionTv.setVisibility(View.VISIBLE);
						}

						// The photo fades from almost transparent to opaque over 300 ms.
						mPhotoIv.setAlpha(0.01f);
						mPhotoIv.animate().setDuration(300).alpha(1.0f);

						mNextIv.setVisibility((isLastStory()) ? View.INVISIBLE : View.VISIBLE);

						Boolean bIsMine = DBUser.getCurUser().id.equals(getFromUserId());

						// Reply is hidden on the viewer's own stories. Trash shows only for the
						// viewer's own stories in stories mode.
						mReplyLL.setVisibility((bIsMine) ? View.INVISIBLE : View.VISIBLE);
						mTrashIv.setVisibility((bIsMine && mStories != null) ? View.VISIBLE : View.INVISIBLE);

						mIsPhotoLoaded = true;
						// Setting the count to 0 here starts the first countdown and lets later
						// onResume calls restart it, so the clock runs only once the photo is on
						// screen.
						mTimeElapsed = 0;
						startTimer();
					}

					@Override
					public void onError() {
						Log.d(TAG, "Failed on Loading Image");
						onBackPressed();
					}
				});
	}

	private void moveToNextStory() {
		stopTimer();
		if (isLastStory()) onBackPressed();
		else {
			// This instance is finished before the push, so it is replaced rather than left under
			// the next story.
			finish();
			mIndex++;
			DBActivityHelper.pushActivity(this, DBStoryActivity.class);
		}
	}

	private void startTimer() {
		// This guard stops a second Timer from being created while one is already running.
		if (mTimer != null) return;

		Log.d(TAG, "Timer Started");

		mTimer = new Timer();
		// The first tick comes after one second and then one every second. Counting from 0, the
		// tenth tick reaches STORY_VIEW_DELAY, about ten seconds after the photo appears.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Timer tasks run on the timer's own thread, so the work that touches views is
				// posted to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onTimer();
					}
				});
			}
		}, 1000, 1000);
	}

	private void onTimer() {
		Log.d(TAG, "onTimer : " + mTimeElapsed);

		mTimeElapsed++;
		if (mTimeElapsed >= STORY_VIEW_DELAY) {
			moveToNextStory();
		}
	}

	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			// A cancelled Timer cannot be scheduled again, so the field is set to null and
			// startTimer builds a new one.
			mTimer.purge();
			mTimer = null;

			Log.d(TAG, "Timer Stopped");
		}
	}

	private void replyTo() {
		stopTimer();
		// The timer is paused while a photo is picked, and it resumes if no bitmap comes back.
		getPhoto(false, new DBPhotoPickActivity.Callback() {
			@Override
			public void onCompleted(Bitmap bitmap, Uri uri) {
				if (bitmap != null) {
					DBSendStoryActivity.mBitmap = bitmap;
					DBSendStoryActivity.toUserId = getFromUserId();
					DBSendStoryActivity.mIsLiveMenu = false;
					// The notification id is an empty string when the story did not come from
					// notifications.
					DBSendStoryActivity.mNotifId = (mNotifications != null) ? mCurNotif.objectId : "";
					DBActivityHelper.presentActivity(DBStoryActivity.this, DBSendStoryActivity.class);
				} else startTimer();
			}
		});
	}

	// == Methods for internal == //
	private boolean isLastStory() {
		int curIndex = mIndex;
		// lastIndex holds the list size, so the check compares mIndex with size - 1: with 4 items,
		// index 3 is the last.
		int lastIndex = (mLiveStats != null) ? mLiveStats.size() :
				(mStories == null) ? mNotifications.size() : mStories.size();

		return (curIndex == lastIndex - 1);
	}

	private String getFromUserId() {
		return (mLiveStats != null) ? mCurrentStats.createdBy :
				(mStories != null) ?
						mCurStory.fromUser.id : mCurNotif.fromUser.id;
	}

	private String getFromUsername() {
		String name = (mLiveStats != null) ? mCurrentStats.text :
				(mStories != null) ?
						mCurStory.fromUser.username : mCurNotif.fromUser.username;

		// Falls back to the sender id when the name is empty.
		return (name.isEmpty()) ? getFromUserId() : name;
	}
}
