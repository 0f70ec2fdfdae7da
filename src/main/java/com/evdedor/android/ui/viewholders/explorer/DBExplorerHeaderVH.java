/*
 * Section header for the explorer list: a title plus an optional button row whose clicks go to the
 * owning fragment. In message mode the title is restyled and the button gets no listener.
 */
package com.evdedor.android.ui.viewholders.explorer;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.defaults.DBColor;

public class DBExplorerHeaderVH extends RecyclerView.ViewHolder {

    private LinearLayout mBtnLl;
    private TextView mTitleTv;
    private TextView mBtnTitleTv;

    public DBExplorerHeaderVH(Fragment fragment, View cellView, boolean showMsg) {
        super(cellView);

        mBtnLl = cellView.findViewById(R.id.cell_explorer_header_btn_ll);
        mTitleTv = cellView.findViewById(R.id.cell_explorer_header_title_tv);
        mBtnTitleTv = cellView.findViewById(R.id.cell_explorer_header_btn_title_tv);

        // The fragment must implement View.OnClickListener, or this cast throws
        // ClassCastException.
        View.OnClickListener listener = (View.OnClickListener)fragment;

        // Message mode uses a grey 14 sp title and sets up no click handling.
        if (showMsg) {
            mTitleTv.setTextColor(DBColor.MidLTGray);
            mTitleTv.setTextSize(14);
        }
        else if (listener != null)
            mBtnLl.setOnClickListener(listener);
    }

    /**
     * An empty btnTitle hides the button row. The row's tag becomes "section" plus secIdx (e.g. 3
     * gives "section3"), so the listener can read it from the clicked view.
     */
    public void setTitle(String title, String btnTitle, int secIdx) {
        mBtnLl.setVisibility((btnTitle.isEmpty()) ? View.GONE : View.VISIBLE);
        mTitleTv.setText(title);
        mBtnTitleTv.setText(btnTitle);
        mBtnLl.setTag("section" + secIdx);
    }
}
