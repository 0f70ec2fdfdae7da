/*
 * Shows the comments of one duby in a list, fetching them 30 per page through
 * DubyRequest.getDubyComments and appending each parsed DDubyCommentAdapter.Comment to the
 * comments list that DDubyCommentAdapter renders. The duby field must be set before the view is
 * created, because the first load runs from onViewCreated and doSearch returns at once while duby
 * is null. Scrolling to the bottom raises page and loads the next batch, until a short page clears
 * loadMore. A long press opens a dialog to copy the comment or, for the duby's creator or the
 * comment's author, to delete it on the server. After a delete the comment leaves the list and
 * mListener is told.
 */
package com.evdedor.android.ui.fragments.home;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evdedor.android.App;
import com.evdedor.android.R;
import com.evdedor.android.helpers.others.AbstractDubyRequest;
import com.evdedor.android.helpers.others.DubyRequest;
import com.evdedor.android.helpers.others.ExpandableHeightListView;
import com.evdedor.android.helpers.others.Logger;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.adapters.others.DDubyCommentAdapter;
import com.evdedor.android.ui.adapters.others.LLandingArrayAdapter;
import com.evdedor.android.ui.fragments.DBTabBaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsFragment extends DBTabBaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Zero-based page index; the scroll listener raises it by one before each next-page load, and
     * nothing in this class resets it.
     */
    private int page = 0;
    /**
     * Item count at which the last next-page load fired, so that reaching the bottom once triggers
     * only one load.
     */
    private int preLast = 0;
    private String searchKey = "";
    /**
     * Backing list shared with commentsAdapter; results are appended here and deletions remove
     * from it.
     */
    private List<DDubyCommentAdapter.Comment> comments = new ArrayList<>();
    private DDubyCommentAdapter commentsAdapter;
    private ExpandableHeightListView dubyGV;
    private int buttonId;
    private ProgressBar pb;
    private boolean isLoading = false;
    /**
     * Cleared once a page returns fewer than 30 comments, which stops any further scroll-triggered
     * loads.
     */
    private boolean loadMore = true;
    private String requestHash;

    /**
     * The duby whose comments are shown; it must be assigned before onViewCreated, and its creator
     * id decides who may delete.
     */
    public LLandingArrayAdapter.Duby duby;
    /**
     * Told about each successful delete, after the comment has left the list.
     */
    public OnCommentDeletedListener mListener;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Assigned before handing off to the superclass, whose onCreateView returns the view.
        mLayoutResId = R.layout.fragment_comments2;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // mHasLoaded makes the view setup and the first load happen only once; any later call of
        // onViewCreated returns here.
        if (mHasLoaded)
            return;

        mHasLoaded = true;
        picassoTag = "CommentImage";
        initViews();
        doSearch();
    }

    private void initViews() {
        pb = (ProgressBar) mView.findViewById(R.id.progress_bar);
        pb.setVisibility(View.GONE);
        dubyGV = (ExpandableHeightListView) mView.findViewById(R.id.comments_lv);
        dubyGV.setFocusable(false);

        dubyGV.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Same scroll-state bookkeeping as the search grid: the adapter gets the visible
                // range when a touch scroll starts, a scrolling flag while the list moves, and a
                // redraw once it is idle.
                if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    commentsAdapter.lastFirstVisibleItem = dubyGV.getFirstVisiblePosition();
                    commentsAdapter.lastVisibleItem = dubyGV.getLastVisiblePosition();
                }
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    commentsAdapter.isScrolling = true;
                } else {
                    commentsAdapter.firstVisibleItem = dubyGV.getFirstVisiblePosition();
                    commentsAdapter.isScrolling = false;
                    commentsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (visibleItemCount == 0)
                    return;

                int lastItem = firstVisibleItem + visibleItemCount;

                // Example: rows 20 to 29 visible with 30 items gives lastItem 30. If preLast is
                // not yet 30 and loading is allowed, page goes from 0 to 1 and the next batch is
                // requested; preLast then becomes 30, so further scroll events at the same count
                // do nothing.
                if (lastItem == totalItemCount) {

                    if (preLast != lastItem) { //to avoid multiple calls for last item
                        if (!isLoading && loadMore) {
                            page++;
                            doSearch();
                        }
                        preLast = lastItem;
                    }
                }
            }

        });

        // The adapter has to exist before doSearch runs, because its callback passes the parsed
        // comments to commentsAdapter.
        commentsAdapter = new DDubyCommentAdapter(mThis, comments);
        dubyGV.setAdapter(commentsAdapter);

        dubyGV.setOnItemLongClickListener(this);

        mView.findViewById(R.id.cancel_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mThis.popFragment();
            }
        });
    }

    /**
     * Stores the key, then loads the current page with showLoader set to true.
     */
    public void doSearch(String key) {
        searchKey = key;
        doSearch(true);
    }

    private void doSearch() {
        doSearch(false);
    }

    /**
     * Shows the progress bar and requests the current page of 30. The callback appends rather than
     * replaces, so page must point past the pages already loaded.
     */
    public void doSearch(final boolean showLoader) {
        if (duby == null) {
            return;
        }
        pb.setVisibility(View.VISIBLE);

        requestHash = App.generateString(10);

        DubyRequest.getDubyComments(mThis, duby, page, 30, new AbstractDubyRequest.CallBack() {

            @Override
            public void run(Integer responseCode, String response) {
                pb.setVisibility(View.GONE);

                // Any code other than 200 only hides the progress bar, leaving the list and
                // loadMore untouched.
                if (responseCode != 200) {
                    return;
                }
                try {
                    JSONObject responseObj = new JSONObject(response);
                    // The "result" field is read as a string and then parsed again as a JSON
                    // array.
                    JSONArray jArray = new JSONArray(responseObj.getString("result"));
                    int len = jArray.length();

                    // An empty page ends paging.
                    if (len == 0) {
                        isLoading = false;
                        loadMore = false;
                        return;
                    }

                    // A partly filled page is the last one: for example, 12 comments clear
                    // loadMore but those 12 are still appended.
                    if (len < 30) {
                        loadMore = false;
                    }

                    for (int i = 0; i < len; i++) {

                        try {
                            // Every field is required; a missing one sends that comment to the
                            // catch, where it is logged and skipped, while comments already added
                            // from the page stay in the list.
                            JSONObject jObj = new JSONObject(jArray.getString(i));
                            DDubyCommentAdapter.Comment comment = new DDubyCommentAdapter.Comment();
                            Logger.write("Commenter photo: " + jObj.getString("senderPhoto"));
                            comment.setCommenterID(jObj.getString("sender"));
                            comment.setCommenterUserName(jObj.getString("sender_username"));
                            comment.setCommenterPhoto(jObj.getString("senderPhoto"));
                            comment.setId(jObj.getString("id"));
                            comment.setTimeCreated(jObj.getLong("createdAt"));
                            comment.setMessage(jObj.getString("message"));

                            comments.add(comment);

                        } catch (Exception e) {
                            Logger.write(e);
                        }
                    }

                    // Hands the same list to the adapter after the whole page has been added.
                    commentsAdapter.setData(comments);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Unlike clear in the search fragment, there is no null check, so it must run after initViews
     * has created the adapter.
     */
    public void clear() {
        comments.clear();
        commentsAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // The comment is captured as an object at press time, so the delete callback later removes
        // that exact comment even if positions shift in the meantime.
        final DDubyCommentAdapter.Comment comment = comments.get(position);
        final String selectedText = comment.getMessage();
        final List<String> options = new ArrayList<>();
        options.add(getString(R.string.copy_comment));

        final String curUserId = DBUser.getCurUser().id;
        String username = DBUser.getCurUser().username;

        Logger.write(comments.get(position).getCommenterID());
        // Delete is offered to the creator of the duby, matched by id, or to the comment's author,
        // matched by username ignoring case.
        if ((curUserId.equals(duby.getCreatorId()))
                || comments.get(position).getCommenterUserName().equalsIgnoreCase(username)) {
            options.add(getString(R.string.delete));
        }
        options.add(getString(R.string.cancel));

        // The options are shown as a plain ListView set inside the dialog, with a one-pixel
        // gradient divider and centred text.
        ListView optionList = new ListView(mThis);
        optionList.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                new int[]{0xFFFFFF, 0xFFCCCCCC, 0xFFFFFF}));
        optionList.setDividerHeight(1);
        optionList.setBackgroundColor(getResources().getColor(R.color.very_dark_green));
        ArrayAdapter<String> optionsAdapter = new ArrayAdapter<String>(mThis, android.R.layout.simple_spinner_dropdown_item, options) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(getResources().getColor(R.color.white));
                return textView;
            }
        };

        optionList.setAdapter(optionsAdapter);
        AlertDialog.Builder builder = App.createAlertDialog(mThis, null, null);
        final AlertDialog ad = builder.create();
        optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> optionParent, View optionView, int optionPosition, long optionId) {
                // Choices are told apart by comparing the label with the string resources, so the
                // labels must stay distinct; Cancel matches neither branch and only dismisses the
                // dialog.
                if (options.get(optionPosition).equals(getString(R.string.copy_comment))) {
                    // Below API 11 the older text clipboard is used; later versions store a
                    // plain-text ClipData labelled "Duby Comment".
                    if (Build.VERSION.SDK_INT < 11) {
                        ClipboardManager clipboard = (ClipboardManager) mThis
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(selectedText);

                    } else {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mThis
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData
                                .newPlainText("Duby Comment", selectedText);
                        clipboard.setPrimaryClip(clip);

                    }
                    App.showToast(mThis, getString(R.string.comment_copied));
                }

                if (options.get(optionPosition).equals(getString(R.string.delete))) {
                    // Deletion is requested on the server by comment id; the list changes only in
                    // the callback, after the delete succeeds.
                    DubyRequest.deleteComment(mThis, comment.getId(), new AbstractDubyRequest.CallBack() {

                        @Override
                        public void run(Integer responseCode, String response) {
                            // A success code with an empty response body is treated as a
                            // successful delete. The comment chosen at the long press is then removed.
                            if (responseCode != null && responseCode >= 200 && responseCode < 300
                                    && response.isEmpty()) {

                                comments.remove(comment);

                                if (mListener != null) {
                                    mListener.onCommentDeleted(comment);
                                }
                                commentsAdapter.notifyDataSetChanged();
                                App.showToast(mThis, mThis.getString(R.string.comment_deleted));
                            }
                        }
                    });
                }
                // The dialog is dismissed right after any choice, without waiting for a delete to
                // finish.
                ad.dismiss();

            }

        });
        // A positive button with no label, whose only action is to dismiss the dialog.
        ad.setButton(DialogInterface.BUTTON_POSITIVE, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ad.dismiss();
            }
        });
        ad.setView(optionList);
        ad.show();
        // Returning false leaves the long click unconsumed by this listener.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Receives each removed comment after a successful delete.
     */
    interface OnCommentDeletedListener {

        void onCommentDeleted(DDubyCommentAdapter.Comment comment);
    }

}
