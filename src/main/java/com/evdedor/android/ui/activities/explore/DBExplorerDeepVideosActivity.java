/*
 * Browses a vertical strip of duby items, fetched from DBExplorerAPI in pages, and plays the
 * current item's video through a LibVLC player laid over its still image, alongside vote,
 * favorite, comment and live score controls. mCurrentIndex is the shared cursor: swipes and votes
 * move it through moveTo, and updateContents redraws every control for it, restarts playback and
 * resubscribes to LiveStats. mDubys, mVoteStatus and mFavoriteStatus are parallel lists grown
 * together, where a null status entry means it has not been fetched yet. Taps on the user,
 * comments or shares store the item in a static field of DBExplorerFragment and finish this
 * screen. The player is released when its surfaces are destroyed and rebuilt by attachPlayer,
 * which runs before each playback.
 */
package com.evdedor.android.ui.activities.explore;

import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.defaults.DBResource;
import com.evdedor.android.helpers.extensions.DBLoading;
import com.evdedor.android.helpers.extensions.DBParse;
import com.evdedor.android.helpers.extensions.DBSubscription;
import com.evdedor.android.helpers.extensions.DBVideoPlayerManager;
import com.evdedor.android.helpers.utils.DBActivityHelper;
import com.evdedor.android.helpers.utils.DBAnimation;
import com.evdedor.android.helpers.utils.DBImageView;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.helpers.utils.StatusBarOverlapHelper;
import com.evdedor.android.models.DBModel;
import com.evdedor.android.models.normal.DBDuby;
import com.evdedor.android.ui.activities.base.DBBaseActivity;
import com.evdedor.android.ui.adapters.explorer.DBExplorerDeepVideosAdapter;
import com.evdedor.android.ui.fragments.explorer.DBExplorerFragment;
import com.evdedor.android.ui.listeners.OnSwipeTouchListener;
import com.evdedor.android.ui.views.DBUserSimpleView;
import com.evdedor.android.ui.views.DBVoteView;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBDubyAPI;
import com.evdedor.android.webapis.DBExplorerAPI;
import com.parse.ParseLiveQueryClient;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SubscriptionHandling;

