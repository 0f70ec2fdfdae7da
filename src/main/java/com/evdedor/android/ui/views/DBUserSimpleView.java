/*
 * A compact user cell that shows an avatar, an influence level icon and the raw influence number.
 * init inflates the layout, takes the image tag from a DBBaseActivity host and converts 30dp to
 * pixels for the avatar. setUser then binds a user or hides the content. Tapping the avatar opens
 * that user's profile only when the host is a DBMainTabActivity and a user is set.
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

public class DBUserSimpleView extends RelativeLayout {

    //default variables
    private String picassoTag = "UserSimple";
    /**
     * Avatar width and height in pixels, computed once in init from 30dp.
     */
    private int dp30;
    //views
    private Context mContext;
    private View mView;
    private ImageView userImageView, influenceImageView;
    private TextView influenceTextView;
    //user
    private DBUser mUser;

    public DBUserSimpleView(Context context) {
        super(context);
        init(context);
    }

    public DBUserSimpleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DBUserSimpleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        mContext = context;
        mView = LayoutInflater.from(context).inflate(R.layout.view_user_simple, this, true);

        if (mContext instanceof DBBaseActivity) {
            picassoTag = ((DBBaseActivity) mContext).picassoTag;
        }
        dp30 = DBUtils.getPxFromDp(mContext, 30);

        userImageView = (ImageView) mView.findViewById(R.id.userImageView);
        influenceImageView = (ImageView) mView.findViewById(R.id.influenceImageView);
        influenceTextView = (TextView) mView.findViewById(R.id.influenceTextView);

        // The host type is checked once here, so the click listener exists only in a
        // DBMainTabActivity.
        if (mContext instanceof DBMainTabActivity) {
            userImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mUser is null until setUser gets a user, so a tap before that does nothing.
                    if (mUser != null)
                        DBFragmentHelper.pushProfile(mContext, mUser.id);
                }
            });
        }
    }

    /**
     * mUser is stored before the null check, so a later avatar tap sees null too. A null user
     * makes the content INVISIBLE, which keeps its layout space, unlike GONE.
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
        DBImageView.setImage(mContext, userImageView, user.avatarUrl, picassoTag, dp30, dp30, DBResource.userPicSmall);

        //influence
        int influence = DBLevel.calcLevel(user.influence);
        // The level from calcLevel chooses the icon and the text colour, while the text itself
        // shows the raw influence value.
        int influenceIconRes = DBLevel.getInfluenceResId(mContext, influence);
        influenceImageView.setImageResource(influenceIconRes);
        influenceTextView.setText(String.valueOf(user.influence));
        influenceTextView.setTextColor(DBLevel.getColor(influence));
    }
}
