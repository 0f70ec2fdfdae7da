/*
 * Shows one duby (a photo, video or text post) with its author, location, counts, comments,
 * favourite state and pass or put-out controls. onViewCreated runs the setup once per instance.
 * initViews binds the views, starts the media, and fires asynchronous requests for block status,
 * favourite status, the first comment page and, for non-owners, vote status. loadDuby then
 * refetches the item. The caller must set duby, and may set dubies, dubyIndex and the listeners,
 * before the view is created. Voting can replace this screen with a new instance for the next item
 * in dubies.
 */
package com.evdedor.android.ui.fragments.home;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evdedor.android.App;
import com.evdedor.android.R;
import com.evdedor.android.helpers.extensions.DBDeviceAudio;
import com.evdedor.android.helpers.extensions.DBGATracker;
import com.evdedor.android.helpers.extensions.DBLoading;
import com.evdedor.android.helpers.others.AbstractDubyRequest;
import com.evdedor.android.helpers.others.DubyRequest;
import com.evdedor.android.helpers.others.ExpandableHeightListView;
import com.evdedor.android.helpers.others.Logger;
import com.evdedor.android.helpers.others.MyImageLoader;
import com.evdedor.android.helpers.others.MyVideoView;
import com.evdedor.android.helpers.utils.DBFileManager;
import com.evdedor.android.helpers.utils.DBFragmentHelper;
import com.evdedor.android.helpers.utils.DBKeyboard;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.models.normal.DBDuby;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.adapters.others.DDubyCommentAdapter;
import com.evdedor.android.ui.adapters.others.DDubyCommentAdapter.Comment;
import com.evdedor.android.ui.adapters.others.LLandingArrayAdapter.Duby;
import com.evdedor.android.ui.fragments.DBTabBaseFragment;
import com.evdedor.android.ui.fragments.biz.DBBizAdDetailsFragment;
import com.evdedor.android.ui.fragments.profile.DBProfileFragment;
import com.evdedor.android.ui.views.DBTextView;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBDubyAPI;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParseUser;
import com.poliveira.apps.parallaxlistview.ParallaxScrollView;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.util.ByteArrayBuffer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single fragment handles comment long presses, pull-to-refresh and every click in the layout;
 * onClick dispatches on the clicked view's id.
 */
