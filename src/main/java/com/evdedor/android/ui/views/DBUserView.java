/*
 * A user row that shows an avatar, an influence level icon and number, the username and the
 * location. init inflates the layout, takes the image tag from a DBBaseActivity host, converts
 * 30dp to pixels and always attaches an avatar click listener. setUser binds the fields or hides
 * the content. A tap pushes the user's profile only when a user is set and the host is a
 * DBMainTabActivity, checked at tap time.
 */
package com.evdedor.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.defaults.DBResource;
import com.evdedor.android.helpers.utils.DBFragmentHelper;
import com.evdedor.android.helpers.utils.DBImageView;
import com.evdedor.android.helpers.utils.DBLevel;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.activities.DBMainTabActivity;
import com.evdedor.android.ui.activities.base.DBBaseActivity;

public class DBUserView extends RelativeLayout {

    //default variables
    private String picassoTag = "Image";
    /**
     * Avatar target size in pixels for DBImageView.setImage, computed once from 30dp.
     */
    private int dp30;

    //views
    private Context mContext;
    private View mView;
    private ImageView userIv, influenceIv;
    private TextView influenceTv, usernameTv, locationTv;

    //user
    private DBUser mUser;




    //////////////////////////////////////////////     Defining views       ///////////////////////////////////////////////////////
    public DBUserView(Context context) {
        super(context);
        init(context);
    }

    public DBUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DBUserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        mContext = context;
        mView = LayoutInflater.from(context).inflate(R.layout.view_user, this, true);

        if (mContext instanceof DBBaseActivity) {
            picassoTag = ((DBBaseActivity) mContext).picassoTag;
        }
        dp30 = DBUtils.getPxFromDp(mContext, 30);

        userIv = (ImageView) mView.findViewById(R.id.userIv);
        influenceIv = (ImageView) mView.findViewById(R.id.influenceIv);
        influenceTv = (TextView) mView.findViewById(R.id.influenceTv);
        usernameTv = (TextView) mView.findViewById(R.id.usernameTv);
        locationTv = (TextView) mView.findViewById(R.id.locationTv);

        // The listener is always installed, but it acts only if a user is bound and the context is
        // a DBMainTabActivity.
        userIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUser != null) {
                    if (mContext instanceof DBMainTabActivity) {
                        DBFragmentHelper.pushProfile(mContext, mUser.id);
                    }
                }
            }
        });

    }

    /**
     * A null user hides the content with INVISIBLE so the row keeps its size; mUser is cleared
     * first, so avatar taps then do nothing.
     */
    public void setUser(DBUser user) {
        mUser = user;
        if (user == null) {
            mView.setVisibility(INVISIBLE);
            return;
        } else {
            mView.setVisibility(VISIBLE);
        }

        //imageView
        DBImageView.setImage(mContext, userIv, user.avatarUrl, picassoTag, dp30, dp30, DBResource.userPicSmall);

        //influence
        int influence = DBLevel.calcLevel(user.influence);
        // calcLevel turns the raw influence into a level that picks the icon and text colour; the
        // text shows the raw number unchanged.
        int influenceIconRes = DBLevel.getInfluenceResId(mContext, influence);
        influenceIv.setImageResource(influenceIconRes);
        influenceTv.setText(String.valueOf(user.influence));
        influenceTv.setTextColor(DBLevel.getColor(influence));

        //username
        usernameTv.setText(user.username);

        //locationTv
        locationTv.setText(user.location);

    }
}
