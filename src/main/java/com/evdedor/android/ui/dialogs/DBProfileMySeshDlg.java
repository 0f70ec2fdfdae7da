/*
 * Shows a dialog of a user's sesh users and favourite users, loaded by one
 * DBProfileAPI.getMySeshAndFavs request once the view exists. The first four sesh users fill a
 * fixed grid of tagged frames inside mTopFL. The remaining sesh users and all favourites feed two
 * horizontal RecyclerViews, whose DBMySeshAdapter instances hold the same mSeshUsers and mFavUsers
 * lists, so those lists must be filled before the adapters are notified. Each row keeps a start
 * index that arrow clicks and idle scroll events update, and its arrow alphas are recomputed from
 * that index. Tapping a filled grid cell dismisses the dialog and pushes that user's profile.
 */
package com.evdedor.android.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.defaults.DBResource;
import com.evdedor.android.helpers.utils.DBFragmentHelper;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.adapters.DBMySeshAdapter;
import com.evdedor.android.ui.views.DBFrameLayout;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBProfileAPI;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DBProfileMySeshDlg extends DBBaseDlg implements View.OnClickListener{
    private final static String TAG = "DBProfileMySeshDlg";

    /**
     * Set by show() before the dialog is shown; when it is null, onViewCreated dismisses the
     * dialog before any view is wired or any request is sent.
     */
    public DBUser mUser;

    private View mView;
    public Context mContext;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private ImageView mPrevIv;
    private ImageView mNextIv;
    private DBFrameLayout mTopFL;
    private ProgressBar mLoadingPb;

    private RecyclerView mFavRv;
    private ImageView mFavNextIv;
    private ImageView mFavPrevIv;
    private LinearLayout mFavLL;
    private LinearLayoutManager mFavLayoutManager;

    /**
     * Page sizes for the arrows: each arrow click moves the start index by this many, and the next
     * arrow is shown only while more than start + count items exist.
     */
    private final int ROW_USER_COUNT = 6;
    private final int FAV_ROW_COUNT = 5;
    private List<DBUser> mTopUsers = new ArrayList<>();
    private List<DBUser> mSeshUsers = new ArrayList<>();
    private DBMySeshAdapter mAdapter;
    /**
     * Index of the first visible sesh item, written both by the arrow handlers and by the scroll
     * listener once scrolling stops.
     */
    private int mCurStartIdx = 0;
    /**
     * Side of the square that grid avatars are resized to: half the screen width, e.g. 540 px on a
     * 1080 px wide screen.
     */
    private int mImgLen;

    private List<DBUser> mFavUsers = new ArrayList<>();
    private DBMySeshAdapter mFavAdapter;
    private int mFavCurStartIdx = 0;

    /**
     * The caller must pass a non-null user, or the dialog closes itself as soon as its view is
     * created.
     */
    public static void show(Activity context, DBUser user){
        DBProfileMySeshDlg dlg = new DBProfileMySeshDlg();
        dlg.mUser = user;
        dlg.show(context.getFragmentManager(), "DBProfileMySeshDlg");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mContext = getActivity();
        mImgLen = DBUtils.getScreenSize(mContext).x / 2;
        // Set before initViews runs in onViewCreated, because both adapters are built with this
        // tag and the grid's Picasso loads use it too.
        picassoTag = "MySeshImage";

        mView = inflater.inflate(R.layout.dialog_dbprofile_mysesh, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(mUser == null){
            dismiss();
            return;
        }

        initViews();
        loadMySeshAndFavUsers();
    }

    @Override
    public void onClick(View v) {
        // Any view other than the four arrows goes to onTopView_Pressed, which acts only when the
        // view's tag contains "top".
        switch (v.getId()){
            case R.id.mysesh_left_iv:
                onPrevIv_Pressed();
                break;
            case R.id.mysesh_right_iv:
                onNextIv_Pressed();
                break;
            case R.id.mysesh_fav_left_iv:
                onFavPrevIv_Pressed();
                break;
            case R.id.mysesh_fav_right_iv:
                onFavNextIv_Pressed();
                break;
            default:
                onTopView_Pressed(v);
                break;
        }
    }

    private void initViews(){
        mTopFL = (DBFrameLayout) mView.findViewById(R.id.mysesh_topView);
        mTopFL.setCornerRadius(DBUtils.getPxFromDp(mContext, 10));
        // The grid stays invisible until the response arrives and loadMySeshAndFavUsers fades it
        // in.
        mTopFL.setAlpha(0);

        mLoadingPb = (ProgressBar) mView.findViewById(R.id.loadingPb);

        //Initialize RecyclerView
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.mysesh_users_rv);
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new DBMySeshAdapter(mContext, this, mSeshUsers, picassoTag);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    // Syncs the start index with where the user swiped, so the next arrow click
                    // pages from the real position.
                    mCurStartIdx = mLayoutManager.findFirstVisibleItemPosition();
                    animatePrevNextBtn();
                }
            }
        });

        mPrevIv = (ImageView) mView.findViewById(R.id.mysesh_left_iv);
        mNextIv = (ImageView) mView.findViewById(R.id.mysesh_right_iv);
        mPrevIv.setOnClickListener(this);
        mNextIv.setOnClickListener(this);
        // Arrows start hidden; animatePrevNextBtn fades them in once the list sizes are known.
        mPrevIv.setAlpha(0);
        mNextIv.setAlpha(0);

        //Initialize Fav Views
        mFavLL = (LinearLayout) mView.findViewById(R.id.mysesh_fav_ll);
        // The favourites section stays GONE unless the response holds at least one favourite.
        mFavLL.setVisibility(View.GONE);

        mFavRv = (RecyclerView) mView.findViewById(R.id.mysesh_fav_users_rv);
        mFavRv.setHasFixedSize(true);

        mFavLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mFavRv.setLayoutManager(mFavLayoutManager);

        mFavAdapter = new DBMySeshAdapter(mContext, this, mFavUsers, picassoTag);
        mFavRv.setAdapter(mFavAdapter);

        mFavRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    mFavCurStartIdx = mFavLayoutManager.findFirstVisibleItemPosition();
                    animateFavPrevNextBtn();
                }
            }
        });

        mFavPrevIv = (ImageView) mView.findViewById(R.id.mysesh_fav_left_iv);
        mFavNextIv = (ImageView) mView.findViewById(R.id.mysesh_fav_right_iv);
        mFavPrevIv.setOnClickListener(this);
        mFavNextIv.setOnClickListener(this);
        mFavPrevIv.setAlpha(0);
        mFavNextIv.setAlpha(0);
    }

    private void loadMySeshAndFavUsers(){
        DBProfileAPI.getMySeshAndFavs(mUser.id, new APICallback<Object>() {
            @Override
            public void onCompleted(List<Object> objects, String errorStr) {
                // The spinner fades out on success and on error alike.
                mLoadingPb.animate().alpha(0).setDuration(300);

                // An empty errorStr means success; the result list then carries the sesh users at
                // index 0 and the favourites at index 1.
                if(errorStr.isEmpty()) {
                    List<DBUser> mySeshUsers = (List<DBUser>) objects.get(0);
                    List<DBUser> favUsers = (List<DBUser>) objects.get(1);

                    //Fill Fav Users
                    mFavUsers.addAll(favUsers);
                    DBUser curUser;

                    //Fill Sesh Users: the first four go to the top grid
                    for(int i = 0; i < mySeshUsers.size(); i++){
                        curUser = mySeshUsers.get(i);
                        if(i < 4){
                            mTopUsers.add(curUser);
                        }
                        else{
                            mSeshUsers.add(curUser);
                        }
                    }

                    //Show Top Grid
                    mTopFL.setAlpha(0.1f);
                    mTopFL.animate().alpha(1).setDuration(500);

                    // Runs after both lists are filled, so the arrow alphas are computed from the
                    // final list sizes.
                    fillContents();
                    if(!favUsers.isEmpty()){
                        mFavLL.setVisibility(View.VISIBLE);
                    }

                    //Notify
                    mAdapter.notifyDataSetChanged();
                    mFavAdapter.notifyDataSetChanged();
                }
                else {
                    Log.d(TAG, "LoadMySesh Error = " + errorStr);
                }
            }
        });
    }

    /**
     * Binds the four grid cells found by the tags "top0" to "top3". Each cell is first reset to
     * the default picture and an empty name, then filled when a top user exists at that index.
     * Empty cells still get the click listener, but onTopView_Pressed ignores them.
     */
    private void fillContents(){
        animatePrevNextBtn();
        animateFavPrevNextBtn();

        //Top Views
        FrameLayout curTopFL;
        ImageView topIv;
        TextView topNameTv;
        TextView topNumTv;
        DBUser tempUser;

        for(int i = 0; i < 4; i++){
            curTopFL = (FrameLayout) mTopFL.findViewWithTag("top" + i);
            curTopFL.setOnClickListener(this);

            topIv = (ImageView) mTopFL.findViewWithTag("topiv" + i);
            topNameTv = (TextView) mTopFL.findViewWithTag("topuname" + i);
            topNumTv = (TextView) mTopFL.findViewWithTag("topnum" + i);

            topIv.setImageResource(DBResource.userPicBig);
            topNameTv.setText("");
            if(mTopUsers.size() >= i + 1){
                tempUser = mTopUsers.get(i);
                //Fill topIv
                if(!tempUser.avatarUrl.isEmpty()) {
                    Picasso.with(mContext).load(tempUser.avatarUrl).tag(picassoTag)
                            .resize(mImgLen, mImgLen).centerCrop()
                            .placeholder(DBResource.userPicBig).into(topIv);
                }
                //Fill topNameTv
                topNameTv.setText(tempUser.username);
            }
            // Soft shadow of 2 dp radius in translucent black behind the name and number texts.
            topNameTv.setShadowLayer(DBUtils.getPxFromDp(mContext, 2), 0, 0, Color.argb(0x29, 0, 0, 0));
            topNumTv.setShadowLayer(DBUtils.getPxFromDp(mContext, 2), 0, 0, Color.argb(0x29, 0, 0, 0));
        }
    }

    /**
     * The previous arrow is shown when the start index is above 0; the next arrow when start + 6
     * is below the list size. With 10 items, start 0 gives 6 < 10 and the arrow is shown, while
     * start 4 gives 10 < 10 and it is hidden. An empty list forces the next arrow visible. An
     * alpha is animated only when its target differs, and an arrow at alpha 0 is raised to 0.1
     * before it animates.
     */
    private void animatePrevNextBtn(){
        float prevAlpha = mCurStartIdx > 0 ? 1f : 0f;
        float nextAlpha = mCurStartIdx + ROW_USER_COUNT < mSeshUsers.size() ? 1f : 0f;
        if(mSeshUsers.size() <= 0){
            nextAlpha = 1f;
        }

        if(prevAlpha != mPrevIv.getAlpha()){
            if(mPrevIv.getAlpha() == 0f){
                mPrevIv.setAlpha(0.1f);
            }
            mPrevIv.animate().alpha(prevAlpha).setDuration(300);
        }
        if(nextAlpha != mNextIv.getAlpha()){
            if(mNextIv.getAlpha() == 0f){
                mNextIv.setAlpha(0.1f);
            }
            mNextIv.animate().alpha(nextAlpha).setDuration(300);
        }
    }

    /**
     * Same rules as animatePrevNextBtn, applied to the favourites row with a page size of 5.
     */
    private void animateFavPrevNextBtn(){
        float prevAlpha = mFavCurStartIdx > 0 ? 1f : 0f;
        float nextAlpha = mFavCurStartIdx + FAV_ROW_COUNT < mFavUsers.size() ? 1f : 0f;
        if(mFavUsers.size() <= 0){
            nextAlpha = 1f;
        }

        if(prevAlpha != mFavPrevIv.getAlpha()){
            if(mFavPrevIv.getAlpha() == 0f){
                mFavPrevIv.setAlpha(0.1f);
            }
            mFavPrevIv.animate().alpha(prevAlpha).setDuration(300);
        }
        if(nextAlpha != mFavNextIv.getAlpha()){
            if(mFavNextIv.getAlpha() == 0f){
                mFavNextIv.setAlpha(0.1f);
            }
            mFavNextIv.animate().alpha(nextAlpha).setDuration(300);
        }
    }

    /**
     * Steps back one page and clamps at 0, e.g. start 4 becomes -2 and then 0; it then scrolls to
     * the page's first item.
     */
    private void onPrevIv_Pressed(){
        mCurStartIdx -= ROW_USER_COUNT;
        mCurStartIdx = Math.max(0, mCurStartIdx);
        mLayoutManager.smoothScrollToPosition(mRecyclerView, null, mCurStartIdx);
        animatePrevNextBtn();
    }

    /**
     * Returns on an empty list. Otherwise it advances one page, clamps the start so the last page
     * stays full, and scrolls to the page's last item. With 10 items and start 0, the start
     * becomes min(6, 4) = 4 and the scroll target is 9.
     */
    private void onNextIv_Pressed(){
        if(mSeshUsers.size() <= 0)return;

        mCurStartIdx += ROW_USER_COUNT;
        mCurStartIdx = Math.min(mCurStartIdx, mSeshUsers.size() - ROW_USER_COUNT);
        mLayoutManager.smoothScrollToPosition(mRecyclerView, null, mCurStartIdx + ROW_USER_COUNT - 1);
        animatePrevNextBtn();
    }

    private void onFavPrevIv_Pressed(){
        mFavCurStartIdx -= FAV_ROW_COUNT;
        mFavCurStartIdx = Math.max(0, mFavCurStartIdx);
        mFavLayoutManager.smoothScrollToPosition(mFavRv, null, mFavCurStartIdx);
        animateFavPrevNextBtn();
    }

    /**
     * Same paging as onNextIv_Pressed for favourites: with 12 items and start 5, the start becomes
     * min(10, 7) = 7 and the scroll target is 11.
     */
    private void onFavNextIv_Pressed(){
        if(mFavUsers.size() <= 0)return;

        mFavCurStartIdx += FAV_ROW_COUNT;
        mFavCurStartIdx = Math.min(mFavCurStartIdx, mFavUsers.size() - FAV_ROW_COUNT);
        mFavLayoutManager.smoothScrollToPosition(mFavRv, null, mFavCurStartIdx + FAV_ROW_COUNT - 1);
        animateFavPrevNextBtn();
    }

    private void onTopView_Pressed(View v){
        String tag = (String) v.getTag();
        if(tag.contains("top")){
            // The cell tags are "top" plus the index, so "top2" gives 2.
            int idx = Integer.valueOf(tag.substring(3));
            // Cells without a top user do nothing; for a filled cell the dialog is dismissed
            // before the profile is pushed.
            if(mTopUsers.size() >= idx + 1){
                dismiss();
                DBFragmentHelper.pushProfile(mContext, mTopUsers.get(idx).id);
            }
        }
    }
}
