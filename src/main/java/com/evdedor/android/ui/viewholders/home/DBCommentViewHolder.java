/*
 * Binds one comment row of a duby's comment list. It shows the sender's avatar, name and message,
 * an author badge when the sender created the duby, and either a "most recent" label or a padding
 * view. The constructor finds the child views once, and setComment fills them on each bind.
 */
package com.evdedor.android.ui.viewholders.home;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.defaults.DBColor;
import com.evdedor.android.models.normal.DBComment;
import com.evdedor.android.models.normal.DBDuby;
import com.evdedor.android.ui.views.DBTextView;
import com.evdedor.android.ui.views.DBUserSimpleView;

public class DBCommentViewHolder extends RecyclerView.ViewHolder
{
    // Member variables
    private DBUserSimpleView mCommentUserView;
    private TextView mUsernameTextView;
    private DBTextView mMessageTextView;
    private ImageView mAuthorImageView;
    private TextView mMostRecentTextView;
    private View mPaddingView;



    public DBCommentViewHolder(View itemView)
    {
        super(itemView);

        mCommentUserView = itemView.findViewById(R.id.commentUserView);
        mUsernameTextView = itemView.findViewById(R.id.usernameTextView);
        mMessageTextView = itemView.findViewById(R.id.messageTextView);
        mAuthorImageView = itemView.findViewById(R.id.authorImageView);
        mMostRecentTextView = itemView.findViewById(R.id.mostRecentTextView);
        mPaddingView = itemView.findViewById(R.id.paddingView);
    }




    public void setComment(DBComment comment, DBDuby duby, boolean isFirst)
    {
        // A null sender hides the row with INVISIBLE, which keeps its space in the list. The child
        // views keep whatever the previous bind left in them.
        if (comment.sender == null)
            itemView.setVisibility(View.INVISIBLE);
        else
        {
            itemView.setVisibility(View.VISIBLE);

            mCommentUserView.setUser(comment.sender);
            mUsernameTextView.setText(comment.sender.username);
            mMessageTextView.setSpanText(comment.message);
            
            // Needs a non-null duby and creator. Both branches set the color and the badge, so a
            // recycled row never keeps another comment's author styling.
            if (comment.sender.id.equals(duby.createdBy.id))
            {
                mUsernameTextView.setTextColor(DBColor.Blue2);
                mAuthorImageView.setVisibility(View.VISIBLE);
            }
            else
            {
                mUsernameTextView.setTextColor(Color.BLACK);
                mAuthorImageView.setVisibility(View.GONE);
            }
            
            // The label and the padding exclude each other: the first row shows the label and
            // drops the padding, and every other row does the reverse.
            mMostRecentTextView.setVisibility(isFirst ? View.VISIBLE : View.GONE);
            mPaddingView.setVisibility(isFirst ? View.GONE : View.VISIBLE);
        }
    }
}
