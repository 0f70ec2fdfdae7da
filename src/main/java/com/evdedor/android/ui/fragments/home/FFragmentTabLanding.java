/*
 * A landing tab that shows a swipeable stack of dubies fetched from the server, with the top
 * card's author, comment count, location and description shown under it. refreshItemList loads a
 * page into the shared dubies list. The fling container's callbacks then remove the head, send a
 * pass or putout for it, and ask for more when the stack runs low. updateView re-reads item 0
 * after each change, so the list head and the top card must stay in step. A static location
 * routine, driven by resume and by the Google API client connection, turns the device position
 * into static city, state and country fields through a geocode request.
 */
package com.evdedor.android.ui.fragments.home;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evdedor.android.App;
import com.evdedor.android.R;
import com.evdedor.android.helpers.extensions.DBGATracker;
import com.evdedor.android.helpers.others.AbstractDubyRequest;
import com.evdedor.android.helpers.others.DubyRequest;
import com.evdedor.android.helpers.others.GPSTracker;
import com.evdedor.android.helpers.others.HTTPConnection;
import com.evdedor.android.helpers.others.Logger;
import com.evdedor.android.helpers.others.MockLocationDetector;
import com.evdedor.android.helpers.others.MyAsyncTask;
import com.evdedor.android.helpers.others.MyImageLoader;
import com.evdedor.android.helpers.others.MyVideoView;
import com.evdedor.android.helpers.others.SwipeViewCover;
import com.evdedor.android.helpers.utils.DBActivityHelper;
import com.evdedor.android.helpers.utils.DBAlert;
import com.evdedor.android.helpers.utils.DBFragmentHelper;
import com.evdedor.android.models.normal.DBDuby;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.activities.landing.DBLandingTipActivity;
import com.evdedor.android.ui.adapters.others.LLandingArrayAdapter;
import com.evdedor.android.ui.fragments.DBTabBaseFragment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FFragmentTabLanding extends DBTabBaseFragment
        implements SwipeFlingAdapterView.onFlingListener, View.OnClickListener,
            GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener {

    /**
     * Static, so the last resolved "city, state" text outlives this fragment; loadLocation writes
     * it only after a geocode response parses.
     */
    public static String location = "";
    public static String myState = "", myCity = "", myCountry = "";
    /**
     * Shared coordinates. onConnected zeroes them and then fills them from the last fused
     * location. The static loadLocation overwrites each one only with a nonzero tracker reading,
     * so a 0 from the tracker keeps the earlier value.
     */
    public static double latitude = 0, longitude = 0;

    View noShareDuby;
    /**
     * The adapter wraps the dubies list itself, so every change to that list must be followed by
     * notifyDataSetChanged for the cards to match.
     */
    LLandingArrayAdapter<LLandingArrayAdapter.Duby> arrayAdapter;
    /**
     * Index 0 is the card on top; removeFirstObjectInAdapter drops it and onPostExecute appends
     * new pages at the end.
     */
    List<LLandingArrayAdapter.Duby> dubies = new ArrayList<LLandingArrayAdapter.Duby>();
    SwipeFlingAdapterView flingContainer;
    ImageButton passBut, putOutBut;
    /**
     * isLoading blocks overlapping reloads and is cleared only in onPostExecute. isFinished turns
     * true when a response holds zero results, and from then on onAdapterAboutToEmpty stops
     * reloading.
     */
    boolean isLoading = false, isFinished = false;
    ImageView authorPhotoIV;
    TextView authorUsernameTV, passCount2TV, authorCommentTV, descriptionTV, locationTV, numCommentsTV;
    View shareBut, passesBut, loader;
    View playBut;
    View dubyInfo;
    SwipeViewCover swipeViewCover;
    RelativeLayout tinderLayout;
    /**
     * Fades the info panel from 0 to 1 over 500 ms each time updateView shows a new top card.
     */
    ObjectAnimator alphaAnimation;

    FrameLayout mPassTipFL;

    /**
     * Passed to the getInitialDubies request and cleared once a response arrives, so later reloads
     * send false.
     */
    public static boolean isFirstTime;

    ImageLoader myImageLoader;
    GoogleApiClient mGoogleApiClient;

    /**
     * Time of the last accepted pass or putout button tap. It starts at construction, so a tap
     * within 600 ms of the fragment being created is rejected too.
     */
    Date mLastPassedDate = new Date();
    /**
     * Vote reported from the detail screen. Null means none is pending; true swipes the top card
     * right and false swipes it left when the tab resumes.
     */
    private Boolean mHasPassed = null;

    // View Cycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the base call, which inflates from this id.
        mLayoutResId = R.layout.ffragment_tab_landing;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on each view creation, before the guard below, so the tab bar background is hidden
        // again whenever this view is recreated.
        mThis.hideTabbarBg(true, mHasLoaded);

        // The rest of the setup runs only once per fragment instance; later view creations keep
        // the adapter, list and listeners already built.
        if (mHasLoaded) return;
        mHasLoaded = true;

        picassoTag = "HomeImage";

        // Built once with the location services API; onResume connects it, onPause disconnects it,
        // and onConnected receives the result.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        myImageLoader = new MyImageLoader(getActivity());

        // init subviews
        flingContainer = (SwipeFlingAdapterView) mView.findViewById(R.id.duby_card_view);
        swipeViewCover = (SwipeViewCover)mView.findViewById(R.id.swipe_view_cover);
        tinderLayout = (RelativeLayout)mView.findViewById(R.id.tinder_layout);
        loader = mView.findViewById(R.id.dubyLoader);
        noShareDuby = mView.findViewById(R.id.no_shared_duby);
        playBut = mView.findViewById(R.id.play_but);
        passesBut = mView.findViewById(R.id.passes_but);
        dubyInfo = mView.findViewById(R.id.duby_info);
        authorPhotoIV = (ImageView) mView.findViewById(R.id.author_photo);
        authorUsernameTV = (TextView)mView.findViewById(R.id.author_username);
        authorCommentTV = (TextView)mView.findViewById(R.id.author_comment);
        numCommentsTV = (TextView)mView.findViewById(R.id.num_comments);
        passCount2TV = (TextView)mView.findViewById(R.id.pass_count_2);
        locationTV = (TextView)mView.findViewById(R.id.duby_location);
        shareBut = mView.findViewById(R.id.share_but);
        descriptionTV = (TextView)mView.findViewById(R.id.description_tv);
        passBut = (ImageButton)mView.findViewById(R.id.pass_but);
        putOutBut = (ImageButton)mView.findViewById(R.id.putout_but);
        mPassTipFL = (FrameLayout)mView.findViewById(R.id.landing_passtipFL);

        // The play button stays hidden until updateView finds a video card; the pass tip starts
        // transparent and swiping starts unblocked.
        playBut.setVisibility(View.GONE);
        mPassTipFL.setAlpha(0);
        swipeViewCover.setBlockSwipe(false);

        // flingContainer
        arrayAdapter = new LLandingArrayAdapter<LLandingArrayAdapter.Duby>(getActivity(), R.layout.ccard_layout, dubies);
        // make tinder layout square: height equals screen width
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // The layout height takes the screen width in pixels, so on a 1080-pixel-wide screen the
        // card area becomes 1080 by 1080.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        ViewGroup.LayoutParams layoutParams = tinderLayout.getLayoutParams();
        layoutParams.height = displayMetrics.widthPixels;
        tinderLayout.setLayoutParams(layoutParams);

        flingContainer.setAdapter(arrayAdapter);
        flingContainer.setFlingListener(this);

        flingContainer.setOnItemClickListener(new SwipeFlingAdapterView.OnItemClickListener() {
            @Override
            public void onItemClicked(int itemPosition, Object dataObject) {
                // Opens the detail screen for the tapped card's position in dubies.
                showDubyDetailScreen(itemPosition);
            }
        });

        noShareDuby.setOnClickListener(this);
        mView.findViewById(R.id.go_to_trending).setOnClickListener(this);
        mView.findViewById(R.id.tap_to_refresh).setOnClickListener(this);
        passesBut.setOnClickListener(this);
        shareBut.setOnClickListener(this);
        authorUsernameTV.setOnClickListener(this);
        numCommentsTV.setOnClickListener(this);
        authorPhotoIV.setOnClickListener(this);
        mView.findViewById(R.id.location_icon).setOnClickListener(this);
        mView.findViewById(R.id.duby_location).setOnClickListener(this);

        putOutBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The putout button swipes the top card left, which reaches onLeftCardExit and
                // sends the duby with isPass false. An empty list or a tap within the 600 ms
                // window does nothing, and a missing top card listener throws a caught exception.
                if (dubies.size() == 0)
                    return;
                if (!canBePass())
                    return;
                try {
                    flingContainer.getTopCardListener().selectLeft();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
        // pass click event
        passBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guards as the putout button; this path swipes right, so passDuby gets
                // isPass true.
                if (dubies.size() == 0)
                    return;
                if (!canBePass())
                    return;

                try {
                    flingContainer.getTopCardListener().selectRight();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });

        // animation
        dubyInfo.setAlpha(0);
        // The info panel starts invisible; updateView runs this animation whenever a card is
        // shown.
        alphaAnimation = ObjectAnimator.ofFloat(dubyInfo, View.ALPHA, 0f, 1f);
        alphaAnimation.setDuration(500);

        // reload data
        refreshItemList();
    }

    @Override
    public void onDestroyView() {
        // Restores the tab bar background hidden in onViewCreated before the view goes.
        mThis.hideTabbarBg(false, true);
        super.onDestroyView();
    }

    private void showDubyDetailScreen(int itemPositon) {
        // Copies the adapter item into a DBDuby for the detail screen. An out-of-range position
        // throws IndexOutOfBoundsException to the caller, which onClick catches.
        DBDuby duby = new DBDuby(dubies.get(itemPositon));
        DBDubyDetailFragment dubyDetailFragment = DBFragmentHelper.pushDubyDetail(mThis, duby);

        // listen to vote and back
        dubyDetailFragment.mVoteListener = new DBDubyDetailFragment.OnVoteListener() {
            @Override
            public void onDubyHasVoted(boolean isPassed) {
                // Only records the result; checkIfCurrentUserHasVoted applies it when this tab
                // resumes.
                mHasPassed = isPassed;
            }
        };
    }

    /**
     * Throttles the pass and putout buttons. A tap is accepted only if more than 600 ms have
     * passed since the last accepted one, and only an accepted tap moves the timestamp. With the
     * last accepted tap at t, a tap at t+500 returns false and leaves the time at t, while one at
     * t+700 returns true and resets it.
     */
    private boolean canBePass() {
        Date currentDate = new Date();
        long diff = currentDate.getTime() - mLastPassedDate.getTime();
        if (diff > 600) {
            mLastPassedDate = new Date();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without a signed-in user the host activity is closed and none of the resume work runs.
        if (DBUser.getCurUser() == null) {
            getActivity().finish();
            return;
        }

        // Replays a vote made on the detail screen before location or video work starts.
        checkIfCurrentUserHasVoted();

        loadLocation();
        // Resumes the top card's video if it is showing; onPause pauses it again.
        pauseResumeCurVideoPlay(false);
        // Connecting leads to onConnected, which reads the last fused location and may start a
        // lookup.
        if (mGoogleApiClient != null) mGoogleApiClient.connect();
    }

    @Override
    public void onPause() {
        super.onPause();

        pauseResumeCurVideoPlay(true);
        if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
    }

    public void showPassTip() {
        // Shown at most once per user. The flag_putout key is set on the user and saved in the
        // background, so later calls return at the containsKey check. An empty list also returns,
        // without setting the flag.
        ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser.containsKey("flag_putout") || dubies.isEmpty())
            return;

        currentUser.put("flag_putout", true);
        currentUser.saveInBackground();

        // show
        DBLandingTipActivity.mImageUrl = dubies.get(0).getDubyImage();
        // The tip activity reads its image from the static field set just before, taken from the
        // top duby.
        DBActivityHelper.presentActivity(mThis, DBLandingTipActivity.class);
    }

    // View Logic
    @Override
    public void removeFirstObjectInAdapter() {
        // this is the simplest way to delete an object from the Adapter (/AdapterView)
        Log.d("Landing", "Remove First Object");

        // Keeps dubies aligned with the cards the container has swiped away. It drops the head and
        // hides the info panel until updateView fades it in for the new head. An empty list throws
        // IndexOutOfBoundsException, which closes the host activity.
        try {
            dubies.remove(0);
            dubyInfo.setAlpha(0);
            arrayAdapter.notifyDataSetChanged();

            updateView();

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            getActivity().finish();
        }
    }

    @Override
    public void onLeftCardExit(Object dataObject) {
        // SWIPE LEFT
        playBut.setVisibility(View.GONE);
        // A left exit maps to isPass false, tracked as a putout.
        passDuby((LLandingArrayAdapter.Duby)dataObject, false);
    }

    @Override
    public void onRightCardExit(Object dataObject) {
        playBut.setVisibility(View.GONE);
        // A right exit maps to isPass true, tracked as a pass.
        passDuby((LLandingArrayAdapter.Duby)dataObject, true);
    }

    @Override
    public void onAdapterAboutToEmpty(int itemsInAdapter) {
        // Ask for more data here

        if (isFinished) {
            // Once the server has returned an empty page, no more reloads are made; with no cards
            // left, the empty-state view replaces the slider.
            if (dubies.isEmpty()) {
                hideSlider(true);
            }
            return;
        }

        // The loader check stops repeated calls from scheduling several reloads. The first call
        // makes the loader visible, and it goes back to GONE only in onPostExecute.
        if (dubies.isEmpty() && loader.getVisibility() == View.GONE) {
            Log.d("Landing", "AboutToEmpty Reload");
            hideAll();
            loader.setVisibility(View.VISIBLE);
            // The reload runs one second later on the main thread; refreshItemList still returns
            // early if the fragment is detached or a load is running.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshItemList();
                }
            }, 1000);
        }
    }

    @Override
    public void onScroll(float scrollProgressPercent) {
        try {
            // Maps scroll progress p to alpha 10 - p/10: a p of 0 gives 10, 50 gives 5 and 100
            // gives 0.
            dubyInfo.setAlpha(10 - scrollProgressPercent / 10);
        } catch (NullPointerException e) {
            Logger.write(e);
        }
    }

    // server logic
    public void refreshItemList() {
        // Returns early if the fragment is not attached or a load is already running; the
        // isLoading flag set below is cleared only in onPostExecute.
        if (!isAdded() || isLoading)
            return;

        isLoading = true;

        Log.d("Landing", "Reloading...");

        // The full-screen loader shows only when no cards remain; a reload made while cards are
        // still present keeps them on screen.
        if (dubies.isEmpty()) {
            hideAll();
            loader.setVisibility(View.VISIBLE);
        }

        // Always asks from offset 0, and results are appended to whatever is still in dubies.
        DubyRequest.getInitialDubies(getActivity(), isFirstTime, 0, new AbstractDubyRequest.JSONCallBack() {
            @Override
            public void run(final Integer status, final JSONObject json) {
                Log.d("Landing", "ReLoaded");

                // The response can arrive after the fragment has lost its activity, in which case
                // it is dropped.
                if (getActivity() == null) return;

                if (isFirstTime) {
                    isFirstTime = false;
                }

                // Filled on the background thread and handed to dubies only in onPostExecute, so
                // the shared list is changed on the UI thread.
                final List<LLandingArrayAdapter.Duby> loaded = new ArrayList<LLandingArrayAdapter.Duby>();
                MyAsyncTask task = new MyAsyncTask() {
                    // Parsing runs off the UI thread. The parsed items are added to dubies and the
                    // adapter is notified only in onPostExecute.
                    protected String doInBackground(String... uris) {
                        try {
                            JSONArray dubiesJson = json.getJSONArray("result");
                            int dubiesCount = dubiesJson.length();

                            // A page with zero results marks the feed as finished; a failure to
                            // read "result" leaves the flag unchanged.
                            isFinished = dubiesCount == 0;

                            for (int i = 0; i < dubiesCount; ++i) {
                                // Each item is parsed on its own, so one bad item is logged and
                                // skipped without losing the rest of the page.
                                try {
                                    LLandingArrayAdapter.Duby duby = LLandingArrayAdapter.Duby.fromJSON(
                                            new JSONObject(dubiesJson.getString(i)));

                                    loaded.add(duby);
                                } catch (Exception ex) {
                                    Logger.write(ex);
                                }
                            }
                        } catch (JSONException ex) {
                            Logger.write(ex);
                        }

                        // The value returned here comes from the base task; onPostExecute does not
                        // read it.
                        return super.doInBackground(uris);
                    }

                    protected void onPostExecute(String data) {
                        if (getActivity() == null) return;

                        // Appends the page, shows the slider and refreshes the info panel for the
                        // head; any exception here switches to the empty-state view instead.
                        // showPassTip runs after the cards are in place because it reads the first
                        // item's image.
                        try {
                            dubies.addAll(loaded);
                            arrayAdapter.notifyDataSetChanged();
                            hideSlider(false);
                            updateView();
                            showPassTip();
                        } catch (Exception ex) {
                            hideSlider(true);
                        }

                        // Cleared whether or not the page was shown, so the next reload can run.
                        isLoading = false;

                        try {
                            // Hiding the loader last also lets onAdapterAboutToEmpty schedule
                            // another reload later.
                            loader.setVisibility(View.GONE);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };
                task.execute();
            }
        });
    }

    /**
     * Shows a borderless dialog with the given drawable. Tapping the image only dismisses it; when
     * a listener is given, the action button runs that listener and then dismisses.
     */
    public static void showHelpInstruction(Activity context, int drawable, View.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.customDialog);

        LayoutInflater infalter = context.getLayoutInflater();
        View view = infalter.inflate(R.layout.help_dialog_layout, null);

        // The dialog is created before its view is set; the click handlers below dismiss it
        // through this final reference.
        final AlertDialog dialog = builder.create();

        ImageView helpImg = (ImageView) view.findViewById(R.id.help_dialog);
        View actionButton = view.findViewById(R.id.action_button);
        if (onClickListener != null) {
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListener.onClick(v);
                    dialog.dismiss();
                }
            });
        }
        helpImg.setImageResource(drawable);
        helpImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception ex) {
                }
            }
        });

        builder.setNeutralButton(null, null);
        builder.setPositiveButton(null, null);
        builder.setNegativeButton(null, null);
        // Zero spacing and a transparent window background leave only the inflated layout visible.
        dialog.setView(view, 0, 0, 0, 0);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.show();
    }

    private void updateView() {
        // With no cards there is nothing to show, so the current labels stay as they were.
        if (dubies.size() == 0)
            return;

        Log.d("Landing", "UpdateView");

        try {
            // Reads the head of the adapter, which is backed by dubies, so it describes the card
            // on top.
            LLandingArrayAdapter.Duby duby = arrayAdapter.getItem(0);
            descriptionTV.setText("");

            // swipe view cover
            View curView = getViewByPosition(flingContainer.getChildCount() - 1, flingContainer);
            // The last child is the view the code treats as the top card. Its touch and drag
            // listeners consume events and log them, and its video view is handed to
            // swipeViewCover.
            if (curView != null) {

                curView.setOnDragListener(new View.OnDragListener() {
                    @Override
                    public boolean onDrag(View v, DragEvent event) {
                        Logger.write("Video view is being touched");
                        return true;
                    }
                });

                curView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        Logger.write("Video view is being touched");
                        return true;
                    }
                });

                MyVideoView surface = (MyVideoView) curView.findViewById(R.id.duby_video);
                swipeViewCover.setMyVideoView(surface);
            }

            // The cast unboxes isVideo, so a missing value throws; the catch below then skips the
            // rest of the update.
            if ((boolean) duby.get("isVideo")) {
                playBut.setVisibility(View.VISIBLE);
            } else {
                playBut.setVisibility(View.GONE);
            }

            // values
            String handle = "@" + duby.getCreatorUsername();
            authorUsernameTV.setText(handle);

            // A comment count that does not parse as an integer shows as 0.
            int numComments = 0;
            try {
                numComments = Integer.valueOf(duby.getNumComments());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Plural only above one: 0 gives "0 Comment", 1 gives "1 Comment" and 2 gives "2
            // Comments".
            numCommentsTV.setText(numComments + " Comment" + (numComments > 1? "s" : ""));
            locationTV.setText(duby.getLocation());
            passCount2TV.setText(App.parseInfluence(duby.numUsersSharedTo));

            myImageLoader.displayImage(duby.getCreatorPhoto(), authorPhotoIV, MyImageLoader.roundProfileImageOption(200));
            alphaAnimation.start();

            // With no image, the description goes to descriptionTV and the author comment is
            // hidden; with an image, it goes to the author comment instead. Newlines become spaces
            // in both cases.
            if (duby.getDubyImage().equals("")) {
                App.renderTextView(getActivity(), descriptionTV, duby.getDescription().replace("\n", " "));
                authorCommentTV.setVisibility(View.INVISIBLE);
            } else {
                App.renderTextView(getActivity(), authorCommentTV, duby.getDescription().replace("\n", " "));
                authorCommentTV.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            Logger.write(ex);
        }
    }

    @Override
    public void onClick(View v) {
        // Every action works on item 0, the card on top. Each case catches its own exceptions, so
        // a tap with no cards only prints a stack trace.
        switch (v.getId()) {
            case R.id.num_comments:
            case R.id.author_comment: {
                try {
                    showDubyDetailScreen(0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }

            case R.id.passes_but: {
                try {
                    DBFragmentHelper.pushPassers(mThis, arrayAdapter.getItem(0).getId());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }

            case R.id.share_but: {
                try {
                    View curView = getViewByPosition(flingContainer.getChildCount() - 1, flingContainer);
                    if (curView != null) {
                        // The photo share runs only when the top card's image view holds a
                        // drawable.
                        ImageView img = (ImageView) curView.findViewById(R.id.duby_image);
                        // The photo share runs only when the image has a drawable, and its break
                        // leaves the switch. Otherwise, or if this block throws, the video share
                        // runs.
                        if (img != null && img.getDrawable() != null) {
                            DubyDetailFragment2.sharePhotoDuby(getActivity(), img, arrayAdapter.getItem(0));
                            break;
                        }
                    }
                    // Reached when there is no top view, no image view or no drawable.
                    DubyDetailFragment2.shareVideoDuby(getActivity(), arrayAdapter.getItem(0));
                } catch (Exception e) {
                    try {
                        // Any failure in the photo path falls back to a video share of the same
                        // item.
                        DubyDetailFragment2.shareVideoDuby(getActivity(), arrayAdapter.getItem(0));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
            }

            case R.id.tap_to_refresh: {
                try {
                    refreshItemList();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }

            case R.id.author_photo:
            case R.id.author_username: {
                try {
                    @SuppressWarnings("unchecked")
                    LLandingArrayAdapter<LLandingArrayAdapter.Duby> adapter =
                            (LLandingArrayAdapter<LLandingArrayAdapter.Duby>) (flingContainer.getAdapter());
                    // Reads the top item through the container's adapter, which is the adapter set
                    // in onViewCreated.
                    LLandingArrayAdapter.Duby duby = adapter.getItem(0);
                    String userId = duby.getCreatorId();
                    DBFragmentHelper.pushProfile(mThis, userId);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
        }
    }

    private void passDuby(LLandingArrayAdapter.Duby duby, final boolean isPass) {
        // No request is sent for the user's own dubies, and the container stays enabled.
        if (duby.getCreatorId().equals(DBUser.getCurUser().id))
            return;

        // Swiping stays disabled until the server answers. It is re-enabled before the activity
        // check, so it does not stay off after detachment.
        flingContainer.setEnabled(false);

        Log.d("Landing", "passDuby");

        DubyRequest.passDuby(getActivity(), duby, isPass, new AbstractDubyRequest.CallBack() {
            @Override
            public void run(Integer status, String data) {
                flingContainer.setEnabled(true);
                if (getActivity() == null) return;

                // Only a failure is shown to the user; a success is recorded as a tracked action
                // named by direction.
                if (status.intValue() != DubyRequest.SUCCESS) {
                    App.showToast(getActivity(), getString(R.string.internet_connection_error));
                } else {
                    DBGATracker.trackAction(isPass ? "Passed on Landing" : "Putout on Landing");
                }
            }
        });
    }

    private void pauseResumeCurVideoPlay(boolean isPause) {
        // flingContainer is null until the first view setup, so a resume before that returns here.
        if (flingContainer == null)
            return;

        try {
            View curView = getViewByPosition(flingContainer.getChildCount() - 1, flingContainer);
            if (curView != null) {
                MyVideoView videoView = (MyVideoView)curView.findViewById(R.id.duby_video);
                // Acts only on the top card's video view, and only while that view is visible.
                if (videoView.getVisibility() == View.VISIBLE) {
                    if (isPause) {
                        videoView.pause();
                    } else {
                        videoView.resume();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void checkIfCurrentUserHasVoted() {
        // Nothing to replay unless the detail screen reported a vote.
        if (mHasPassed == null) return;

        // After a 350 ms delay, the top card is swiped in the voted direction, going through the
        // same exit callbacks and passDuby as a manual swipe. The vote is then reset, so it is
        // replayed once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mHasPassed) {
                    flingContainer.getTopCardListener().selectRight();
                } else {
                    flingContainer.getTopCardListener().selectLeft();
                }

                mHasPassed = null; // reset
            }
        }, 350);
    }

    // location methods
    public void loadLocation() {
        // Runs the static lookup only when the user has auto location turned on, with null
        // counting as off. It sends the result to the server and shows no dialog.
        Boolean isAutoLocation = DBUser.getCurUser().isAutoLocation;
        if (isAutoLocation != null && isAutoLocation)
            loadLocation(getActivity(), false, true, null);
    }

    /**
     * Resolves the device position to a place name and reports through callBack on the context's
     * UI thread, so the context must be an Activity. On its failure paths callBack gets 0 and "";
     * on success it gets 200 and a JSON holding location, latitude and longitude. With tracking
     * off, a settings dialog is shown only if showAlertDialog is set.
     */
    public static void loadLocation(final Context context, boolean showAlertDialog, final boolean sendLocationToServer, final AbstractDubyRequest.CallBack callBack) {
        // prepare variables
        GPSTracker gpsTracker = null;
        try {
            gpsTracker = new GPSTracker(context);
        } catch (Exception ex) {
            Logger.write("alakdfjalsdjfaosidjfoasdfjakosdf");
            if (callBack != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        callBack.run(0, "");
                    }
                });
            }
        }

        if (gpsTracker != null && gpsTracker.getIsGPSTrackingEnabled()) {
            Logger.write("Yeeeeeeeeeeeeeeeeeeeeeeee. tracking enabled");

            // A position from a mock provider stops the lookup: the caller gets 0, the user sees
            // an alert, and no coordinates are stored.
            if (gpsTracker.location != null && MockLocationDetector.isLocationFromMockProvider(context, gpsTracker.location)) {
                if (callBack != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            callBack.run(0, "");
                        }
                    });
                }

                DBAlert.show(context, "Mock location has been detected. Please disable it and try again.");
                return;
            }

            Double curLatitude = gpsTracker.getLatitude();
            Double curLongitude = gpsTracker.getLongitude();

            // keep the previous coordinates when the tracker reports 0
            FFragmentTabLanding.latitude = curLatitude == 0? FFragmentTabLanding.latitude : curLatitude;
            FFragmentTabLanding.longitude = curLongitude == 0? FFragmentTabLanding.longitude : curLongitude;

            Logger.write("Latitude " + FFragmentTabLanding.latitude);

            HTTPConnection ajax = new HTTPConnection(new HTTPConnection.AjaxCallback() {

                @Override
                public void run(int statusCode, String response) {
                    // A status of 0 is treated as a failed request and passed to the caller as 0.
                    if (statusCode == 0) {
                        if (callBack != null) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    callBack.run(0, "");
                                }
                            });
                        }
                        return;
                    }

                    try {
                        String city = "", country1 = "", country = "";
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("results"));
                        // Only the first result is read, and its address_components are scanned in
                        // order.
                        JSONObject jsonObject1 = new JSONObject(jsonArray.get(0).toString());

                        jsonArray = new JSONArray(jsonObject1.getString("address_components"));
                        for (int i = 0, limit = jsonArray.length(); i < limit; ++i) {
                            jsonObject1 = new JSONObject(jsonArray.get(i).toString());
                            JSONArray componentTypes = new JSONArray(jsonObject1.getString("types"));

                            // Each component sets at most one field, from the first of its types
                            // that matches. The outer loop stops once city, state and country are
                            // all found. For components locality "Springfield",
                            // administrative_area_level_1 "IL" and country "US", location becomes
                            // "Springfield, IL".
                            for (int ti = 0; ti < componentTypes.length(); ++ti) {
                                String type = componentTypes.getString(ti);

                                if (type.equalsIgnoreCase("locality")) {
                                    city = jsonObject1.getString("long_name");
                                    break;
                                } else if (type.equalsIgnoreCase("administrative_area_level_1")) {
                                    country1 = jsonObject1.getString("short_name");
                                    break;
                                } else if (type.equalsIgnoreCase("country")) {
                                    country = jsonObject1.getString("short_name");
                                    break;
                                }
                            }

                            if (country1.length() > 0 && city.length() > 0 && !country.isEmpty())
                                break;
                        }

                        // Built from city and state only; if either is missing, the text keeps a
                        // bare comma, such as ", IL".
                        FFragmentTabLanding.location = city + ", " + country1;
                        Logger.write(FFragmentTabLanding.location);

                        final JSONObject ljo = new JSONObject();
                        ljo.put("location", FFragmentTabLanding.location);
                        ljo.put("latitude", FFragmentTabLanding.latitude + "");
                        ljo.put("longitude", FFragmentTabLanding.longitude + "");

                        // When sending to the server, the caller gets 200 only on a 200 reply from
                        // updateUserLocation; otherwise it gets the same JSON at once, with no
                        // request.
                        if (sendLocationToServer) {
                            DubyRequest.updateUserLocation(FFragmentTabLanding.location, FFragmentTabLanding.latitude, FFragmentTabLanding.longitude, true, new AbstractDubyRequest.CallBack() {
                                @Override
                                public void run(Integer status, String data) {
                                    if (context == null) {
                                        if (callBack != null) {
                                            ((Activity) context).runOnUiThread(new Runnable() {
                                                public void run() {
                                                    callBack.run(0, "");
                                                }
                                            });
                                        }
                                        return;
                                    }

                                    Logger.write("iiiiiiiiiiiits " + status);
                                    if (status == 200 && callBack != null) {
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            public void run() {
                                                callBack.run(200, ljo.toString());
                                            }
                                        });
                                    } else if (callBack != null) {
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            public void run() {
                                                callBack.run(0, "");
                                            }
                                        });
                                    }
                                }
                            });
                        } else {
                            Logger.write(ljo.toString());
                            if (callBack != null) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        callBack.run(200, ljo.toString());
                                    }
                                });
                            }
                        }

                        Logger.write(country);

                        // The city, state and country fields change only when parsing succeeds; a
                        // failed parse keeps the old values and reports 0.
                        FFragmentTabLanding.myCity = city;
                        FFragmentTabLanding.myState = country1;
                        FFragmentTabLanding.myCountry = country;
                        return;
                    } catch (JSONException ex) {
                        Logger.write(ex);
                    } catch (Exception ex) {
                    }

                    // Reached only when parsing throws, since the success path returns above.
                    if (callBack != null) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                callBack.run(0, "");
                            }
                        });
                    }

                    Logger.write(FFragmentTabLanding.location);
                }

            });
            // The coordinates come from the static fields just updated, not from the tracker
            // reading itself.
            ajax.load(context.getString(R.string.geocode_url) + "?sensor=true" + "&key=" + "YOUR_GOOGLE_MAPS_API_KEY" + "&latlng=" + latitude + "," + longitude);
        }else if(showAlertDialog){
            // Offers the location settings screen; only Cancel calls back, with 0 and "".
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

            alertDialog.setTitle(R.string.GPSAlertDialogTitle);
            alertDialog.setMessage(R.string.GPSAlertDialogMessage);
            alertDialog.setPositiveButton(R.string.action_settings,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            context.startActivity(intent);
                        }
                    });

            alertDialog.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Logger.write("Cancel clicked");
                            if (callBack != null) {
                                callBack.run(0, "");
                            }
                        }
                    });
            alertDialog.show();
        }
    }

    /**
     * Used while loading: hides the slider, its info and the empty-state view alike, leaving only
     * the loader to show.
     */
    private void hideAll() {
        flingContainer.setVisibility(View.INVISIBLE);
        mView.findViewById(R.id.layer_1).setVisibility(View.INVISIBLE);
        mView.findViewById(R.id.layer_2).setVisibility(View.INVISIBLE);
        mView.findViewById(R.id.layer_3).setVisibility(View.INVISIBLE);
        playBut.setVisibility(View.INVISIBLE);
        dubyInfo.setVisibility(View.INVISIBLE);
        mView.findViewById(R.id.comment_layout).setVisibility(View.INVISIBLE);
        mView.findViewById(R.id.pass_but_layout).setVisibility(View.INVISIBLE);
        noShareDuby.setVisibility(View.INVISIBLE);
        mView.findViewById(R.id.landing_separator).setVisibility(View.INVISIBLE);
    }
    /**
     * With hide false, the slider and its info show and the empty-state view hides; hide true does
     * the reverse. The play button is hidden either way, and updateView shows it again for a video
     * card.
     */
    private void hideSlider(boolean hide) {
        flingContainer.setVisibility(!hide ? View.VISIBLE : View.INVISIBLE);
        mView.findViewById(R.id.layer_1).setVisibility(!hide ? View.VISIBLE : View.INVISIBLE);
        mView.findViewById(R.id.layer_2).setVisibility(!hide ? View.VISIBLE : View.INVISIBLE);
        mView.findViewById(R.id.layer_3).setVisibility(!hide ? View.VISIBLE : View.INVISIBLE);
        playBut.setVisibility(View.INVISIBLE);
        dubyInfo.setVisibility(!hide ? View.VISIBLE : View.INVISIBLE);
        mView.findViewById(R.id.comment_layout).setVisibility(!hide ? View.VISIBLE : View.INVISIBLE);
        mView.findViewById(R.id.pass_but_layout).setVisibility(!hide ? View.VISIBLE : View.INVISIBLE);
        noShareDuby.setVisibility(hide ? View.VISIBLE : View.INVISIBLE);
        mView.findViewById(R.id.landing_separator).setVisibility(!hide ? View.VISIBLE : View.INVISIBLE);
    }

    //////////////
    // Live location stuff
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        try {
            // The coordinates are zeroed after this read, so with no last known position they stay
            // 0 and no lookup runs. With a position, loadLocation looks it up, and a 0 reading
            // from GPSTracker then keeps these values.
            Location lastLoation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            latitude = 0;
            longitude = 0;
            if (lastLoation != null) {
                latitude = lastLoation.getLatitude();
                longitude = lastLoation.getLongitude();
                loadLocation();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    // View helper
    public View getViewByPosition(int pos, SwipeFlingAdapterView listView) {
        // Returns null for any position outside 0 to childCount - 1.
        if (listView.getChildCount() <= pos || pos < 0)
            return null;

        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        // A position outside the visible range gets a fresh view from the adapter instead of an
        // existing child. Otherwise the child index is the position minus the first visible one,
        // so with first visible 2 and position 3 the child at index 1 is returned.
        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }
}
