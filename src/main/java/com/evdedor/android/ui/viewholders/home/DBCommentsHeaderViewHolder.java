/*
 * Fills the header above a duby's comment list with the creator's avatar and name, the description
 * as span text and a comment count line. The constructor finds the views once, and setDuby rebinds
 * them on each call.
 */
package com.evdedor.android.ui.viewholders.home;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.models.normal.DBDuby;
import com.evdedor.android.ui.views.DBTextView;
import com.evdedor.android.ui.views.DBUserSimpleView;

public class DBCommentsHeaderViewHolder extends RecyclerView.ViewHolder
{
    // Member variables
    private DBUserSimpleView mDubyUserView;
    private TextView mUsernameTextView;
    private DBTextView mDescriptionTextView;
    private TextView mCommentsCountTextView;



    public DBCommentsHeaderViewHolder(View itemView)
    {
        super(itemView);

        mDubyUserView = itemView.findViewById(R.id.dubyUserView);
        mUsernameTextView = itemView.findViewById(R.id.usernameTextView);
        mDescriptionTextView = itemView.findViewById(R.id.descriptionTextView);
        mCommentsCountTextView = itemView.findViewById(R.id.commentsCountTextView);
    }




    public void setDuby(DBDuby duby)
    {
        mDubyUserView.setUser(duby.createdBy);
        mUsernameTextView.setText(duby.createdBy.username);
        mDescriptionTextView.setSpanText(duby.description);

        // show the number of comments
        String commentCountString = "(" + duby.commentsCount + ") Recent Comments";
        // The count is wrapped in parentheses, so a duby with 3 comments shows "(3) Recent
        // Comments".
        mCommentsCountTextView.setText(commentCountString);
    }
}
