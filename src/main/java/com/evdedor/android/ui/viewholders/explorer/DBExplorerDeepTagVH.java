/*
 * Fills a deep-grid tag cell with a duby picture and a tag name. Like the duby variant, it is a
 * plain holder: the constructor finds the views and computes half the screen width once. setDuby
 * rebinds the cell, tagging the load with the fragment's picassoTag.
 */
package com.evdedor.android.ui.viewholders.explorer;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evdedor.android.R;
import com.evdedor.android.helpers.defaults.DBResource;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.models.normal.DBDuby;
import com.evdedor.android.ui.fragments.DBBaseFragment;
import com.squareup.picasso.Picasso;

/**
 * Explorer Deep Grid Tag Cell ViewHolder
 */
public class DBExplorerDeepTagVH {

    private Fragment mFrag;
    private String mPicassoTag;
    private int mLenHalf;
    private ImageView mPicIv;
    private TextView mTextTv;

    public DBExplorerDeepTagVH(Fragment fragment, View view) {
        mFrag = fragment;
        // The fragment must be a DBBaseFragment, or this cast throws ClassCastException.
        mPicassoTag = ((DBBaseFragment)mFrag).picassoTag;

        // Half the screen width in pixels, used as the square resize size of the picture.
        mLenHalf = DBUtils.getScreenSize(mFrag.getContext()).x / 2;

        mPicIv = view.findViewById(R.id.cell_explorer_deep_tag_pic_iv);
        mTextTv = view.findViewById(R.id.cell_explorer_deep_tag_text_tv);
    }

    /**
     * The duby supplies only the picture; tagName is shown with a leading "#", e.g. "sunset"
     * becomes "#sunset".
     */
    public void setDuby(DBDuby duby, String tagName) {
        Context context = mFrag.getContext();

        // image url
        Picasso.with(context).cancelRequest(mPicIv);
        // With an empty URL the placeholder is set directly; the cancel just before keeps an older
        // pending load from replacing it.
        if (duby.imageUrl.isEmpty())
            mPicIv.setImageResource(DBResource.dubyPlaceholder);
        else
            Picasso.with(context).load(duby.imageUrl).tag(mPicassoTag)
                    .resize(mLenHalf, mLenHalf).centerCrop()
                    .placeholder(DBResource.dubyPlaceholder).noFade().into(mPicIv);

        // tag name
        mTextTv.setText(String.valueOf("#" + tagName));
    }
}
