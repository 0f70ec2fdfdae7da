/*
 * Makes a GridView show full-width header rows above its adapter's items. setAdapter wraps any
 * adapter in HeaderAdapter, which places each header from addHeaderView before the items as one
 * row of column-count positions and passes on the wrapped adapter's change notices. Each header
 * sits in a FullWidthLayout measured to the grid's inner width, and the rest of its row is taken
 * by FillerViews as tall as the header. Headers can be added before or after setAdapter; adding
 * one afterwards refreshes the wrapper.
 */
package com.evdedor.android.ui.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with header views across all columns. Each header takes one whole row, i.e.
 * getNumColumns() adapter positions: the header in the first column and empty fillers after it,
 * so the first grid item of a 3-column grid with one header is at position 3.
 */
public class DBGridView extends GridView {

    /**
     * Headers in display order; a header's index is its row number among the header rows.
     */
    private List<HeaderInfo> mHeaders = new ArrayList<>();

    public DBGridView(Context context) {
        super(context);
    }

    public DBGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DBGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The view goes into its own container, and that same container is returned for the header's
     * position every time; data is what getItem gives there, and isSelectable decides whether the
     * position is enabled.
     */
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        HeaderInfo info = new HeaderInfo();
        info.container = new FullWidthLayout(getContext());
        info.container.addView(v);
        info.data = data;
        info.isSelectable = isSelectable;
        mHeaders.add(info);

        if (getAdapter() instanceof HeaderAdapter)
            ((HeaderAdapter) getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter is passed on as null instead of wrapped, which empties the grid.
        super.setAdapter(adapter == null ? null : new HeaderAdapter(adapter));
    }

    /**
     * getNumColumns can be below 1 before the grid has worked out its columns; clamping to 1 keeps
     * the divisions and modulo in HeaderAdapter from dividing by zero.
     */
    private int getColumnCount() {
        return Math.max(1, getNumColumns());
    }

    // Inner Classes

    private static class HeaderInfo {
        FrameLayout container;
        Object data;
        boolean isSelectable;
    }

    /**
     * Takes the grid's full inner width, whatever column width the grid measures it with.
     */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Example: a grid measured 1080 px wide with 16 px padding on each side gives the
            // header 1048 px, however narrow the column spec passed in is.
            int width = DBGridView.this.getMeasuredWidth() - DBGridView.this.getPaddingLeft() - DBGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * Empty cell after a header. GridView places the next row under the last cell of a row, so a
     * filler is as high as its header.
     */
    private static class FillerView extends View {
        View mHeader;

        FillerView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Width follows the column; height copies the header's last measured height, so the
            // row is as tall as its header.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeader.getMeasuredHeight());
        }
    }

    private class HeaderAdapter extends BaseAdapter {
        private ListAdapter mAdapter;

        HeaderAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            mAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private int headerCount() {
            // Example: 2 headers in a 3-column grid take positions 0 to 5, and the first wrapped
            // item is at position 6.
            return mHeaders.size() * getColumnCount();
        }

        @Override
        public int getCount() {
            return headerCount() + mAdapter.getCount();
        }

        /**
         * Only the first column of a header row carries the header's data; filler positions give
         * null.
         */
        @Override
        public Object getItem(int position) {
            if (position < headerCount())
                return position % getColumnCount() == 0 ? mHeaders.get(position / getColumnCount()).data : null;
            return mAdapter.getItem(position - headerCount());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCount() ? -1 : mAdapter.getItemId(position - headerCount());
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Reports false whenever a header exists, leaving each position to isEnabled.
            return mHeaders.isEmpty() && mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            if (position < headerCount())
                return position % getColumnCount() == 0 && mHeaders.get(position / getColumnCount()).isSelectable;
            return mAdapter.isEnabled(position - headerCount());
        }

        @Override
        public int getViewTypeCount() {
            // One more type for the fillers.
            return mAdapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // The header itself is never recycled; fillers are recycled among themselves.
            if (position < headerCount())
                return position % getColumnCount() == 0 ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER : mAdapter.getViewTypeCount();
            return mAdapter.getItemViewType(position - headerCount());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < headerCount()) {
                // Integer division maps every position of a header row to its header; e.g.
                // position 4 in a 3-column grid belongs to header 1.
                FrameLayout container = mHeaders.get(position / getColumnCount()).container;
                if (position % getColumnCount() == 0)
                    return container;
                // A convertView is reused only if it is a filler, and it is pointed at the header
                // of its new row before it is returned.
                FillerView filler = convertView instanceof FillerView ? (FillerView) convertView : new FillerView(getContext());
                filler.mHeader = container;
                return filler;
            }
            return mAdapter.getView(position - headerCount(), convertView, parent);
        }
    }
}