public class DubyDetailFragment2 extends DBTabBaseFragment implements AdapterView.OnItemLongClickListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Must be non-null before onViewCreated, which otherwise pops the fragment at once. loadDuby
     * later replaces it with the copy parsed from the server.
     */
    public Duby duby = null;
    /**
     * Static, so every instance shares it. It turns true when a comment's long-press dialog opens
     * and false when an item or the dialog's positive button is chosen.
     */
    public static boolean mItemLongClicked;
    /**
     * Position of duby inside dubies. When it is set and is not the last index, a vote opens the
     * next item; dubies must then be non-null, since it is read unguarded.
     */
    public Integer dubyIndex = null;
    public List<Duby> dubies;
    /**
     * Told after an add or remove favourite call answers "ok", so the caller can refresh its own
     * list.
     */
    public OnFavoriteListener mFavoriteListener;
    /**
     * Called after deleteDuby succeeds, before the fragment pops itself.
     */
    public DBProfileFragment.OnUpdateListener mProfileListener;
    /**
     * When set, a vote goes to this listener and no pass request is sent from here.
     */
    public OnVoteListener mVoteListener;
    private ImageView dubyPhotoIV;
    private MyVideoView dubyVV;
    private TextView authorUsernameTV, locationTV, numCommentsTV, dateTV, passCount2TV;
    private ProgressDialog pg;
    private DBTextView authorCommentTV;
    private ExpandableHeightListView commentsLV;
    private SwipeRefreshLayout srl;
    /**
     * The same list instance is given to commentsAdapter and again through setData, so adding or
     * removing here changes what the list shows once the adapter is notified.
     */
    private List<Comment> comments;
    /**
     * Zero-based comment page sent with each request. The delayed scroll runnable increments it
     * and onRefresh resets it to 0.
     */
    private int page = 0;
    private DDubyCommentAdapter commentsAdapter;
    private View dubyInfo, blockPosterBut, playBut, favoritesBut;
    private ImageView mAdDetailsIv;
    private View loader;
    private ParallaxScrollView mScrollView;
    private ImageView authorPhotoIV, putOutBut, passBut, starIV;
    private ImageButton mapBut;
    /**
     * Cleared when a page comes back empty, which stops further comment requests until onRefresh
     * sets it again.
     */
    private boolean loadMore = true;
    /**
     * Keeps comment requests from overlapping. loadComments sets it, and each exit of the response
     * callback clears it, except the empty-page path, which also clears it along with loadMore.
     */
    private boolean isLoading = false;
    private boolean inFavorites = false;
    private TextView favoritesLabel;
    private int preLast = 0;
    private EditText commentET;
    /**
     * Reused for several fades: dubyInfo from initViews, and passDubyLayout for the owner and in
     * togglePassDubyLayout.
     */
    private ObjectAnimator alphaAnimation;
    /**
     * Displays options. Its contents depend on whether toggleBlockCheck's callback or
     * showMoreOptions rebuilt the list last.
     */
    private ArrayAdapter blockOptionAdapter;
    /**
     * Shared by the options dialogs. It is cleared and refilled in place, not replaced, so
     * blockOptionAdapter always holds the same instance.
     */
    private List<String> options = new ArrayList<>();
    private ImageLoader myImageLoader;
    private View shareBut, passesBut, passDubyLayout, seeMore;
    /**
     * True only when the vote-status reply is exactly "1". For the owner the check never runs, so
     * it stays false and no pass request is sent without a vote listener.
     */
    private boolean canPass = false;
    /**
     * Id of the current user's favourite relationship, or null when the duby is not a favourite.
     * The favourite button uses it to choose between add and remove.
     */
    private String favoriteId = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Assigned before delegating, so the field already holds this screen's layout when the
        // base method runs.
        this.mLayoutResId = R.layout.fragment_duby_detail2;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Later calls on the same instance return right after super, so listeners and requests are
        // not set up twice.
        if (this.mHasLoaded) return;
        this.mHasLoaded = true;
        this.picassoTag = "";
        // Without an item nothing can be bound, so the fragment leaves before initViews touches
        // duby.
        if (duby == null) {
            mThis.popFragment();
            return;
        }

        // initViews must run first, because loadDuby's callback enables mAdDetailsIv, which
        // initViews looks up.
        this.initViews();
        loadDuby();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-notifies the adapter on return, since removals from comments made by the
        // CommentsFragment delete listener happen without a notify. The guard skips this when
        // there is no item id.
        if (duby != null && duby.getId() != null) {
            commentsAdapter.notifyDataSetChanged();
            DBGATracker.trackScreen("Duby Page - " + this.duby.getId());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the keyboard left open by the comment field when the fragment goes away.
        DBKeyboard.hideFrom(mThis, commentET);
        if (duby != null) {
            // For video dubies this pairs with the setExternalPlayingStatus call in updateView,
            // resuming the other audio once this screen is destroyed.
            if ((boolean) duby.get("isVideo")) {
                DBDeviceAudio.getInstance().resumeExternalPlay(mThis);
            }
        }
    }

    private void initViews() {
        mAdDetailsIv = mView.findViewById(R.id.duby_nav_addetailIv);
        // The ad-details button is visible only to a user with the biz flag who created this duby.
        // It stays disabled and half transparent until loadDuby parses the server copy.
        boolean shouldShowBit = DBUser.getCurUser().isBiz && duby.getCreatorId().equals(DBUser.getCurUser().id);
        mAdDetailsIv.setVisibility(shouldShowBit ? View.VISIBLE : View.INVISIBLE);
        mAdDetailsIv.setOnClickListener(this);
        mAdDetailsIv.setEnabled(false);
        mAdDetailsIv.setAlpha(.5f);
        srl = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_refresh_layout);
        srl.setOnRefreshListener(this);
        // Pull-to-refresh starts disabled; onRefresh still resets paging and reloads if it is
        // triggered.
        srl.setEnabled(false);
        // This dialog is dismissed at the start of every comment response callback.
        pg = new ProgressDialog(mThis);
        pg.setTitle(null);
        pg.setMessage("Loading comments...");
        pg.setIndeterminate(true);
        pg.setCanceledOnTouchOutside(false);
        srl.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        this.blockPosterBut = mView.findViewById(R.id.block_but);
        this.blockPosterBut.setOnClickListener(this);

        // The header holding the media, date and vote buttons is inflated on its own and handed to
        // the scroll view as its parallax view, so its children are found on parallaxView, not
        // mView.
        View parallaxView = this.mThis.getLayoutInflater().inflate(R.layout.aa_duby_image, mScrollView, false);
        this.dateTV = (TextView) parallaxView.findViewById(R.id.date_tv);
        this.passDubyLayout = parallaxView.findViewById(R.id.pass_duby_but_layout);
        this.playBut = parallaxView.findViewById(R.id.play_but);
        this.dubyPhotoIV = (ImageView) parallaxView.findViewById(R.id.duby_photo);
        this.dubyVV = (MyVideoView) parallaxView.findViewById(R.id.duby_video);
        this.passBut = (ImageView) parallaxView.findViewById(R.id.pass_but);
        this.passBut.setOnClickListener(this);
        putOutBut = (ImageView) parallaxView.findViewById(R.id.putout_but);
        putOutBut.setOnClickListener(this);
        this.mScrollView = (ParallaxScrollView) mView.findViewById(R.id.scroll_view);
        this.mScrollView.setParallaxView(parallaxView);
        this.passesBut = mView.findViewById(R.id.passes_but);
        this.passesBut.setOnClickListener(this);
        this.shareBut = mView.findViewById(R.id.share_but);
        this.shareBut.setOnClickListener(this);
        this.mapBut = (ImageButton) mView.findViewById(R.id.location_but);
        this.mapBut.setOnClickListener(this);
        this.commentsLV = (ExpandableHeightListView) mView.findViewById(R.id.comments_listview);
        this.commentsLV.setExpanded(true);
        this.commentsLV.setOnItemLongClickListener(this);
        this.seeMore = mView.findViewById(R.id.see_all);
        this.seeMore.setVisibility(View.GONE);
        this.seeMore.setOnClickListener(this);

        this.favoritesBut = mView.findViewById(R.id.add_to_favorite);
        this.favoritesBut.setOnClickListener(this);
        this.favoritesLabel = (TextView) mView.findViewById(R.id.favorite_text);
        this.starIV = (ImageView) mView.findViewById(R.id.favorite_star);
        // Default entries; toggleBlockCheck's callback rebuilds the list once the block status
        // returns.
        options.add(getString(R.string.report_duby));
        options.add(getString(R.string.block_poster));
        options.add(getString(R.string.unblock_poster));

        this.commentsLV.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // A state of 0 is the idle state. While the list moves the adapter is told it is
                // scrolling, and once the list settles it is refreshed.
                if (scrollState != 0) {
                    commentsAdapter.isScrolling = true;
                } else {
                    commentsAdapter.isScrolling = false;
                    commentsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Nothing is laid out yet, so there is no end of list to detect.
                if (visibleItemCount == 0) return;

                // One past the last visible row. For example, first 3 and visible 5 gives 8, which
                // equals a total of 8, so the end is reached.
                final int lastItem = firstVisibleItem + visibleItemCount;
                // The end of the list has been reached, so the next page is requested after a
                // one-second delay; page is incremented only when loadComments will go ahead.
                if (lastItem == totalItemCount) {
                    // Every scroll event at the end posts a runnable. Only the first one that
                    // finds isLoading false increments page; the others return untouched.
                    commentsLV.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isLoading || !loadMore) return;
                            page++;
                            loadComments();
                        }
                    }, 1000);
                }
            }
        });

        this.commentET = (EditText) mView.findViewById(R.id.my_comment);
        this.mKeyView = mView.findViewById(R.id.share_but2);
        // Base-class fields are set here: the view found by share_but2, and 60dp converted to
        // pixels by DBUtils.
        this.mInitBottomPadding = DBUtils.getPxFromDp(mThis, 60);
        this.mView.findViewById(R.id.duby_detail_saveCommentBtn).setOnClickListener(this);
        this.mView.findViewById(R.id.close_but).setOnClickListener(this);
        this.myImageLoader = new MyImageLoader(mThis);
        // A video shows the video view over a hidden photo. A photo hides the video view and the
        // play button and loads the image tagged with picassoTag. A NullPointerException, such as
        // from a null image URL, leaves the remaining visibilities as they were.
        try {
            if ((boolean) duby.get("isVideo")) {
                dubyPhotoIV.setVisibility(View.INVISIBLE);
                dubyVV.setVisibility(View.VISIBLE);
            } else {
                dubyPhotoIV.setVisibility(View.VISIBLE);
                dubyVV.setVisibility(View.GONE);
                // A blank image URL is not loaded; that case is the text duby handled below.
                if (!duby.getDubyImage().trim().isEmpty()) {
                    Picasso.with(mThis).load(duby.getDubyImage()).tag(picassoTag).into(dubyPhotoIV);
                }
                playBut.setVisibility(View.GONE);
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        this.authorCommentTV = (DBTextView) mView.findViewById(R.id.author_comment);
        // Any exception here, such as a null image URL or description, skips rendering the
        // description into the header.
        try {
            if (duby.getDubyImage().equals("")) {//means it is a text duby
                TextView descriptionTV = (TextView) parallaxView.findViewById(R.id.description_tv);
                // Newlines become spaces before rendering, so the header text shows on one run.
                App.renderTextView(mThis, descriptionTV, duby.getDescription().replace("\n", " "));
                authorCommentTV.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        this.dubyInfo = mView.findViewById(R.id.duby_info);
        // dubyInfo starts fully transparent; updateView starts this 500 ms fade to opaque.
        this.dubyInfo.setAlpha(0);
        this.alphaAnimation = ObjectAnimator.ofFloat(dubyInfo, View.ALPHA, 0, 1);
        this.alphaAnimation.setDuration(500);
        this.authorUsernameTV = (TextView) mView.findViewById(R.id.author_username);
        this.authorUsernameTV.setOnClickListener(this);
        this.authorUsernameTV.setTypeface(App.TF);
        this.authorCommentTV.setTypeface(App.TF);
        this.locationTV = (TextView) mView.findViewById(R.id.duby_location);
        this.locationTV.setTypeface(App.TF);
        this.numCommentsTV = (TextView) mView.findViewById(R.id.num_comments);
        this.numCommentsTV.setTypeface(App.TF);
        mView.findViewById(R.id.location_icon).setOnClickListener(this);
        mView.findViewById(R.id.duby_location).setOnClickListener(this);
        this.passCount2TV = (TextView) mView.findViewById(R.id.pass_count_2);
        passCount2TV.setTypeface(App.TF);
        authorPhotoIV = (ImageView) mView.findViewById(R.id.author_photo);
        authorPhotoIV.setOnClickListener(this);

        // Centred white rows over the options list, used by the dialogs in showMoreOptions and
        // showReportDialog.
        blockOptionAdapter = new ArrayAdapter<String>(mThis, android.R.layout.simple_spinner_dropdown_item, options) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                v.setTextColor(getResources().getColor(R.color.white));
                return v;
            }
        };
        myImageLoader.displayImage(duby.getCreatorPhoto(), authorPhotoIV, MyImageLoader.roundProfileImageOption());
        ViewGroup.LayoutParams params = commentsLV.getLayoutParams();
        // The comment list is given a fixed height: the screen height less App.fromDP of 280.
        params.height = App.SCREEN_HEIGHT - App.fromDP(mThis, 280);
        commentsLV.setLayoutParams(params);
        this.comments = new ArrayList<>();
        this.commentsAdapter = new DDubyCommentAdapter(mThis, comments);
        this.commentsLV.setAdapter(this.commentsAdapter);
        // Order matters. blockOptionAdapter, the adapter and comments must exist before these
        // calls, and updateView starts the dubyInfo fade built above.
        this.toggleBlockCheck();
        this.updateView();
        this.toggleFavoriteBut();
        this.loadComments();

        // A viewer who is not the creator gets no date and a server check of their vote. The
        // creator sees the creation date with the year, and the vote area at half alpha with the
        // arrow icon and put-out hidden.
        if (!duby.getCreatorId().equals(DBUser.getCurUser().id)) {
            this.dateTV.setVisibility(View.GONE);
            this.checkIfCurrentUserHasVoted();
        } else {
            this.dateTV.setText(DateUtils.formatDateTime(mThis, duby.getCreatedAt(), DateUtils.FORMAT_SHOW_YEAR));
            this.passDubyLayout.setVisibility(View.VISIBLE);
            this.passBut.setImageResource(R.drawable.ic_arrow_circle);
            this.putOutBut.setVisibility(View.INVISIBLE);
            // Reassigned after updateView has already started the dubyInfo fade, so this second
            // fade targets passDubyLayout.
            this.alphaAnimation = ObjectAnimator.ofFloat(passDubyLayout, View.ALPHA, 0, 0.5f);
            this.alphaAnimation.setDuration(500);
            this.alphaAnimation.start();
        }

    }

    private void loadDuby() {
        // Refetches the item by id. On a parse success the field is replaced and the ad-details
        // button enabled. The views already bound are not redrawn, so only later reads such as
        // share, ad details and vote see the new object.
        DubyRequest.getDubyData(mThis, duby.id, new AbstractDubyRequest.CallBack() {
            @Override
            public void run(Integer resultCode, String result) {
                DBLoading.hide();
                try {
                    JSONObject response = new JSONObject(result);
                    duby = Duby.fromJSON(response);
                    mAdDetailsIv.setEnabled(true);
                    mAdDetailsIv.setAlpha(1.0f);
                } catch (JSONException e) {
                    Logger.write(e);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // isLoading is forced false so an unfinished request cannot block the reload. The list is
        // cleared, page 0 is requested, and loadMore is set again after a previous empty page.
        this.isLoading = false;
        this.loadMore = true;
        this.page = 0;
        this.comments.clear();
        this.loadComments();
    }

    private void updateView() {
        try {
            // A video starts playing at once with the play button hidden. A tap on the video
            // pauses it and shows play, and play resumes it. Completion or an error brings the
            // play button back, and an error also shows a toast.
            if ((boolean) duby.get("isVideo")) {
                // Marks external audio as playing-over; onDestroy resumes it for video items.
                DBDeviceAudio.getInstance().setExternalPlayingStatus();
                playBut.setVisibility(View.GONE);
                final ProgressBar videoLoader = (ProgressBar) mView.findViewById(R.id.video_loader);
                Uri video = Uri.parse(duby.getDubyVideo());
                videoLoader.setVisibility(View.VISIBLE);
                dubyVV.setVideoURI(video);
                dubyVV.start();
                this.playBut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playBut.setVisibility(View.GONE);
                        dubyVV.start();

                    }
                });
                this.dubyVV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dubyVV.pause();
                        playBut.setVisibility(View.VISIBLE);
                    }
                });
                this.dubyVV.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        playBut.setVisibility(View.VISIBLE);
                        App.showToast(mThis, DubyDetailFragment2.this.getString(R.string.internet_connection_error));
                        // Returning false means the player treats the error as unhandled and then
                        // calls the completion listener, which also shows the play button.
                        return false;
                    }
                });
                this.dubyVV.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        playBut.setVisibility(View.VISIBLE);
                    }
                });
                this.dubyVV.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Once prepared, the video is scaled to fit and the loader is hidden.
                        mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                        videoLoader.setVisibility(View.GONE);

                    }
                });
            } else this.playBut.setVisibility(View.GONE);
            this.authorCommentTV.setSpanText(duby.getDescription());
            String contributorName = "@" + duby.getCreatorUsername();
            this.authorUsernameTV.setText(contributorName);
            int commentNum = 0;

            try {
                // The count comes as text; a parse failure leaves 0. For example, "1" gives "1
                // Comment", while "0" and "12" give "0 Comments" and "12 Comments".
                commentNum = Integer.valueOf(duby.getNumComments());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Log.d("Comments Count", duby.getNumComments());
            this.numCommentsTV.setText(commentNum + " Comment" + (commentNum > 1 ? "s" : ""));
            this.locationTV.setText(duby.getLocation());
            this.passCount2TV.setText(App.parseInfluence(duby.numUsersSharedTo));
            this.alphaAnimation.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadComments() {
        // Both guards return without changing page. The scroll runnable checks the same flags
        // before incrementing, so a page is never skipped by these returns.
        if (this.isLoading) return;
        if (!this.loadMore) return;
        this.isLoading = true;

        // Asks for 20 comments on the current page, but the loop below keeps at most the first 5
        // returned. For example, 12 returned adds 5 and shows "see all", and 3 returned adds 3.
        DubyRequest.getDubyComments(mThis, this.duby, this.page, 20, new AbstractDubyRequest.CallBack() {
            @Override
            public void run(Integer resultCode, String result) {
                pg.dismiss();
                srl.setRefreshing(false);
                // A non-200 reply shows a network toast and clears isLoading. loadMore stays true,
                // so a later scroll to the end can request again.
                if (resultCode != 200) {
                    mThis.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            App.showToast(mThis, mThis.getString(R.string.internet_connection_error));
                        }
                    });
                    isLoading = false;
                    return;
                }
                try {
                    JSONObject response = new JSONObject(result);
                    // The result field is read as a string and parsed again into an array.
                    JSONArray array = new JSONArray(response.getString("result"));
                    int count = array.length();
                    // An empty page ends paging; the existing list is kept and the adapter is not
                    // touched.
                    if (count == 0) {
                        isLoading = false;
                        loadMore = false;
                        return;
                    }

                    for (int i = 0; i < Math.min(5, count); i++) {
                        try {
                            // Each element is parsed on its own, so one malformed comment is
                            // skipped without dropping the rest of the page.
                            JSONObject items = new JSONObject(array.getString(i));
                            Comment comment = new Comment();
                            comment.setCommenterID(items.getString("sender"));
                            comment.setCommenterUserName(items.getString("sender_username"));
                            Logger.write("Commenter photo: " + items.getString("senderPhoto"));
                            comment.setCommenterPhoto(items.getString("senderPhoto"));
                            comment.setId(items.getString("id"));
                            comment.setTimeCreated(items.getLong("createdAt"));
                            comment.setMessage(items.getString("message"));
                            comments.add(comment);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // More than 5 returned items reveals "see all", which opens the full comment
                    // list.
                    if (count > 5) {
                        seeMore.setVisibility(View.VISIBLE);
                    }
                    commentsAdapter.setData(comments);
                    commentsAdapter.notifyDataSetChanged();
                    isLoading = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    isLoading = false;
                    srl.setRefreshing(false);
                    App.showToast(mThis, mThis.getString(R.string.internet_connection_error));
                }
            }
        });
    }

    public void saveComment(final View v) {
        // The text is trimmed, so an input of only spaces sends nothing.
        String comment = this.commentET.getText().toString().trim();

        if (comment.length() > 0) {
            DBKeyboard.hideFrom(mThis, commentET);
            // The save button is disabled and the text greyed while the request runs, to block a
            // second send. The button is re-enabled whatever the result.
            v.setEnabled(false);
            commentET.setTextColor(getResources().getColor(R.color.lb_grey));
            // Built locally from the current user, so the appended comment carries no id or photo
            // from the server.
            final Comment com = new Comment();
            com.setMessage(comment);
            com.setTimeCreated(System.currentTimeMillis());
            com.setCommenterUsername(DBUser.getCurUser().username);
            com.setCommenterID(DBUser.getCurUser().id);
            DubyRequest.saveComment(mThis, duby, com, new AbstractDubyRequest.CallBack() {
                @Override
                public void run(Integer resultCode, String result) {
                    v.setEnabled(true);
                    // The reply can arrive after the fragment is detached; resources and views are
                    // only touched while it is still added.
                    if (getActivity() != null && isAdded()) {
                        commentET.setTextColor(getResources().getColor(R.color.white));
                        if (resultCode == 200) {
                            commentET.setText("");
                            DubyDetailFragment2.this.comments.add(com);
                            DubyDetailFragment2.this.commentsAdapter.notifyDataSetChanged();
                            // Scrolls so the new last comment, at index size minus 1, is at the
                            // top, over 100 ms.
                            commentsLV.smoothScrollToPositionFromTop(comments.size() - 1, 0, 100);

                        }
                    }
                }
            });
        }
    }

    public void goBack() {
        this.mThis.popFragment();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.duby_nav_addetailIv:
                DBBizAdDetailsFragment detailsFragment = new DBBizAdDetailsFragment();
                // The ad-details screen receives a DBDuby built from the current item.
                detailsFragment.mDuby = new DBDuby(this.duby);
                this.mThis.pushFragment(detailsFragment);
                break;
            case R.id.close_but:
                goBack();
                break;
            case R.id.pass_but:
            case R.id.putout_but:
                // A playing video is stopped before the screen moves on; a failure to stop is only
                // printed.
                if ((boolean) this.duby.get("isVideo")) {
                    try {
                        this.dubyVV.stopPlayback();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                DBGATracker.trackAction(view.getId() == R.id.pass_but ? "Passed on Duby page" : "Putout on duby Page");
                passDubyLayout.setVisibility(View.GONE);
                // True for pass and false for put out. The vote controls are hidden at once,
                // before any reply.
                final boolean pass = view.getId() == R.id.pass_but;
                if (mVoteListener != null) {
                    mVoteListener.onDubyHasVoted(pass);
                } else {
                    // Without a vote listener the request goes out only when the status check
                    // allowed voting. A non-200 reply brings the vote controls back.
                    if (canPass) {
                        Log.d("Detail", "passDuby");
                        DubyRequest.passDuby(mThis, duby, pass, new AbstractDubyRequest.CallBack() {
                            @Override
                            public void run(Integer resultCode, String result) {
                                if (resultCode != 200) {
                                    togglePassDubyLayout(true);
                                }
                            }
                        });
                    }
                }
                // Advances through dubies. For example, with 4 items, index 2 opens index 3 after
                // 200 ms, while index 3 or a null index goes back. The break skips goBack; an
                // exception while posting falls through to goBack.
                if (dubyIndex != null && dubyIndex != dubies.size() - 1) {
                    try {
                        dubyPhotoIV.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The next screen gets the same list, the next index and the
                                    // favourite and profile listeners. mVoteListener is not
                                    // copied, so that screen sends its own pass requests.
                                    DubyDetailFragment2 detailFragment = new DubyDetailFragment2();
                                    detailFragment.duby = dubies.get(dubyIndex + 1);
                                    detailFragment.dubies = dubies;
                                    detailFragment.dubyIndex = dubyIndex + 1;
                                    detailFragment.mFavoriteListener = mFavoriteListener;
                                    detailFragment.mProfileListener = mProfileListener;
                                    mThis.pushFragment(detailFragment);
                                    // The new screen is pushed first and then the previous entry
                                    // is removed, so back from the next item does not return here.
                                    mThis.removePrevFragmentInStack();

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }, 200);
                        break;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                goBack();
                break;
            case R.id.block_but:
                showMoreOptions();
                break;
            case R.id.share_but:
                // Any non-null video URL takes the download-and-share path; otherwise the bitmap
                // shown in the photo view is shared.
                if (duby.getDubyVideo() != null)
                    shareVideoDuby(mThis, duby);
                else
                    sharePhotoDuby(mThis, dubyPhotoIV, duby);
                break;
            case R.id.see_all:
                CommentsFragment fragment = new CommentsFragment();
                fragment.duby = duby;
                // Deletions made in the full comment list are mirrored into this list; onResume's
                // notify shows the change.
                fragment.mListener = new CommentsFragment.OnCommentDeletedListener() {
                    @Override
                    public void onCommentDeleted(Comment comment) {
                        comments.remove(comment);
                    }
                };
                mThis.pushFragment(fragment);
                break;
            case R.id.duby_detail_saveCommentBtn:
                // The button is passed so saveComment can disable it during the request.
                saveComment(mView.findViewById(R.id.duby_detail_saveCommentBtn));
                break;
            case R.id.add_to_favorite:
                // Hidden until the request answers "ok". After 500 ms the favourite status is
                // refetched, which updates favoriteId and fades the button back in. Any other
                // answer leaves it hidden.
                view.setVisibility(View.INVISIBLE);
                if (favoriteId == null) {
                    DubyRequest.addToFavorite(mThis, duby.getId(), new AbstractDubyRequest.CallBack() {
                        @Override
                        public void run(Integer resultCode, String result) {
                            if (result.equals("ok")) {
                                App.showToast(mThis, mThis.getString(R.string.added_to_favorites));
                                if (mFavoriteListener != null) mFavoriteListener.onDubyFavoriteChanged();
                                favoritesBut.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        toggleFavoriteBut();
                                    }
                                }, 500);
                                DBGATracker.trackAction("Added to favorite " + duby.getId());
                            }
                        }
                    });
                } else {
                    DubyRequest.removeFromFavorites(mThis, favoriteId, new AbstractDubyRequest.CallBack() {
                        @Override
                        public void run(Integer resultCode, String result) {
                            if (result.equals("ok")) {
                                App.showToast(mThis, mThis.getString(R.string.removed_from_favorites));
                                if (mFavoriteListener != null) mFavoriteListener.onDubyFavoriteChanged();
                                favoritesBut.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        toggleFavoriteBut();
                                    }
                                }, 500);
                                DBGATracker.trackAction("Removed from favorite " + duby.getId());
                            }
                        }
                    });
                }
                break;
            case R.id.author_photo:
            case R.id.author_username:
                String userId = duby.getCreatorId();
                // Tapping the author opens their profile, but not when the author is the current
                // user.
                if (!userId.equals(ParseUser.getCurrentUser().getObjectId())) {
                    DBFragmentHelper.pushProfile(mThis, userId);
                }
                break;
            case R.id.passes_but:
                DBFragmentHelper.pushPassers(mThis, duby.getId());
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
        // Static flag shared across instances, cleared when the dialog handles a choice.
        mItemLongClicked = true;
        Comment comment = this.comments.get(position);
        final String selectedText = comment.getMessage();
        final AlertDialog ad;
        final List options = new ArrayList<>();
        options.add(getString(R.string.copy_comment));
        String userId = DBUser.getCurUser().id;
        String username = DBUser.getCurUser().username;

        Logger.write(comments.get(position).getCommenterID());
        // Delete is offered to the duby's creator and to the comment's author. The author match
        // compares usernames ignoring case, so "Ann" matches "ann".
        if (userId.equals(this.duby.getCreatorId()) || this.comments.get(position).getCommenterUserName().equalsIgnoreCase(username)) {
            options.add(getString(R.string.delete));
        }
        options.add(getString(R.string.cancel));

        ListView view2 = new ListView(mThis);
        view2.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{0xffffff, 0xffcccccc, 0xffffff}));
        view2.setDividerHeight(1);
        view2.setBackgroundColor(getResources().getColor(R.color.very_dark_green));
        ArrayAdapter adapter2 = new ArrayAdapter<String>(mThis, android.R.layout.simple_spinner_dropdown_item, options) {
            @NonNull
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                v.setTextColor(getResources().getColor(R.color.white));
                return v;
            }
        };
        view2.setAdapter(adapter2);
        ad = App.createAlertDialog(mThis, null, null).create();

        view2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (options.get(i).equals(DubyDetailFragment2.this.getString(R.string.copy_comment))) {
                    // Below API 11 the older text clipboard is used; later versions set a
                    // plain-text clip labelled "Duby Comment".
                    if (Build.VERSION.SDK_INT < 11) {
                        ((ClipboardManager) DubyDetailFragment2.this.mThis.getSystemService(Context.CLIPBOARD_SERVICE)).setText(selectedText);
                    } else {
                        ((android.content.ClipboardManager) DubyDetailFragment2.this.mThis.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Duby Comment", selectedText));
                    }
                    App.showToast(DubyDetailFragment2.this.mThis, DubyDetailFragment2.this.getString(R.string.comment_copied));
                }
                if (options.get(i).equals(DubyDetailFragment2.this.getString(R.string.delete))) {
                    DubyRequest.deleteComment(mThis, comment.getId(), new AbstractDubyRequest.CallBack() {
                        @Override
                        public void run(Integer resultCode, String result) {
                            // A success code with an empty result counts as a successful delete;
                            // the comment chosen at the long press is removed.
                            if (resultCode != null && resultCode >= 200 && resultCode < 300 && result.isEmpty()) {
                                // Removes the comment object taken from comments at the
                                // long-pressed position.
                                comments.remove(comment);
                                commentsAdapter.notifyDataSetChanged();
                                App.showToast(mThis, mThis.getString(R.string.comment_deleted));
                            }
                        }
                    });
                }
                // Any choice, including Cancel, ends here and closes the dialog.
                mItemLongClicked = false;
                ad.dismiss();
            }
        });
        ad.setButton(DialogInterface.BUTTON_POSITIVE, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mItemLongClicked = false;
                ad.dismiss();
            }
        });

        ad.setView(view2);
        ad.show();
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    private void updateFavoriteBut(boolean favorite) {
        if (favorite) {
            this.favoritesLabel.setText(R.string.action_unfavorite);
            starIV.setImageResource(R.drawable.ic_star_filled);
        } else {
            this.favoritesLabel.setText(R.string.favorite);
            starIV.setImageResource(R.drawable.ic_star);
        }
        // The favourite click hides the button. The refreshed status shows it again with a 200 ms
        // fade from transparent; if it was already visible, only the label and star change.
        if (this.favoritesBut.getVisibility() == View.INVISIBLE) {
            this.favoritesBut.setVisibility(View.VISIBLE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(this.favoritesBut, View.ALPHA, 0, 1).setDuration(200);
            animator.start();
        }
    }

    private void toggleFavoriteBut() {
        // Asks whether the current user has this duby as a favourite. An empty result array means
        // not a favourite, and the first element's relationshipId is kept for removal. A parse
        // failure is logged and leaves the button as it was.
        DubyRequest.getDubyUserFavoritesRelationship(mThis, duby.getId(), new AbstractDubyRequest.CallBack() {
            @Override
            public void run(Integer resultCode, String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    JSONArray array = response.getJSONArray("result");
                    if (array.length() == 0) {
                        favoriteId = null;
                        updateFavoriteBut(false);
                    } else {
                        JSONObject myResponse = new JSONObject(array.getString(0));
                        favoriteId = myResponse.getString("relationshipId");
                        updateFavoriteBut(true);
                    }
                } catch (JSONException e) {
                    Logger.write(e);
                }
            }
        });
    }

    private void togglePassDubyLayout(boolean show) {
        // true shows the voting state: pass icon, put-out visible, and a fade of the layout to
        // half alpha. false shows the arrow icon at full alpha with put-out gone.
        if (show) {
            passBut.setImageResource(R.drawable.ic_pass);
            passDubyLayout.setVisibility(View.VISIBLE);
            putOutBut.setVisibility(View.VISIBLE);
            alphaAnimation = ObjectAnimator.ofFloat(passDubyLayout, View.ALPHA, 0, 0.5f);
            alphaAnimation.setDuration(500);
            alphaAnimation.start();
        } else {
            passDubyLayout.setAlpha(1.0f);
            passDubyLayout.setVisibility(View.VISIBLE);
            passBut.setImageResource(R.drawable.ic_arrow_circle);
            putOutBut.setVisibility(View.GONE);
        }
    }

    private void checkIfCurrentUserHasVoted() {
        // Hidden until the server answers; a non-200 reply is only logged and the controls stay
        // hidden.
        this.passDubyLayout.setVisibility(View.GONE);
        DubyRequest.loggedInUserHasVoted(mThis, duby.getId(), new AbstractDubyRequest.CallBack() {
            @Override
            public void run(Integer statusCode, String response) {
                if (statusCode == 200) {
                    // Only "1" enables voting. For every other reply togglePassDubyLayout(false)
                    // shows the arrow state, and "2" or "3" also picks which badge is visible.
                    canPass = response.equals("1");
                    togglePassDubyLayout(canPass);

                    switch (response) {
                        case "2":
                            mView.findViewById(R.id.passed_badge).setVisibility(View.GONE);
                            mView.findViewById(R.id.putout_badge).setVisibility(View.VISIBLE);
                            break;
                        case "3":
                            mView.findViewById(R.id.passed_badge).setVisibility(View.VISIBLE);
                            mView.findViewById(R.id.putout_badge).setVisibility(View.GONE);
                            break;
                    }
                } else {
                    Logger.write(response);
                }
            }
        });
    }

    /**
     * Static, so other screens can share a video without this fragment. The loading indicator is
     * shown here and hidden in onPostExecute.
     */
    public static void shareVideoDuby(final Context context, final Duby item) {
        DBLoading.show(context);
        new AsyncTask<String, Void, File>() {
            @Override
            protected File doInBackground(String... strings) {
                try {
                    // The first argument is the video URL; the second, the item id, is only
                    // logged.
                    URL url = new URL(strings[0]);
                    Log.d("Video File", strings[0] + "\n" + strings[1]);
                    File file = DBFileManager.createVideoFile(context);
                    /* Open a connection to that URL. */
                    URLConnection ucon = url.openConnection();
                    ucon.setReadTimeout(10000);
                    // Connecting may take up to 120 s, while each read waits at most 10 s.
                    ucon.setConnectTimeout(120000);
                    InputStream inputStream = ucon.getInputStream();
                    ByteArrayBuffer baf = new ByteArrayBuffer(1024);
                    try {
                        BufferedInputStream bufferedInput = new BufferedInputStream(inputStream);

                        int current = 0;
                        // The whole video is read byte by byte into memory before anything is
                        // written. The buffer starts at 1024 bytes and grows as it is appended.
                        while ((current = bufferedInput.read()) != -1) {
                            baf.append((byte) current);
                        }
                    } finally {
                        inputStream.close();
                    }

                    // The downloaded bytes go into the file created by DBFileManager, and that
                    // file is returned to onPostExecute.
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        fos.write(baf.toByteArray());
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                    return file;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any failure in download or write returns null, so onPostExecute hides the loader
                // and shares nothing.
                return null;
            }

            @Override
            protected void onPostExecute(File file) {
                DBLoading.hide();
                if (file == null) return;
                Log.d("Saved Video Path", file.getAbsolutePath());
                try {
                    // The authority string must match a FileProvider declared in the app manifest,
                    // or getUriForFile throws and sharing is skipped.
                    Uri photoURI = FileProvider.getUriForFile(context, "com.evdedor.android.provider", file);

                    Intent shareIntent = new Intent(Intent.ACTION_SEND, null);
                    shareIntent.setType("video/*");
                    // Lets the chosen receiving app read the content URI of the saved file.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Check out my Duby. Duby app is the fastest growing cannabis community online. Follow me, @" + item.getCreatorUsername() + ", on duby App app.example/download");
                    context.startActivity(Intent.createChooser(shareIntent, "Share to"));

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }.execute(item.getDubyVideo(), item.id);
    }

    /**
     * Static helper that shares whatever bitmap the given ImageView shows. context must be an
     * Activity, because the result is posted through runOnUiThread.
     */
    public static void sharePhotoDuby(final Context context, final ImageView imageView, final Duby item) {
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setIndeterminate(true);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage("Please wait");
        pd.show();
        new Thread() {
            @Override
            public void run() {
                // The loop body runs once, because interrupt() at its end makes the next check
                // fail.
                while (!isInterrupted()) {
                    try {
                        // Fails with a cast or null error when the view holds no bitmap drawable.
                        // The catch then only dismisses the progress dialog.
                        final Bitmap bitmapImage = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        bitmapImage.compress(Bitmap.CompressFormat.JPEG, 80, bytes);
                        // Saves the bitmap to the shared image store, titled with the image URL's
                        // hash code, and the returned content URI string is used as the stream. A
                        // failure there also lands in the catch.
                        final String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmapImage, item.getDubyImage().hashCode() + "", null);
                        final Uri photoURI = Uri.parse(path);
                        final Intent shareIntent = new Intent(Intent.ACTION_SEND, null);
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "Check out my Duby. Duby app is the fastest growing cannabis community online. Follow me, @" + item.getCreatorUsername() + ", on duby App app.example/download");
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pd.dismiss();
                                context.startActivity(Intent.createChooser(shareIntent, "Share to"));
                            }
                        });
                    } catch (Exception ex) {
                        pd.dismiss();
                    }
                    interrupt();
                }
            }
        }.start();


    }

    private void showMoreOptions() {
        // Rebuilds the shared options list as exactly two entries: "Delete duby" for the owner or
        // "Report duby" for others, then "Cancel". This replaces any block entries
        // toggleBlockCheck added.
        this.options.clear();
        boolean owns = duby.getCreatorId().equals(DBUser.getCurUser().id);
        String title = owns ? "Delete duby" : "Report duby";
        this.options.add(title);
        this.options.add("Cancel");
        this.blockOptionAdapter.notifyDataSetChanged();
        ListView view = new ListView(mThis);
        view.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{0xffffff, 0xffcccccc, 0xffffff}));
        view.setDividerHeight(1);
        view.setBackgroundColor(getResources().getColor(R.color.very_dark_green));
        view.setAdapter(this.blockOptionAdapter);
        final AlertDialog alertDlg = App.createAlertDialog(mThis, null, null).create();
        alertDlg.setView(view);
        alertDlg.setButton(DialogInterface.BUTTON_POSITIVE, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                alertDlg.dismiss();
            }
        });
        alertDlg.show();
        // The listener is attached after show; selections match the English labels set above, and
        // Cancel only dismisses.
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String option = options.get(i);
                switch (option) {
                    case "Report duby":
                        reportDuby();
                        break;
                    case "Delete duby":
                        deleteDuby();
                        break;
                }
                alertDlg.dismiss();
            }
        });
    }

    private void deleteDuby() {
        DBLoading.show(mThis);
        // The loader is shown until the API answers. When handleError returns true, the profile
        // listener is told and the fragment pops itself.
        DBDubyAPI.deleteDuby(this.duby.getId(), new APICallback() {
            @Override
            public void onCompleted(String response) {
                DBLoading.hide();
                if (handleError(response)) {
                    if (mProfileListener != null) {
                        mProfileListener.onProfileUpdated();
                    }
                    goBack();
                }
            }
        });
    }

    private void reportDuby() {
        DBLoading.show(mThis);
        // When handleError returns true, a short toast confirms the report; the fragment stays
        // open.
        DBDubyAPI.reportDuby(this.duby.getId(), new APICallback() {
            @Override
            public void onCompleted(String response) {
                DBLoading.hide();
                if (handleError(response)) {
                    Toast.makeText(mThis, "Duby has been reported.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showReportDialog() {
        ListView view = new ListView(mThis);
        view.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{0xffffff, 0xffcccccc, 0xffffff}));
        view.setDividerHeight(1);
        view.setBackgroundColor(getResources().getColor(R.color.very_dark_green));
        view.setAdapter(this.blockOptionAdapter);
        final AlertDialog ad = App.createAlertDialog(mThis, null, null).create();
        // Not cancelable, so it closes only through a list choice or the positive button.
        ad.setCancelable(false);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Choices match by localized label. The report entry sends DubyRequest.deleteDuby
                // for this id and thanks the user on "ok".
                if (options.get(i).equals(getString(R.string.report_duby))) {
                    DubyRequest.deleteDuby(mThis, duby.getId(), new AbstractDubyRequest.CallBack() {
                        @Override
                        public void run(Integer resultCode, String result) {
                            if (result.equalsIgnoreCase("ok")) {
                                App.showToast(mThis, "Thank you for notifying us about this duby.");
                            }
                        }
                    });
                }
                // Block and unblock refresh the block status on "ok", which rebuilds options so
                // the opposite action shows next time.
                if (options.get(i).equals(getString(R.string.block_poster))) {
                    DubyRequest.blockUser(mThis, duby.getCreatorId(), new AbstractDubyRequest.CallBack() {
                        @Override
                        public void run(Integer resultCode, String result) {
                            if (result.equalsIgnoreCase("ok")) {
                                toggleBlockCheck();
                                App.showToast(mThis, "@" + duby.getCreatorUsername() + " was blocked successfully");
                            }
                        }
                    });
                }
                if (options.get(i).equals(getString(R.string.unblock_poster))) {
                    DubyRequest.unBlockUser(mThis, duby.getCreatorId(), new AbstractDubyRequest.CallBack() {
                        @Override
                        public void run(Integer resultCode, String result) {
                            if (result.equalsIgnoreCase("ok")) {
                                toggleBlockCheck();
                                App.showToast(mThis, "@" + duby.getCreatorUsername() + " was unblocked successfully");
                            }
                        }
                    });
                }
                ad.dismiss();
            }
        });
        ad.setButton(DialogInterface.BUTTON_POSITIVE, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ad.dismiss();
            }
        });
        try {
            ad.setView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ad.show();
    }

    private void toggleBlockCheck() {
        try {
            // Rebuilds options from the block status. A non-200 reply gives report, block and
            // cancel and returns without notifying the adapter. On 200, "yes" in any case gives
            // unblock, any other reply gives block, and the adapter is then notified.
            DubyRequest.userIsBlocked(mThis, duby.getCreatorId(), new AbstractDubyRequest.CallBack() {
                @Override
                public void run(Integer resultCode, String result) {
                    Logger.write("BLOCK STATUS: " + result);
                    options.clear();
                    options.add(getString(R.string.report_duby));
                    if (resultCode != 200) {
                        try {
                            DubyDetailFragment2.this.options.add(getString(R.string.block_poster));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            DubyDetailFragment2.this.options.remove(getString(R.string.unblock_poster));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        DubyDetailFragment2.this.options.add(getString(R.string.cancel));
                        return;
                    }
                    if (result.equalsIgnoreCase("yes")) {
                        options.add(getString(R.string.unblock_poster));
                    } else {
                        options.add(getString(R.string.block_poster));
                    }
                    options.add(getString(R.string.cancel));
                    DubyDetailFragment2.this.blockOptionAdapter.notifyDataSetChanged();
                }
            });


        } catch (Exception ex) {
            // Catches only exceptions thrown while starting the request, not those inside the
            // callback.
            ex.printStackTrace();
        }
    }

    /**
     * Gets the vote in place of the pass request: true for pass, false for put out.
     */
    interface OnVoteListener {
        void onDubyHasVoted(boolean pass);
    }

    /**
     * Notified after a favourite is added or removed successfully.
     */
    public interface OnFavoriteListener {
        void onDubyFavoriteChanged();
    }

}
