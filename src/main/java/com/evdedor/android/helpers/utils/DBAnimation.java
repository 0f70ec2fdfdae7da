package com.evdedor.android.helpers.utils;

import android.view.View;

public class DBAnimation {

    /**
     * Fades the view from its current alpha to the given one after the delay.
     */
    public static void doAlpha(View view, long duration, float alpha, long startDelay) {
        view.animate().alpha(alpha).setDuration(duration).setStartDelay(startDelay).start();
    }
}
