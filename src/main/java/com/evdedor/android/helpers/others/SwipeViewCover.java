package com.evdedor.android.helpers.others;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A transparent view laid over the swipe cards. While swipes are blocked it takes every touch, so
 * the cards below cannot be swiped; otherwise touches go through to them. It keeps the video view
 * of the top card.
 */
public class SwipeViewCover extends View {

    private boolean mBlockSwipe = false;
    private MyVideoView mVideoView;

    public SwipeViewCover(Context context) {
        super(context);
    }

    public SwipeViewCover(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlockSwipe(boolean block) {
        mBlockSwipe = block;
    }

    public void setMyVideoView(MyVideoView videoView) {
        mVideoView = videoView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mBlockSwipe;
    }
}
