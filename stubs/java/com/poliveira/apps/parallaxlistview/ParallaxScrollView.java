// Stand-in for ParallaxScrollView (com.poliveira.apps.parallaxlistview): not served here.
// A ScrollView whose parallax view heads its content and moves at half the scroll speed.
package com.poliveira.apps.parallaxlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class ParallaxScrollView extends ScrollView {

    private View mParallaxView;

    public ParallaxScrollView(Context context) {
        super(context);
    }

    public ParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The view is put first in the scroll view's content (its single child, when that is a
     * ViewGroup); with no such child it becomes the content.
     */
    public void setParallaxView(View view) {
        if (mParallaxView != null && mParallaxView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mParallaxView.getParent()).removeView(mParallaxView);
        }
        mParallaxView = view;
        if (view == null) return;
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (content instanceof ViewGroup) {
            ((ViewGroup) content).addView(view, 0);
        } else if (content == null) {
            addView(view);
        }
        view.setTranslationY(getScrollY() / 2f);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The content moves up by t; shifting the header down by t/2 leaves it moving at half speed.
        if (mParallaxView != null) mParallaxView.setTranslationY(t / 2f);
    }
}
