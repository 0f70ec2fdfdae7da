/*
 * Footer row of the duby detail list that shows the given user's avatar beside a write-comment
 * prompt whose taps go to the detail fragment.
 */
package com.evdedor.android.ui.viewholders.home;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.fragments.home.DBDubyDetailFragment;
import com.evdedor.android.ui.views.DBUserSimpleView;

public class DBDubyDetailFooterViewHolder extends RecyclerView.ViewHolder
{
    // Member variables
    private DBUserSimpleView mUserView;



    /**
     * The fragment must be a DBDubyDetailFragment because it is cast to the click listener. Any
     * other fragment makes construction throw a ClassCastException.
     */
    public DBDubyDetailFooterViewHolder(Fragment fragment, View itemView)
    {
        super(itemView);

        mUserView = itemView.findViewById(R.id.currentUserView);

        // set click listener
        itemView.findViewById(R.id.writeCommentTextView).setOnClickListener((DBDubyDetailFragment) fragment);
    }




    public void setUser(DBUser user)
    {
        mUserView.setUser(user);
    }
}
