package com.evdedor.android.helpers.utils;

import android.content.Context;

import com.evdedor.android.R;
import com.evdedor.android.helpers.defaults.DBColor;
import com.evdedor.android.helpers.defaults.DBConfig;

/**
 * Influence levels. The range DBConfig.minInfluence..maxInfluence (Parse Config, 10..112 by
 * default) is cut into LEVEL_COUNT equal parts, level 0 the lowest. Each level has a colour and
 * drawables named with its number, e.g. "influence_level2".
 */
public class DBLevel {

    public static final int LEVEL_COUNT = 5;

    private static final int[] COLORS = {DBColor.Gray, DBColor.Green, DBColor.Blue2, DBColor.Gold, DBColor.RED};

    /**
     * With the defaults: up to 30 gives 0, 31-50 gives 1, 51-71 gives 2, 72-91 gives 3 and from 92
     * on 4. Below the minimum stays 0 and above the maximum stays 4.
     */
    public static int calcLevel(int influence) {
        int range = Math.max(1, DBConfig.maxInfluence - DBConfig.minInfluence);
        int level = (influence - DBConfig.minInfluence) * LEVEL_COUNT / range;
        return Math.max(0, Math.min(LEVEL_COUNT - 1, level));
    }

    public static int getColor(int level) {
        return COLORS[clamp(level)];
    }

    public static int getInfluenceResId(Context context, int level) {
        return getResId(context, "influence_level" + clamp(level), R.drawable.ic_star_filled);
    }

    public static int getMiddleBgResId(Context context, int level) {
        return getResId(context, "profile_middle_bg_level" + clamp(level), R.drawable.background_grey);
    }

    /**
     * Level -1 (a location with no user) gets the plain business pin.
     */
    public static int getMapPinResId(Context context, int level) {
        if (level < 0) return R.drawable.biz_map_pin;
        return getResId(context, "map_pin_level" + clamp(level), R.drawable.biz_map_pin);
    }

    private static int clamp(int level) {
        return Math.max(0, Math.min(LEVEL_COUNT - 1, level));
    }

    /**
     * The drawable of that name, or the fallback while it is missing from the resources.
     */
    private static int getResId(Context context, String name, int fallback) {
        int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return resId != 0 ? resId : fallback;
    }
}
