package com.evdedor.android.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * Background of the intro screen (activity_dbintro, intro_videoView). The activity calls nothing
 * on it, so any intro clip would have to start and loop from here; the project has no intro
 * video (no raw resource or asset is named in the code), so it plays nothing and shows a plain
 * dark background.
 */
public class DBIntroVideoView extends DBVideoView {

    public DBIntroVideoView(Context context) {
        super(context);
        init();
    }

    public DBIntroVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DBIntroVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setBackgroundColor(Color.BLACK);
    }
}
