/*
 * Binds one business tip to a list row and shows one of three panels based on the tip's state:
 * approve/ignore buttons, a reply box, or a read-only reply. Approve and ignore taps are passed to
 * the hosting fragment, but only when that fragment is a DBBizNewTipsFragment. Pressing Enter in
 * the reply box sends the trimmed text through DBBizAPI.replyTip. A loading indicator stays up
 * until the callback reports the outcome in an alert.
 */
package com.evdedor.android.ui.viewholders;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.extensions.DBLoading;
import com.evdedor.android.helpers.utils.DBAlert;
import com.evdedor.android.helpers.utils.DBDate;
import com.evdedor.android.helpers.utils.DBKeyboard;
import com.evdedor.android.models.biz.DBBizTip;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.fragments.biz.DBBizNewTipsFragment;
import com.evdedor.android.ui.views.DBBizTipView;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBBizAPI;

public class DBBizTipViewHolder extends RecyclerView.ViewHolder {
    private Context mContext;
    private Fragment mFragment;
    private DBBizTip mTip;
    private DBBizTipView mTipView;
    private FrameLayout mAppIgnFl, mReplyFl;
    private TextView mApproveTv, mIgnoreTv;
    private EditText mReplyEt;
    private LinearLayout mRepliedLl;
    private TextView mRepliedFromTv, mRepliedDateTv, mRepliedTxtTv;

    /**
     * One listener serves both buttons and tells them apart by view id.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // In any other host fragment the taps do nothing.
            if (mFragment instanceof DBBizNewTipsFragment) {
                // Any view other than the approve label counts as ignore, so the ignore button
                // sends false.
                boolean approve = (v.getId() == R.id.cell_biz_tip_approveTv);
                ((DBBizNewTipsFragment) mFragment).doApproveOrIgnore(approve, mTip);
            }
        }
    };

    public DBBizTipViewHolder(Fragment fragment, View itemView) {
        super(itemView);

        mContext = fragment.getActivity();
        mFragment = fragment;

        mTipView = (DBBizTipView) itemView.findViewById(R.id.cell_biz_tipView);
        mAppIgnFl = (FrameLayout) itemView.findViewById(R.id.cell_biz_tip_approve_ignore_fl);
        mApproveTv = (TextView)itemView.findViewById(R.id.cell_biz_tip_approveTv);
        mIgnoreTv = (TextView)itemView.findViewById(R.id.cell_biz_tip_ignoreTv);
        mReplyFl = (FrameLayout) itemView.findViewById(R.id.cell_biz_tip_reply_fl);
        mReplyEt = (EditText)itemView.findViewById(R.id.cell_biz_tip_reply_et);
        mRepliedLl = (LinearLayout) itemView.findViewById(R.id.cell_biz_tip_replied_ll);
        mRepliedFromTv = (TextView)itemView.findViewById(R.id.cell_biz_tip_replied_from_tv);
        mRepliedDateTv = (TextView)itemView.findViewById(R.id.cell_biz_tip_replied_date_tv);
        mRepliedTxtTv = (TextView)itemView.findViewById(R.id.cell_biz_tip_replied_txt_tv);

        mReplyEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the key-down of a hardware Enter press sends the reply. Returning true
                // consumes it so no newline is added; other editor actions fall through.
                if (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Enter key pressed
                    replyToTip();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The holder is recycled, so each call rebinds the tip and rebuilds which panel is visible
     * from scratch. mTip must be set here before any click or reply, because both read it.
     */
    public void setBizTip(DBBizTip tip) {
        mTip = tip;
        mTipView.setBizTip(tip,false);

        // All three panels are hidden first, so a panel left visible by an earlier tip in this
        // recycled row never stays on screen.
        mAppIgnFl.setVisibility(View.GONE);
        mReplyFl.setVisibility(View.GONE);
        mRepliedLl.setVisibility(View.GONE);

        // A non-null approved value means the tip was already decided. In that case the buttons
        // stay hidden and only the reply area can appear.
        if (tip.approved != null) {
            String curUserId = DBUser.getCurUser().id;
            // When the current user is the tip's business user, an editable reply box is shown,
            // pre-filled with any earlier reply.
            if (tip.bizUser.id.equals(curUserId)) {
                mReplyFl.setVisibility(View.VISIBLE);
                mReplyEt.setText(tip.reply);
            } else if(!tip.reply.isEmpty()){
                mRepliedLl.setVisibility(View.VISIBLE);
                String from = "Reply from " + tip.bizUser.username;
                mRepliedFromTv.setText(from);
                // The pattern gives a month with no leading zero, then a two-digit day and a
                // two-digit year.
                String date = "on " + DBDate.toString(tip.replyAt, "M/dd/yy");
                mRepliedDateTv.setText(date);
                mRepliedTxtTv.setText(tip.reply);
            }

        } else {
            // The listeners are attached only on this branch. The buttons are hidden in every
            // other branch, so they are never clickable there.
            mAppIgnFl.setVisibility(View.VISIBLE);
            mApproveTv.setOnClickListener(mClickListener);
            mIgnoreTv.setOnClickListener(mClickListener);
        }
    }

    /**
     * Sends the text in the reply box as this tip's reply from the current user.
     */
    private void replyToTip() {
        String message = mReplyEt.getText().toString().trim();
        // Blank or whitespace-only input is dropped without any network call or loading indicator.
        if(message.isEmpty()) return;

        DBKeyboard.hideFrom(mContext,mReplyEt);

        DBLoading.show(mContext);

        String user_id = DBUser.getCurUser().id;
        // The callback hides the loader in every case. An empty result string means success; any
        // other string is shown to the user as the message.
        DBBizAPI.replyTip(mTip.id, user_id, message, new APICallback() {
            @Override
            public void onCompleted(String result) {
                DBLoading.hide();
                if (result.isEmpty())
                    DBAlert.show(mContext, "Successfully sent");
                else
                    DBAlert.show(mContext, result);
            }
        });

    }
}
