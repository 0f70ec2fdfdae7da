/*
 * A VideoView whose measured size grows one side to keep the mVideoWidth by mVideoHeight aspect
 * ratio.
 */
package com.evdedor.android.ui.views;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

public class DBVideoView extends VideoView {

    /**
     * Both sizes stay 200 here, so the ratio is square.
     */
    private int mVideoWidth = 200;
    private int mVideoHeight = 200;

    public DBVideoView(Context context) {
        super(context);
    }

    public DBVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DBVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setVideoURI(Uri uri) {
        super.setVideoURI(uri);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // getDefaultSize uses the parent's size for AT_MOST or EXACTLY specs and falls back to 200
        // otherwise.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);

        if (mVideoWidth > 0 && mVideoHeight > 0) {

            //grow the smaller side so the video keeps its aspect ratio and fills the view
            if (mVideoWidth * height < width * mVideoHeight) {
                // Example: offered 300x200 with a 200x200 ratio, 40000 < 60000, so height becomes
                // 200*300/200 = 300.
                height = mVideoHeight * width / mVideoWidth;
            } else if (mVideoWidth * height > width * mVideoHeight) {
                width = mVideoWidth * height / mVideoHeight;
            }
        }

        setMeasuredDimension(width, height);
    }


}
