/*
 * Fills a deep-grid duby cell with the duby picture, the creator's avatar, an influence icon,
 * value and colour, the username, location, share count and a video badge. It is a plain holder
 * object, not a RecyclerView.ViewHolder. The constructor looks up every view and computes the
 * pixel sizes once, and setDuby rebinds them for each item. Both image loads carry the owning
 * fragment's picassoTag, so they can be handled as a group through Picasso.
 */
package com.evdedor.android.ui.viewholders.explorer;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evdedor.android.R;
import com.evdedor.android.helpers.defaults.DBResource;
import com.evdedor.android.helpers.utils.DBLevel;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.models.normal.DBDuby;
import com.evdedor.android.ui.fragments.DBBaseFragment;
import com.squareup.picasso.Picasso;

/**
 * Explorer Deep Grid Duby Cell ViewHolder
 */
public class DBExplorerDeepDubyVH {

    private Fragment mFrag;
    private String mPicassoTag;
    private int mLenHalf;
    private int mLen40;
    private ImageView dubyIv;
    private ImageView userIv;
    private ImageView influenceIv;
    private TextView influenceTv;
    private TextView usernameTv;
    private TextView locationTv;
    private TextView sharesTv;
    private ImageView videoIconView;


    public DBExplorerDeepDubyVH(Fragment fragment, View view) {
        mFrag = fragment;
        // The fragment must be a DBBaseFragment, or this cast throws ClassCastException.
        mPicassoTag = ((DBBaseFragment)mFrag).picassoTag;

        // 35 dp converted to pixels; this is the square size the creator avatar is resized to.
        mLen40 = DBUtils.getPxFromDp(mFrag.getContext(), 35);
        // Half the screen width in pixels, e.g. 540 on a 1080-pixel-wide screen. The duby picture
        // is resized and centre-cropped to this square.
        mLenHalf = DBUtils.getScreenSize(mFrag.getContext()).x / 2;
        dubyIv = view.findViewById(R.id.cell_explorer_deep_duby_pic_iv);
        userIv = view.findViewById(R.id.cell_explorer_deep_duby_user_pic_iv);
        influenceIv = view.findViewById(R.id.cell_explorer_deep_duby_influence_iv);
        influenceTv = view.findViewById(R.id.cell_explorer_deep_duby_influence_tv);
        usernameTv = view.findViewById(R.id.cell_explorer_deep_duby_username_tv);
        locationTv = view.findViewById(R.id.cell_explorer_deep_duby_location_tv);
        sharesTv = view.findViewById(R.id.cell_explorer_deep_duby_shares_tv);
        videoIconView = view.findViewById(R.id.videoIconView);
    }

    /**
     * Each image view has its pending request cancelled before reloading, so a load from the
     * previous duby can't appear after rebinding. An empty URL sets the placeholder drawable
     * directly.
     */
    public void setDuby(DBDuby duby) {
        Context context = mFrag.getContext();

        // image url
        Picasso.with(context).cancelRequest(dubyIv);
        if (duby.imageUrl.isEmpty())
            dubyIv.setImageResource(DBResource.dubyPlaceholder);
        else
            Picasso.with(context).load(duby.imageUrl).tag(mPicassoTag)
                    .resize(mLenHalf, mLenHalf).centerCrop()
                    .placeholder(DBResource.dubyPlaceholder).noFade().into(dubyIv);

        // user pic url
        Picasso.with(context).cancelRequest(userIv);
        if (duby.createdBy.avatarUrl.isEmpty())
            userIv.setImageResource(DBResource.userPicSmall);
        else
            Picasso.with(context).load(duby.createdBy.avatarUrl).tag(mPicassoTag)
                    .resize(mLen40, mLen40).centerCrop()
                    .placeholder(DBResource.userPicSmall).noFade().into(userIv);

        // influence
        int level = DBLevel.calcLevel(duby.createdBy.influence);
        // The level drives both the icon and the text colour, while the text shows the raw
        // influence value.
        int iconId = DBLevel.getInfluenceResId(context, level);
        influenceIv.setImageResource(iconId);
        influenceTv.setText(String.valueOf(duby.createdBy.influence));
        influenceTv.setTextColor(DBLevel.getColor(level));

        // username, etc
        usernameTv.setText(duby.createdBy.username);
        locationTv.setText(duby.location);
        // The share count goes through DBUtils.getCommaSeparateString, like the other counts in
        // these cells.
        sharesTv.setText(DBUtils.getCommaSeparateString(duby.numUsersSharedTo));

        // The badge is set both ways because a reused holder may have shown a video duby before.
        videoIconView.setVisibility(duby.isVideo ? View.VISIBLE : View.GONE);
    }
}
