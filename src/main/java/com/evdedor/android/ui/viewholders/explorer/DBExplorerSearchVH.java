/*
 * Search-result cell that accepts four kinds of data (a result HashMap, a DBUser, a DBDuby or a
 * DBLiveStats) and shows a picture, name and location. setData also records mIsDuby and mData. The
 * click listener set up in the constructor reads these two fields to choose the destination: duby
 * detail, hashtag screen or user profile. A click hides the keyboard before navigating.
 */
package com.evdedor.android.ui.viewholders.explorer;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.defaults.DBResource;
import com.evdedor.android.helpers.utils.DBFragmentHelper;
import com.evdedor.android.helpers.utils.DBKeyboard;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.models.normal.DBDuby;
import com.evdedor.android.models.normal.DBLiveStats;
import com.evdedor.android.models.normal.DBUser;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

/**
 * Explorer Cell ViewHolder
 */
public class DBExplorerSearchVH extends RecyclerView.ViewHolder {

    private Context mContext;
    private ImageView mPicIv;
    private TextView mNameTv;
    private TextView mLocationTv;
    private int mLen;
    /**
     * True when a click should open duby or hashtag content, false when it should open a user
     * profile.
     */
    private boolean mIsDuby;
    /**
     * Click target: a DBDuby object, or a String holding an id, a tag name or live stats text.
     */
    private Object mData;


    public DBExplorerSearchVH(Context context, View cellView) {
        super(cellView);

        mContext = context;
        mPicIv = cellView.findViewById(R.id.cell_explorer_search_pic_iv);
        mNameTv = cellView.findViewById(R.id.cell_explorer_search_name_tv);
        mLocationTv = cellView.findViewById(R.id.cell_explorer_search_location_tv);

        // 40 dp converted to pixels; this is the square size of the result picture.
        mLen = DBUtils.getPxFromDp(context, 40);


        cellView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DBKeyboard.hideFrom(mContext, v);

                // Routing: a DBDuby opens its detail from the object; a String containing "#"
                // opens the hashtag screen; any other String goes to pushDubyDetail; non-duby data
                // is a user id passed to pushProfile.
                if (mIsDuby) {
                    if (mData instanceof DBDuby)
                        DBFragmentHelper.pushDubyDetail(context, (DBDuby)mData);
                    else if (((String)mData).contains("#")) {
                        DBFragmentHelper.pushHashTag(context, (String)mData);
                    }
                    else
                        DBFragmentHelper.pushDubyDetail(context, (String)mData);
                }
                else
                    DBFragmentHelper.pushProfile(mContext, (String)mData);
            }
        });

    }

    /**
     * Any other data type returns early with nothing changed, so the holder keeps its previous
     * display and click target.
     */
    public void setData(Object data) {

        String imageUrl;
        String name;
        String location;
        int drawableId;
        boolean isTag = false;

        // The map is read by key: pictureUrl, type, name, location and id. Type "User" opens a
        // profile. "Tag" uses the name as click target and hides the location. Any other type is
        // treated as a duby with its id as target.
        if (data instanceof HashMap) {
            HashMap<String, String> dict = (HashMap<String, String>)data;

            imageUrl = dict.get("pictureUrl");
            String type = dict.get("type");
            drawableId = (type.equals("User")) ? DBResource.userPicSmall : DBResource.dubyPlaceholder;
            name = dict.get("name");
            location = dict.get("location");

            isTag = type.equals("Tag");
            mIsDuby = !type.equals("User");
            mData = isTag ? dict.get("name") : dict.get("id");
        }
        else if (data instanceof DBUser) {
            DBUser user = (DBUser)data;

            imageUrl = user.avatarUrl;
            drawableId = DBResource.userPicSmall;
            name = user.username;
            location = user.location;

            mIsDuby = false;
            mData = user.id;
        }
        else if (data instanceof DBDuby) {
            DBDuby duby = (DBDuby)data;

            imageUrl = duby.imageUrl;
            drawableId = DBResource.dubyPlaceholder;
            name = duby.description;
            location = duby.location;

            mIsDuby = true;
            mData = data;
        }
        else if (data instanceof DBLiveStats) {
            DBLiveStats stats = (DBLiveStats)data;

            imageUrl = stats.picUrl;
            drawableId = DBResource.dubyPlaceholder;
            name = stats.text;
            location = stats.location;

            // live stats hide the location like tags
            isTag = true;
            mIsDuby = true;
            // The stats text is the click target, so it opens the hashtag screen when it contains
            // "#" and duby detail otherwise.
            mData = stats.text;
        }
        else
            return;


        // image url
        if (imageUrl.isEmpty()) {
            // With no URL, the pending load is cancelled before the placeholder is set, so an
            // older load can't replace it later.
            Picasso.with(mContext).cancelRequest(mPicIv);
            mPicIv.setImageResource(drawableId);
        }
        else
            Picasso.with(mContext).load(imageUrl)
                    .resize(mLen, mLen).centerCrop()
                    .placeholder(drawableId).noFade().into(mPicIv);

        // name & location
        mNameTv.setText(name);
        mLocationTv.setText(location);
        // Location is hidden for tags and live stats, and shown for users, dubys and other map
        // types.
        mLocationTv.setVisibility((isTag) ? View.GONE : View.VISIBLE);
    }
}
