/*
 * Fills a settings-style option row with its label and, depending on a numeric code, a
 * social-network icon or a trailing arrow.
 */
package com.evdedor.android.ui.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;

public class DBOptionViewHolder extends RecyclerView.ViewHolder {
    private TextView mTextTv;
    private ImageView mSocialIv;
    private ImageView mNextIv;

    public DBOptionViewHolder(View itemView) {
        super(itemView);

        mTextTv = (TextView) itemView.findViewById(R.id.cell_options_textTv);
        mSocialIv = (ImageView) itemView.findViewById(R.id.cell_options_socialIv);
        mNextIv = (ImageView) itemView.findViewById(R.id.cell_options_nextIv);
    }

    /**
     * The label is always set. The icons are handled only when the layout has a social image view;
     * rows inflated without one keep the label alone, and mNextIv is left untouched.
     */
    public void fillContents(String text, int which) {
        mTextTv.setText(text);
        if(mSocialIv!=null) {
            // Both icons are hidden first, so a recycled row drops whatever icon it showed before.
            mSocialIv.setVisibility(View.GONE);
            mNextIv.setVisibility(View.GONE);
            switch (which) {
                // Codes 6, 5 and 4 show a Facebook, Twitter or Instagram icon. Codes 2, 9 and 11
                // show only the next arrow. Any other code leaves both icons hidden.
                case 6:
                    mSocialIv.setImageResource(R.drawable.ic_facebook);
                    mSocialIv.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    mSocialIv.setImageResource(R.drawable.ic_twitter);
                    mSocialIv.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    mSocialIv.setImageResource(R.drawable.ic_instagram);
                    mSocialIv.setVisibility(View.VISIBLE);
                    break;
                case 2:
                case 9:
                case 11:
                    mNextIv.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

}
