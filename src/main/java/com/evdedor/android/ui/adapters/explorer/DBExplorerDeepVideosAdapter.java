/*
 * Shows duby images in a RecyclerView, one cell per duby. Each cell only loads the duby's image
 * URL into its image view, showing a placeholder meanwhile, and tags the load with the value taken
 * from the hosting activity. The inner holder reads the adapter's context and tag directly, so its
 * only state is its image view.
 */
package com.evdedor.android.ui.adapters.explorer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.defaults.DBResource;
import com.evdedor.android.helpers.utils.DBImageView;
import com.evdedor.android.models.normal.DBDuby;
import com.evdedor.android.ui.activities.base.DBBaseActivity;

import java.util.List;

public class DBExplorerDeepVideosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<DBDuby> mDubys;
    private String mPicassoTag;

    public DBExplorerDeepVideosAdapter(Context context, List<DBDuby> dubys) {
        mContext = context;
        mDubys = dubys;
        // The context must be a DBBaseActivity, or the constructor fails with a
        // ClassCastException. The tag is read once here and shared by every cell.
        mPicassoTag = ((DBBaseActivity)context).picassoTag;
    }

    @Override
    public int getItemCount() {
        return mDubys.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.cell_explorer_deep_video, parent, false);
        VideoViewHolder vh = new VideoViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((VideoViewHolder)holder).setDuby(mDubys.get(position));
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        private ImageView dubyIv;

        VideoViewHolder(View itemView) {
            super(itemView);
            dubyIv = itemView.findViewById(R.id.dubyIv);
        }

        public void setDuby(DBDuby duby) {
            DBImageView.setImage(mContext, dubyIv, duby .imageUrl, mPicassoTag, 0, 0, DBResource.dubyPlaceholder);
        }
    }
}
