/*
 * Binds a locally saved duby from a map that holds a bitmap under "image" and a video path under
 * "video". The trash icon is tagged with the row index so one shared click listener can tell which
 * saved item to delete.
 */
package com.evdedor.android.ui.viewholders;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.evdedor.android.R;

import java.util.HashMap;

public class DBSavedDubyViewHolder {
    private ImageView mDubyIv, mVideoIv, mTrashIv;

    public DBSavedDubyViewHolder(View item, View.OnClickListener listener) {
        mDubyIv = (ImageView) item.findViewById(R.id.cell_saved_duby_iv);
        mVideoIv = (ImageView) item.findViewById(R.id.cell_saved_duby_video_iv);
        mTrashIv = (ImageView) item.findViewById(R.id.cell_saved_duby_trash_iv);

        mTrashIv.setOnClickListener(listener);
    }

    /**
     * The map must contain both keys. The "video" value is read as a String and checked for
     * emptiness, so it must not be null.
     */
    public void setSavedDuby(HashMap<String,Object> duby, int idx) {
        mDubyIv.setImageBitmap((Bitmap) duby.get("image"));
        String videoPath = (String)duby.get("video");
        // An empty video path means an image-only duby, so the video badge is hidden.
        mVideoIv.setVisibility(videoPath.isEmpty() ? View.GONE : View.VISIBLE);
        // The tag is "trash" followed by the index; for example, index 3 gives "trash3".
        mTrashIv.setTag("trash" + idx);
    }
}
