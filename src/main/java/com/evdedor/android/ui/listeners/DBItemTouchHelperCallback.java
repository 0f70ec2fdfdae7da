package com.evdedor.android.ui.listeners;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.utils.DBUtils;

/**
 * Draws a red background and a cancel mark behind a row while it is swiped, and passes completed
 * left swipes to swipeListener. Rows whose item id is below 10000 are neither drawn for nor
 * reported, and dragging never moves a row.
 */
public class DBItemTouchHelperCallback extends ItemTouchHelper.SimpleCallback {

    private Drawable background;
    private Drawable xMark;
    /**
     * The drawables and this 10dp pixel inset are created on the first draw, because a Context is
     * only reachable then, through the RecyclerView.
     */
    private int dp10;

    public DBItemTouchHelperCallback(int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        // Rows with an item id below 10000 are never reported, whatever the swipe direction.
        if (viewHolder.getItemId() < 10000) return;

        if (direction == ItemTouchHelper.LEFT) {
            // Only LEFT swipes are forwarded, so swipeListener must be assigned before an eligible
            // row can be swiped left.
            swipeListener.onItemSwiped(viewHolder.getAdapterPosition());
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        // A holder whose adapter position is -1 is no longer bound to an item, so nothing is drawn
        // for it.
        if (viewHolder.getAdapterPosition() == -1) return;

        if (viewHolder.getItemId() < 10000) return;

        if (background == null) {
            background = new ColorDrawable(Color.RED);
            xMark = ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.ic_cancel);
            dp10 = DBUtils.getPxFromDp(recyclerView.getContext(), 10);

        }

        View itemView = viewHolder.itemView;
        // The red rectangle reaches from the row's right edge back by the swipe offset. For
        // example, with right = 1080 and dX = -200, it covers x from 880 to 1080.
        background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        background.draw(c);

        int itemHeight = itemView.getBottom() - itemView.getTop();
        int intrinsicW = xMark.getIntrinsicWidth() / 2;
        int intrinsicH = xMark.getIntrinsicWidth() / 2;

        // The mark is drawn at half its intrinsic size, 10dp inside the right edge, and centered
        // vertically. For example, with a row height of 100 and a scaled height of 24, its top
        // sits at the row top plus 38.
        int xMarkLeft = itemView.getRight() - dp10 - intrinsicW;
        int xMarkRight = itemView.getRight() - dp10;
        int xMarkTop = itemView.getTop() + (itemHeight - intrinsicH) / 2;
        int xMarkBottom = xMarkTop + intrinsicH;

        xMark.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);
        xMark.draw(c);

        // The superclass draws the row itself, translated by dX, after the background, so the row
        // stays on top of the red area.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }


    // event interface
    public OnItemSwipedListener swipeListener;

    public interface OnItemSwipedListener {
        void onItemSwiped(int position);
    }
}