import java.util.ArrayList;
import java.util.List;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class DBExplorerDeepVideosActivity extends DBBaseActivity implements View.OnClickListener, IVLCVout.Callback {
	
	private String mTitle;
	private String mQueryApi;
	/**
	 * This is the id of the item to open on. It is matched only while the list is still empty,
	 * that is, on the first page.
	 */
	private String mDubyId;
	/**
	 * Items are kept in load order, and loadData adds one mVoteStatus and one mFavoriteStatus
	 * entry per item, so an index here also indexes those two lists.
	 */
	private List<DBDuby> mDubys = new ArrayList<>();
	private List<Integer> mVoteStatus = new ArrayList<>();
	private List<Boolean> mFavoriteStatus = new ArrayList<>();
	/**
	 * This is valid only while mDubys is non-empty; updateContents and restartPlayingVideo read
	 * mDubys at it without a check.
	 */
	private int mCurrentIndex = 0;
	private DBExplorerDeepVideosAdapter mAdapter;
	private ParseQuery<ParseObject> mLiveQuery;
	private ParseLiveQueryClient mLiveQueryClient;
	private SubscriptionHandling<ParseObject> mSubscription;
	private Integer mCurrentVoteStatus; //null = not loaded, 1 = not voted, 2 = putout, 3 = pass
	private Boolean mCurrentFavoriteStatus; //null = not loaded
	
	private SurfaceView mVideoSurface;
	private ImageView mDubyIv;
	private ProgressBar mLoadingPb;
	
	/**
	 * Created once in onCreate and used for every Media; the MediaPlayer built on it may be
	 * released and replaced while this stays.
	 */
	private LibVLC mLibVLC;
	private MediaPlayer videoMediaPlayerVLC;
	/**
	 * Read from the surface on each restart and used both to size the VLC window and to compute
	 * the scale once playback starts.
	 */
	private int mWindowWidth;
	private int mWindowHeight;
	private ImageView volumeControl;
	/**
	 * Starts muted, and restartPlayingVideo forces it back to true for every new video.
	 */
	private boolean isMuted = true;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_explorer_deep_videos);
		
		List<Pair<View, StatusBarOverlapHelper.FixNeeded>> fixList = new ArrayList<>();
		// Asks for padding on the root container so that, in full screen, content is not drawn
		// under the status bar.
		fixList.add(new Pair<View, StatusBarOverlapHelper.FixNeeded>(findViewById(R.id.rootContainer), StatusBarOverlapHelper.FixNeeded.PADDING));
		requestFullScreen(fixList);
		
		// This tag is passed to DBImageView.setImage for every still image loaded here.
		picassoTag = "ExplorerVideoImage";
		
		mTitle = getIntent().getStringExtra("title");
		// The query extra selects the feed that loadData pages through; getStringExtra yields null
		// for any extra the intent lacks.
		mQueryApi = getIntent().getStringExtra("query");
		mDubyId = getIntent().getStringExtra("dubyId");
		
		mLiveQueryClient = DBSubscription.getClient();

		final ArrayList<String> argv = new ArrayList<>();
		// Turns on verbose LibVLC logging.
		argv.add("-vvv");
		mLibVLC = new LibVLC(this, argv);
		videoMediaPlayerVLC = new MediaPlayer(mLibVLC);

		// initViews must run first, because loadData's callback uses mAdapter and updateContents
		// uses the views it sets up, including mVideoSurface.
		initViews();
		loadData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// This rebuilds the player if onSurfacesDestroyed released it while paused. On the first
		// resume mDubys is still empty, so playback waits for loadData.
		attachPlayer();
		
		subscribeToLiveStats();
		
		if (!mDubys.isEmpty()) {
			restartPlayingVideo();
		}
	}
	
	/**
	 * A player released with its surfaces (see onSurfacesDestroyed) is replaced by a new one.
	 */
	private void attachPlayer() {
		if (videoMediaPlayerVLC == null)
			videoMediaPlayerVLC = new MediaPlayer(mLibVLC);
		final IVLCVout vlcVout = videoMediaPlayerVLC.getVLCVout();
		// Returning early when the views are already attached keeps this activity from being added
		// twice as a surface callback on the same player.
		if (vlcVout.areViewsAttached())
			return;
		vlcVout.setVideoView(mVideoSurface);
		vlcVout.attachViews();
		vlcVout.addCallback(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Stops score updates arriving while the screen is not in front; onResume subscribes
		// again.
		unsubscribeFromLiveStats();
		DBVideoPlayerManager.shared.reset();
	}
	
	private void initViews() {
		mAdapter = new DBExplorerDeepVideosAdapter(this, mDubys);
	
		RecyclerView recyclerView = findViewById(R.id.recyclerView);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager lm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(lm);
		recyclerView.setAdapter(mAdapter);
		Point p = DBUtils.getScreenSize(this);
		// Top and bottom padding are each half the height left after a screen-width square and
		// 25dp. For a 1080x1920 px screen where 25dp is 75 px, (1920 - 1080 - 75) / 2 = 382 px.
		int padding = (p.y - p.x - DBUtils.getPxFromDp(this, 25)) / 2;
		recyclerView.setPadding(0, padding, 0, padding);
		
		// Swipe up advances, loading the next page at the end, and swipe down goes back. A single
		// tap hands the current item to DBExplorerFragment and closes this screen.
		findViewById(R.id.middleSquareFl).setOnTouchListener(new OnSwipeTouchListener(this) {
			public void onSwipeUp() {moveTo(true);}
			public void onSwipeDown() {moveTo(false);}
			public void onSingleTap() {
				if (mDubys.isEmpty()) {return;}
				DBExplorerFragment.mDubyToShow = mDubys.get(mCurrentIndex);
				finish();
			}
		});
		
		TextView titleTv = findViewById(R.id.titleTv);
		titleTv.setText(mTitle);
		
		View closeTv = findViewById(R.id.closeTv);
		closeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		findViewById(R.id.passLinearLayout).setOnClickListener(this);
		findViewById(R.id.putoutLinearLayout).setOnClickListener(this);
		findViewById(R.id.commentsCountTextView).setOnClickListener(this);
		findViewById(R.id.shareWithImageView).setOnClickListener(this);
		findViewById(R.id.userView).setOnClickListener(this);
		findViewById(R.id.sharesCountTextView).setOnClickListener(this);
		findViewById(R.id.favoriteImageView).setOnClickListener(this);
		
		// These stay invisible until the first item is drawn: updateContents fades the top
		// contents and the location in, and updateVoteStatus sets the vote bar's alpha.
		findViewById(R.id.topContentsLl).setAlpha(0);
		findViewById(R.id.votesLinearLayout).setAlpha(0);
		findViewById(R.id.locationTextView).setAlpha(0);

		// The stub is inflated once here, and its SurfaceView becomes the video output that
		// attachPlayer binds every player to.
		mVideoSurface = (SurfaceView) ((ViewStub)findViewById(R.id.surface_stub)).inflate();
		mDubyIv = (ImageView)findViewById(R.id.dubyIv);
		mLoadingPb = (ProgressBar)findViewById(R.id.loadingPb);
		volumeControl = (ImageView)findViewById(R.id.videoVolumeControl);
		volumeControl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The player is null between onSurfacesDestroyed and the next attachPlayer, and
				// manageMutedStatus calls it directly, so the toggle is skipped then.
				if (videoMediaPlayerVLC != null) {
					isMuted = !isMuted;
					manageMutedStatus();
				}
			}
		});
	}

	/**
	 * Applies isMuted to the player (volume 0 or 100) and to the icon; the player must not be
	 * null.
	 */
	private void manageMutedStatus() {
		if (isMuted) {
			videoMediaPlayerVLC.setVolume(0);
			volumeControl.setImageDrawable(getResources().getDrawable(R.drawable.muted_icon));
		} else {
			videoMediaPlayerVLC.setVolume(100);
			volumeControl.setImageDrawable(getResources().getDrawable(R.drawable.volume_icon));
		}
	}
	
	private void loadData() {
		DBLoading.show(this);
		// Passes the current item count and 100 to the API. The callback appends to mDubys, so
		// each call extends the list rather than replacing it.
		DBExplorerAPI.callApi(mQueryApi, null, mDubys.size(), 100, new APICallback<DBModel>() {
			@Override
			public void onCompleted(List<DBModel> result, String error) {
				DBLoading.hide();
				// Captured before appending so the code below can tell the first page (0) from a
				// later one and knows where the new items begin.
				int previousItemsCount = mDubys.size();
				if (handleError(error)) {
					for (DBModel model : result) {
						//If there are no existing items let the mDubyId determine the selection
						if (model.id.equals(mDubyId) && previousItemsCount == 0) {
							// The index in result equals the item's index in mDubys only because
							// mDubys was empty before this page.
							mCurrentIndex = result.indexOf(model);
						}

						mDubys.add((DBDuby) model);
						// A null entry marks the status as not fetched; updateContents fetches it
						// only when the item is shown.
						mVoteStatus.add(null);
						mFavoriteStatus.add(null);
					}
				}

				// Example: with 100 items loaded, a forward move at index 99 loads the next page,
				// which is appended from index 100. mCurrentIndex then becomes 100, the first new
				// item. An empty page leaves the index and the views as they were.
				if (!result.isEmpty()) {
					if (previousItemsCount != 0) {
						mCurrentIndex = previousItemsCount; //jump to newly loaded dubys;
					}

					mAdapter.notifyDataSetChanged();
					updateContents();
				}
			}
		});
	}
	
	private void updateContents() {
		// Requires mDubys to be non-empty and mCurrentIndex to be in range.
		final DBDuby duby = mDubys.get(mCurrentIndex);

		// The user's own items are shown as not voted (1) without a fetch; onVotesViewPressed then
		// skips the vote and only advances.
		if (duby.createdBy.isMe()) {
			updateVoteStatus(1);
		} else {
			Integer voteStatus = mVoteStatus.get(mCurrentIndex);
			updateVoteStatus(voteStatus);
			if (voteStatus == null) {
				loadVoteStatus(duby);
			}
		}
		
		TextView locationTv = findViewById(R.id.locationTextView);
		// For the user's own items, the location is hidden and the favorite state is left null,
		// which makes onFavoritePressed ignore taps.
		if (duby.createdBy.isMe()) {
			locationTv.setVisibility(View.GONE);
			updateFavoriteStatus(null);
		} else {
			locationTv.setVisibility(View.VISIBLE);

			Boolean favoriteStatus = mFavoriteStatus.get(mCurrentIndex);
			updateFavoriteStatus(favoriteStatus);
			if (favoriteStatus == null) {
				checkIfFavorited(duby);
			}
		}

		View topContentsLl = findViewById(R.id.topContentsLl);
		topContentsLl.setAlpha(0f);
		DBAnimation.doAlpha(topContentsLl, 200, 1f, 0);
		((DBUserSimpleView)findViewById(R.id.userView)).setUser(duby.createdBy);
		((TextView)findViewById(R.id.usernameTextView)).setText(duby.createdBy.username);
		((TextView)findViewById(R.id.sharesCountTextView)).setText(DBUtils.getCommaSeparateString(duby.numUsersSharedTo));

		locationTv.setAlpha(0f);
		DBAnimation.doAlpha(locationTv, 200, 1f, 0);
		locationTv.setText(duby.location);

		// A zero count shows an empty label instead of 0.
		String commentsCountStr = "";
		if (duby.commentsCount != 0) {
			commentsCountStr += "" + duby.commentsCount;
		}
		((TextView)findViewById(R.id.commentsCountTextView)).setText(commentsCountStr);

		((RecyclerView)findViewById(R.id.recyclerView)).smoothScrollToPosition(mCurrentIndex);

		// Playback is restarted for the new index, and the still image and spinner are shown over
		// it. They stay until the player reports Opening.
		restartPlayingVideo();

		mDubyIv.setVisibility(View.VISIBLE);
		DBImageView.setImage(this, mDubyIv, duby.imageUrl, picassoTag, 0, 0, DBResource.dubyPlaceholder);
		mLoadingPb.setVisibility(View.VISIBLE);
		// Moves the live score subscription to the new item.
		subscribeToLiveStats();
	}

	private void restartPlayingVideo() {
		// Both values are 0 if the surface has not been laid out yet.
		mWindowWidth = mVideoSurface.getWidth();
		mWindowHeight = mVideoSurface.getHeight();

		String videoUrl = mDubys.get(mCurrentIndex).videoUrl;
		if (videoUrl != null && !videoUrl.isEmpty()) {
			mVideoSurface.setVisibility(View.VISIBLE);
			// Needed here because onSurfacesDestroyed may have released the player.
			attachPlayer();
			videoMediaPlayerVLC.getVLCVout().setWindowSize(mWindowWidth, mWindowHeight);

			final Media video = new Media(mLibVLC, Uri.parse(videoUrl));
			videoMediaPlayerVLC.setMedia(video);
			// A new listener is set on each restart, so its events concern the media just set.
			videoMediaPlayerVLC.setEventListener(new MediaPlayer.EventListener() {
				@Override
				public void onEvent(MediaPlayer.Event event) {
					switch (event.type) {
						case MediaPlayer.Event.Opening:
							Log.d("VideoView", "onPrepared");
							volumeControl.setVisibility(View.VISIBLE);
							// Opening hides the still image and spinner and shows the volume
							// control.
							mDubyIv.setVisibility(View.GONE);
							mLoadingPb.setVisibility(View.GONE);
							break;
						case MediaPlayer.Event.EndReached:
							//loop the video
							videoMediaPlayerVLC.stop();
							videoMediaPlayerVLC.play();
							break;
						case MediaPlayer.Event.EncounteredError:
							Log.e("VideoError", "DBExplorerDeepVideosActivity: Error playing video");
							// On an error the same item is set up and played again from the start.
							restartPlayingVideo();
							break;
						case MediaPlayer.Event.Playing:
							//check and set player size
							Media.VideoTrack vtrack = videoMediaPlayerVLC.getCurrentVideoTrack();
							if(vtrack != null) {
								// Rotated tracks report width and height in their stored
								// orientation, so the two are swapped to match how the track is
								// displayed.
								boolean video_swapped = vtrack.orientation == Media.VideoTrack.Orientation.LeftBottom
										|| vtrack.orientation == Media.VideoTrack.Orientation.RightTop;

								int video_width;
								int video_height;

								if (!video_swapped) {
									video_width = vtrack.width;
									video_height = vtrack.height;
								} else {
									video_width = vtrack.height;
									video_height = vtrack.width;
								}
								// Corrects the width for non-square pixels. For example, a width
								// of 720 with a sample aspect of 4/3 becomes 720 * 4 / 3 = 960.
								if (vtrack.sarNum != vtrack.sarDen)
									video_width = video_width * vtrack.sarNum / vtrack.sarDen;

								// Example: a 1080x1080 surface and a 1920x1080 video give
								// screen_ar 1.0 and video_ar about 1.78. Since 1.0 is below 1.78,
								// the scale is 1080 / 1080 = 1.0, fitting the height while the
								// frame is wider than the surface.
								float screen_ar = (float)mWindowWidth / (float)mWindowHeight;
								float video_ar = (float)video_width / (float)video_height;
								float scale;

								if (screen_ar >= video_ar)
									scale = mWindowWidth / (float) video_width; // horizontal
								else
									scale = mWindowHeight / (float) video_height; // vertical

								videoMediaPlayerVLC.setScale(scale);
								videoMediaPlayerVLC.setAspectRatio(null);
								// Re-applies the mute state once the track is playing.
								manageMutedStatus();
							}
							break;
						default:
							break;
					}
				}
			});
			video.release();

			// Every new video starts muted, whatever the previous toggle was.
			videoMediaPlayerVLC.setVolume(0);
			isMuted = true;
			manageMutedStatus();
			videoMediaPlayerVLC.play();
		} else {
			// Items without a video URL show only the still image, with the surface and spinner
			// hidden.
			mVideoSurface.setVisibility(View.GONE);
			mLoadingPb.setVisibility(View.GONE);
		}
	}
	
	private void subscribeToLiveStats() {
		if (mDubys.isEmpty()) {
			return;
		}
		
		// Drops any earlier subscription so only the current item's LiveStats are watched.
		unsubscribeFromLiveStats();
		List<String> updateList = new ArrayList<>();
		updateList.add("score");
		// Watches LiveStats rows whose duby field equals the current item's id, selecting only the
		// score key.
		mLiveQuery = ParseQuery.getQuery("LiveStats")
				.whereEqualTo("duby", mDubys.get(mCurrentIndex).id)
				.selectKeys(updateList);
		mSubscription = mLiveQueryClient.subscribe(mLiveQuery);
		mSubscription.handleEvent(SubscriptionHandling.Event.UPDATE, new SubscriptionHandling.HandleEventCallback<ParseObject>() {
			@Override
			public void onEvent(ParseQuery<ParseObject> query, ParseObject object) {
				Log.d("VideoDubyUpdated", object.toString());
				final ParseObject obj = object;
				// Live query events are handled off the UI thread, so the label update is posted
				// to it.
				DBExplorerDeepVideosActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						int score = DBParse.getInt(obj, "score");
						String scoreStr = DBUtils.getCommaSeparateString(score);
						((TextView)findViewById(R.id.sharesCountTextView)).setText(scoreStr);
					}
				});
			}
		});
		mSubscription.handleSubscribe(new SubscriptionHandling.HandleSubscribeCallback<ParseObject>() {
			@Override
			public void onSubscribe(ParseQuery<ParseObject> query) {
				// If the user moved on before this subscription was confirmed, mLiveQuery already
				// holds a newer query, so the stale one is unsubscribed here.
				if (mLiveQuery != query) { //Or old query is not needed
					mLiveQueryClient.unsubscribe(query); //Unsubscribe
				}
			}
		});
	}
	
	private void unsubscribeFromLiveStats() {
		// Does nothing when no subscription exists. It is called from onPause and before every new
		// subscription.
		if (mLiveQuery != null) {
			mLiveQueryClient.unsubscribe(mLiveQuery);
			mLiveQuery = null;
			mSubscription = null;
		}
	}
	
	/**
	 * A forward move at the last item loads the next page instead of moving; loadData's callback
	 * then jumps to the first new item, or nothing changes if no items come back. A backward move
	 * at index 0 does nothing.
	 */
	private void moveTo(boolean next) {
		if (next) {
			if (mCurrentIndex >= mDubys.size()-1) { //End of list, load new data,  don't do anything if no new data
				loadData();
                return;
			} else {
				mCurrentIndex++;
			}
		} else {
			if (mCurrentIndex == 0) { //Cannot go back
				return;
			} else {
				mCurrentIndex--;
			}
		}
		
		updateContents();
	}

	private void loadVoteStatus(final DBDuby duby) {
		DBDubyAPI.getVoteStatus(duby.id, new APICallback<Integer>() {
			@Override
			public void onCompleted(Integer result, String error) {
				// Comparing identity with the item now shown drops answers for an item the user
				// has already left. That item's entry stays null and is fetched again when it is
				// shown.
				if(duby == mDubys.get(mCurrentIndex)) { //Safety check. Did we go to a new index before the callback came back?
					Integer voteStatus = result;
					// A null result counts as not voted (1).
					if (voteStatus == null) {
						voteStatus = 1;
					}

					mVoteStatus.set(mCurrentIndex, voteStatus);
					updateVoteStatus(voteStatus);
				}
			}
		});
	}
	
	private void checkIfFavorited(final DBDuby duby) {
		DBDubyAPI.isFavoritedDuby(duby.id, new APICallback<Boolean>() {
			@Override
			public void onCompleted(Boolean result, String error) {
				if (duby == mDubys.get(mCurrentIndex)) { //Did we go to a new index before the callback came back?
					// result may be null, which keeps the entry unfetched and the icon dimmed.
					mFavoriteStatus.set(mCurrentIndex, result);
					updateFavoriteStatus(result);
				}
			}
		});
	}
	
	/**
	 * Values follow mCurrentVoteStatus: 2 marks putout, 3 marks pass, and anything else clears
	 * both buttons. Null also dims the bar to 0.7, and onVotesViewPressed ignores presses while it
	 * is null.
	 */
	public void updateVoteStatus(Integer voteStatus) {
		mCurrentVoteStatus = voteStatus;
		findViewById(R.id.votesLinearLayout).setAlpha((float) (voteStatus == null ? 0.7 : 1));
		DBVoteView putoutVoteView = (DBVoteView)findViewById(R.id.putoutLinearLayout);
		DBVoteView passVoteView = (DBVoteView)findViewById(R.id.passLinearLayout);

		if (voteStatus == null) {
			voteStatus = 1;
		}

		switch (voteStatus) {
			case 2:
				putoutVoteView.updateStatus(DBVoteView.VoteStatus.Voted);
				passVoteView.updateStatus(DBVoteView.VoteStatus.None);
				break;
			case 3:
				putoutVoteView.updateStatus(DBVoteView.VoteStatus.None);
				passVoteView.updateStatus(DBVoteView.VoteStatus.Voted);
				break;
			default:
				putoutVoteView.updateStatus(DBVoteView.VoteStatus.None);
				passVoteView.updateStatus(DBVoteView.VoteStatus.None);
				break;
		}
	}
	
	/**
	 * Null dims the icon and makes onFavoritePressed ignore taps; only true shows the favorited
	 * icon.
	 */
	public void updateFavoriteStatus(Boolean status) {
		mCurrentFavoriteStatus = status;
		ImageView imageView = (ImageView)findViewById(R.id.favoriteImageView);
		imageView.setAlpha((float) (status == null ? 0.7 : 1));
		if (status == null || !status) {
			imageView.setImageResource(R.drawable.video_favorite);
		} else {
			imageView.setImageResource(R.drawable.video_favorited);
		}
	}
	
	//Interface Listener
	@Override
	public void onClick(View view) {
		// Every action needs a current item.
		if (mDubys.isEmpty()) {return;}
		DBDuby duby = mDubys.get(mCurrentIndex);

		switch (view.getId()) {
			case R.id.passLinearLayout:
			case R.id.putoutLinearLayout:
				// Both vote views share one handler, and the flag tells which one was pressed.
				onVotesViewPressed(view.getId() == R.id.passLinearLayout);
				break;
			case R.id.commentsCountTextView:
				// This case, and the user and shares cases below, store the item in a static field
				// of DBExplorerFragment and close this screen.
				DBExplorerFragment.mDubyCommentsToShow = duby;
				finish();
				break;
			case R.id.shareWithImageView:
				DBActivityHelper.presentShareWith(this, duby);
				break;
			case R.id.userView:
				DBExplorerFragment.mUserToShow = duby.createdBy;
				finish();
				break;
			case R.id.sharesCountTextView:
				DBExplorerFragment.mDubyPassersToShow = duby;
				finish();
				break;
			case R.id.favoriteImageView:
				onFavoritePressed();
				break;
		}
	}
	
	private void onVotesViewPressed(boolean pass) {
		// Presses are ignored until the vote status is known.
		if (mCurrentVoteStatus == null) {return;}
		DBDuby duby = mDubys.get(mCurrentIndex);
		// A vote is sent only for another user's item that has not been voted on. The cached
		// status is set at once, without waiting for a server reply.
		if (!duby.createdBy.isMe() && mCurrentVoteStatus == 1) {
			DBDubyAPI.voteDuby(duby.id, pass);

			mVoteStatus.set(mCurrentIndex, (pass) ? 3 : 2);

			// At the last item, moveTo(true) loads more instead of redrawing, so the buttons are
			// updated here to show the vote. Elsewhere the next item is drawn instead.
			if (mCurrentIndex == mDubys.size()-1) {
				updateVoteStatus(pass ? 3 : 2);
			}
		}

		// Every press that gets past the null check advances, whether or not a vote was sent.
		moveTo(true);
	}
	
	private void onFavoritePressed() {
		if (mCurrentFavoriteStatus == null) {return;}
		
		DBDuby duby = mDubys.get(mCurrentIndex);
		// The toggled value is captured before the request, so the callback stores exactly the
		// state that was sent.
		final boolean newStatus = !mCurrentFavoriteStatus;
		
		DBLoading.show(this);
		DBDubyAPI.favoriteDuby(duby.id, newStatus, new APICallback() {
			@Override
			public void onCompleted(String error) {
				DBLoading.hide();
				if (handleError(error)) {
					// On success, both the cached entry and the icon take the new state.
					mFavoriteStatus.set(mCurrentIndex, newStatus);
					updateFavoriteStatus(newStatus);
				}
			}
		});
	}

	@Override
	public void onSurfacesCreated(IVLCVout ivlcVout) {
		//do nothing
	}

	@Override
	public void onSurfacesDestroyed(IVLCVout ivlcVout) {
		// This stops and releases the player when its surfaces go away; attachPlayer makes a new one.
		videoMediaPlayerVLC.stop();
		videoMediaPlayerVLC.release();
		// A null player also makes the volume button do nothing until the next attachPlayer.
		videoMediaPlayerVLC = null;
	}
}
