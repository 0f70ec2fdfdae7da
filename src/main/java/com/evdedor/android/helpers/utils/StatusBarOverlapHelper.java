/*
 * Pushes a view down by the status bar height, by adding to its top padding, its top margin or its
 * height. Padding changes at once; margin and height wait for the first global layout where the
 * view has a nonzero height, apply once, then remove their listener. The height comes from a
 * static cache shared by all instances, which only grows and is filled from the platform
 * status_bar_height dimen and from window insets delivered to the view. Each call to fix adds the
 * height again, so calling it twice doubles the offset.
 */
package com.evdedor.android.helpers.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

public class StatusBarOverlapHelper {
    /**
     * Largest status bar height in pixels seen so far; 0 means it has not been read yet.
     */
    private static int IN_MEMORY_STATUS_BAR_HEIGHT = 0;
    @NonNull
    private View mViewToFix;
    /**
     * Held in a field so the lambda can remove itself from the observer after its one run.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mStatusBarFixerListener;
    public enum FixNeeded {PADDING, HEIGHT, MARGIN}
    public StatusBarOverlapHelper(@NonNull View view){
        this.mViewToFix = view;
    }
    public void fix(@NonNull FixNeeded fixOption){
        switch (fixOption){
            case PADDING:
                this.fixPadding();
                break;
            case HEIGHT:
                this.fixHeight();
                break;
            case MARGIN:
                this.fixMargin();
                break;
        }
    }
    private void fixMargin(){
        this.mStatusBarFixerListener =  () -> {
            if (this.mViewToFix.getHeight() > 0) {
                // The parent's layout params must be MarginLayoutParams, or this cast throws.
                final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) this.mViewToFix.getLayoutParams();
                lp.topMargin += StatusBarOverlapHelper.updateStatusBarHeight(mViewToFix);
                this.mViewToFix.setLayoutParams(lp);
                //remove the listener once work is done
                this.mViewToFix.getViewTreeObserver().removeOnGlobalLayoutListener(mStatusBarFixerListener);
            }
        };
        this.mViewToFix.getViewTreeObserver().addOnGlobalLayoutListener(mStatusBarFixerListener);
    }
    private void fixPadding(){
        this.mViewToFix.setPadding(this.mViewToFix.getPaddingLeft() ,//start
                this.mViewToFix.getPaddingTop() + StatusBarOverlapHelper.updateStatusBarHeight(mViewToFix),
                this.mViewToFix.getPaddingRight(),//end
                this.mViewToFix.getPaddingBottom());
    }
    private void fixHeight(){
        this.mStatusBarFixerListener =  () -> {
            if (this.mViewToFix.getHeight() > 0) {
                this.mViewToFix.getLayoutParams().height = this.mViewToFix.getHeight() + StatusBarOverlapHelper.updateStatusBarHeight(mViewToFix);
                this.mViewToFix.setLayoutParams(mViewToFix.getLayoutParams());
                //remove the listener once work is done
                this.mViewToFix.getViewTreeObserver().removeOnGlobalLayoutListener(mStatusBarFixerListener);
            }
        };
        this.mViewToFix.getViewTreeObserver().addOnGlobalLayoutListener(mStatusBarFixerListener);

    }
    /**
     * Reads synchronously only while the cache is 0. Afterwards it returns the cached value at
     * once and refreshes later on the UI thread, so a change appears only on a later call.
     */
    public static int updateStatusBarHeight(@NonNull View viewToFix){
        if(IN_MEMORY_STATUS_BAR_HEIGHT == 0){
            StatusBarOverlapHelper.updateMemory(viewToFix);
        }else{
            Runnable memoryUpdater = () -> StatusBarOverlapHelper.updateMemory(viewToFix);
            viewToFix.post(memoryUpdater);
        }
        return IN_MEMORY_STATUS_BAR_HEIGHT;
    }
    private static void updateMemory(@NonNull View viewToFix){
        // Replaces any insets listener already set on the view. It raises the cache only when
        // insets are later dispatched, so the value available right away comes from the dimen
        // below.
        ViewCompat.setOnApplyWindowInsetsListener(viewToFix , (view, windowInsetsCompat) -> {
            final int val = windowInsetsCompat.getSystemWindowInsetTop();
            if(val > StatusBarOverlapHelper.IN_MEMORY_STATUS_BAR_HEIGHT){
                StatusBarOverlapHelper.IN_MEMORY_STATUS_BAR_HEIGHT = val;
            }
            return windowInsetsCompat;
        });

        // Looks up the platform dimen by name; 0 means not found and leaves the cache unchanged.
        final int mStatusBarHeight = viewToFix.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (mStatusBarHeight > 0) {
            final int val = viewToFix.getResources().getDimensionPixelSize(mStatusBarHeight);
            if(val > StatusBarOverlapHelper.IN_MEMORY_STATUS_BAR_HEIGHT){
                StatusBarOverlapHelper.IN_MEMORY_STATUS_BAR_HEIGHT = val;
            }
        }
    }
}
