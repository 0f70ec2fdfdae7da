/*
 * A vote button in one of two styles, Pass or PutOut, chosen from XML attributes. updateStatus
 * paints the view for a status. A press paints the Voting look without storing it, and a release
 * or cancel repaints the last stored status, so the highlight shows only while the button is held.
 * Callers set a lasting None or Voted through updateStatus.
 */
package com.evdedor.android.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.defaults.DBColor;

public class DBVoteView extends LinearLayout implements View.OnTouchListener {

    //view
    private View mView;
    private ImageView mVoteImageView;
    private TextView mVoteTextView;
    //default
    private VoteStyle mVoteStyle = VoteStyle.Pass;
    private VoteStatus mVoteStatus = VoteStatus.None;
    /**
     * Background for the None state; white unless the styleable colour attribute is set.
     */
    private int mDefaultBgColor = Color.WHITE;

    public enum VoteStatus {
        None, Voting, Voted
    }

    enum VoteStyle {
        Pass, PutOut
    }

    public DBVoteView(Context context) {
        super(context);
        init(context, null);
    }

    public DBVoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DBVoteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        mView = LayoutInflater.from(context).inflate(R.layout.view_vote, this, true);
        mView.setOnTouchListener(this);
        // The constructor without attrs passes null, which keeps the defaults: Pass style on
        // white.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DBVoteView);
            try {
                // Attribute index 1 holds the style and index 0 the background colour; style 0
                // means Pass and any other value means PutOut.
                int voteStyle = a.getInt(1, 0);
                mVoteStyle = voteStyle == 0 ? VoteStyle.Pass : VoteStyle.PutOut;
                mDefaultBgColor = a.getColor(0, Color.WHITE);
            } finally {
                // In finally, so the TypedArray is recycled even if reading an attribute throws.
                a.recycle();
            }
        }
        //views
        mVoteImageView = (ImageView) mView.findViewById(R.id.voteImageView);
        mVoteTextView = (TextView) mView.findViewById(R.id.voteTextView);
        // Runs after the child views are found, because updateStatus writes to them.
        updateStatus(VoteStatus.None);
    }


    public void updateStatus(VoteStatus voteStatus) {
        boolean pass = mVoteStyle == VoteStyle.Pass;
        // Voting is never stored. Example: stored Voted, a press paints Voting, then the release
        // calls updateStatus(Voted) and repaints Voted.
        mVoteStatus = voteStatus != VoteStatus.Voting ? voteStatus : mVoteStatus;
        switch (voteStatus) {
            case None:
                mView.setBackgroundColor(mDefaultBgColor);
                mVoteImageView.setImageResource(pass ? R.drawable.ic_pass2 : R.drawable.ic_putout);
                mVoteTextView.setText(pass ? R.string.pass : R.string.put_out);
                mVoteTextView.setTextColor(DBColor.Gray2);
                break;
            case Voting:
            case Voted:
                mView.setBackgroundColor(pass ? DBColor.Green2 : DBColor.Red2);
                mVoteImageView.setImageResource(pass ? R.drawable.ic_pass3 : R.drawable.ic_putout3);
                // PutOut shows the same put_out label in both states; only Pass switches to
                // passed.
                mVoteTextView.setText(pass ? R.string.passed : R.string.put_out);
                mVoteTextView.setTextColor(Color.WHITE);
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                updateStatus(VoteStatus.Voting);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                updateStatus(mVoteStatus);
                break;
        }
        // Returns false, so the touch is not consumed here and the view's own touch handling still
        // runs.
        return false;
    }
}
