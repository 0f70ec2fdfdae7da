/*
 * Keeps a fragment's content above the soft keyboard by animating the bottom padding of mKeyView,
 * which subclasses set in onViewCreated. A global layout listener is registered in onResume and
 * removed in onPause. On each layout pass it measures the keyboard and calls resizeView. If
 * mKeyView is still null, nothing is registered.
 */
package com.evdedor.android.ui.fragments.intro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.evdedor.android.ui.fragments.DBBaseFragment;

public class DBKeyboardFragment extends DBBaseFragment {
    protected View mKeyView;
    protected int mInitBottomPadding = 0;

    @Override
    public void onResume() {
        super.onResume();
        setOnGlobalLayoutListener(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        setOnGlobalLayoutListener(false);
    }

    ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            if (mKeyView != null) {
                Rect rect = new Rect();
                mKeyView.getWindowVisibleDisplayFrame(rect);
                int screenHeight = mKeyView.getRootView().getHeight();
                // The height of the root view below the visible frame is taken as the keyboard
                // height. Example: a root of 1920 with a visible bottom of 1200 gives 720. With
                // the keyboard hidden the value is near 0, so the padding falls back to
                // mInitBottomPadding.
                int keyboardHeight = screenHeight - rect.bottom;

                Log.d("VisibleRect", "Rect: " + rect.toString());
                Log.d("SreenHeight", "Height:" + screenHeight);
                Log.d("Padding", "Bottom: " + mKeyView.getPaddingBottom());
                Log.d("Keyboard", "Height: " + keyboardHeight);

                resizeView(mKeyView, Math.max(keyboardHeight, mInitBottomPadding));
            }
        }
    };

    private void resizeView(final View view, int toBottom) {
        // If the padding already matches, nothing happens, which ends the loop once the animation
        // settles.
        if (view.getPaddingBottom() == toBottom) {
            return;
        }

        // The listener is detached while the animation runs, because each padding step causes a
        // layout pass that would otherwise start further animations. It is attached again in
        // onAnimationEnd.
        setOnGlobalLayoutListener(false);

        ValueAnimator valueAnimator = ValueAnimator.ofInt(view.getPaddingBottom(), toBottom);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Left and right padding are set to 0 on every frame, while the top padding is
                // kept.
                view.setPadding(0, view.getPaddingTop(), 0, (int) animation.getAnimatedValue());
            }
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setOnGlobalLayoutListener(true);
            }
        });

        valueAnimator.setDuration(250);
        valueAnimator.start();
    }

    private void setOnGlobalLayoutListener(boolean isSet) {
        if (mKeyView == null) {
            return;
        }

        if (isSet) {
            mKeyView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
        } else {
            mKeyView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        }
    }
}
