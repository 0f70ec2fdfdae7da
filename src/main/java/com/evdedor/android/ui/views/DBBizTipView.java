/*
 * A compound view that shows one tip: the author's avatar, the username, the creation date and the
 * tip text. init inflates the layout once, and setBizTip then fills it from a DBBizTip, with a
 * compact mode that blanks the date and clips the text.
 */
package com.evdedor.android.ui.views;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.defaults.DBResource;
import com.evdedor.android.models.biz.DBBizTip;
import com.squareup.picasso.Picasso;

public class DBBizTipView extends LinearLayout {

    Context mContext;

    public DBBizTipView(Context context) {
        super(context);
        init(context);
    }

    public DBBizTipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public DBBizTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_dbbiztip, this, true);
    }

    /**
     * Finds the child views again on every call rather than caching them.
     */
    public void setBizTip(DBBizTip tip, boolean shortementView) {
        ImageView tipView_user_picIv = (ImageView) findViewById(R.id.tipView_user_picIv);
        TextView tipView_usernameTv = (TextView) findViewById(R.id.tipView_usernameTv);
        TextView tipView_dateTv = (TextView) findViewById(R.id.tipView_dateTv);
        TextView tipView_textTv = (TextView) findViewById(R.id.tipView_textTv);

        // avatarUrl must be non-null, since isEmpty is called on it directly; an empty URL loads
        // the default small user picture outright.
        if (tip.fromUser.avatarUrl.isEmpty()) {
            Picasso.with(mContext).load(DBResource.userPicSmall).into(tipView_user_picIv);
        }
        else {
            // A real avatar URL shows the default picture as a placeholder until the download
            // finishes.
            Picasso.with(mContext).load(tip.fromUser.avatarUrl).placeholder(DBResource.userPicSmall).into(tipView_user_picIv);
        }

        tipView_usernameTv.setText(tip.fromUser.username);
        // Compact mode shows no date and caps the tip at two lines; the full view lets the text
        // use as many lines as it needs.
        if(shortementView)
            tipView_dateTv.setText("");
        else
            tipView_dateTv.setText(DateFormat.format("MMM d, yyyy", tip.createdAt));
        tipView_textTv.setText(tip.text);
        tipView_textTv.setMaxLines(shortementView ? 2 : Integer.MAX_VALUE);
    }
}
