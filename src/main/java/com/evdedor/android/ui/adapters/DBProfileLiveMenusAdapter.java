/*
 * Shows a profile's stories as cells and, when mHasMoreLiveMenus is true, one extra trailing cell
 * that is bound with a null story. Binding writes "bizLM" plus the position into each cell's tag.
 * A click reads that position back from the tag, assigns it and the shared story list to static
 * fields on DBStoryActivity, and then presents that activity. The fragment must be a
 * DBProfileFragment and its context a DBMainTabActivity, because the click handler casts both.
 */
package com.evdedor.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.utils.DBActivityHelper;
import com.evdedor.android.models.normal.DBStory;
import com.evdedor.android.ui.activities.DBMainTabActivity;
import com.evdedor.android.ui.activities.story.DBStoryActivity;
import com.evdedor.android.ui.fragments.profile.DBProfileFragment;
import com.evdedor.android.ui.viewholders.DBProfileLiveMenuViewHolder;

import java.util.List;

public class DBProfileLiveMenusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private Fragment mFrag;
    public List<DBStory> mStories;
    /**
     * When true, getItemCount adds one cell past the last story, and onBindViewHolder gives that
     * cell a null story.
     */
    public boolean mHasMoreLiveMenus = false;

    public DBProfileLiveMenusAdapter(Fragment frag, List<DBStory> stories) {
        mContext = frag.getContext();
        mFrag = frag;
        mStories = stories;
    }

    @Override
    public int getItemCount() {
        return mStories.size() + (mHasMoreLiveMenus ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.cell_profile_header_livemenu, parent, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "bizLM" is five characters, so substring(5) leaves the position written during
                // bind; for example, "bizLM3" gives index 3.
                DBStoryActivity.mIndex = Integer.valueOf(((String) v.getTag ( )).substring(5));
                // The list itself is handed over, not a copy, so the story screen sees the same
                // stories as this adapter.
                DBStoryActivity.mStories = mStories;
                DBStoryActivity.mNotifications = null;
                DBStoryActivity.mLiveStats = null;
                // Throws ClassCastException if the fragment is not a DBProfileFragment.
                DBStoryActivity.mProfileListener = ((DBProfileFragment)mFrag).mUpdateListener;
                DBStoryActivity.mTabActivity = (DBMainTabActivity) mContext;
                DBActivityHelper.presentActivity(mContext, DBStoryActivity.class);
            }
        });

        return new DBProfileLiveMenuViewHolder (mFrag, view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DBStory story;
        // Only the extra "more" cell reaches this branch, since real stories fill positions 0 to
        // size - 1.
        if (position >= mStories.size ( )) {
            story = null;
        } else {
            story = mStories.get(position);
        }
        // The tag is rewritten on every bind because holders are recycled, and the click handler
        // depends on it matching the current position.
        holder.itemView.setTag("bizLM" + position);

        ((DBProfileLiveMenuViewHolder)holder).fillContent(story);
    }
}
