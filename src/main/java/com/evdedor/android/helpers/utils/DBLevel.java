package com.evdedor.android.helpers.utils;

import android.content.Context;

import com.evdedor.android.R;
import com.evdedor.android.helpers.defaults.DBColor;
import com.evdedor.android.helpers.defaults.DBConfig;

/**
 * Influence levels. The range DBConfig.minInfluence..maxInfluence (Parse Config, 10..112 by
 * default) is cut into LEVEL_COUNT equal parts, level 0 the lowest. Each level has a colour and
 * its drawables in that colour: influence_levelN, profile_middle_bg_levelN and map_pin_levelN.
 */
public class DBLevel {

    public static final int LEVEL_COUNT = 5;

    private static final int[] COLORS = {DBColor.Gray, DBColor.Green, DBColor.Blue2, DBColor.Gold, DBColor.RED};
    private static final int[] INFLUENCE_RES_IDS = {R.drawable.influence_level0, R.drawable.influence_level1,
            R.drawable.influence_level2, R.drawable.influence_level3, R.drawable.influence_level4};
    private static final int[] MIDDLE_BG_RES_IDS = {R.drawable.profile_middle_bg_level0, R.drawable.profile_middle_bg_level1,
            R.drawable.profile_middle_bg_level2, R.drawable.profile_middle_bg_level3, R.drawable.profile_middle_bg_level4};
    private static final int[] MAP_PIN_RES_IDS = {R.drawable.map_pin_level0, R.drawable.map_pin_level1,
            R.drawable.map_pin_level2, R.drawable.map_pin_level3, R.drawable.map_pin_level4};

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
        return INFLUENCE_RES_IDS[clamp(level)];
    }

    public static int getMiddleBgResId(Context context, int level) {
        return MIDDLE_BG_RES_IDS[clamp(level)];
    }

    /**
     * Level -1 (a location with no user) gets the plain business pin.
     */
    public static int getMapPinResId(Context context, int level) {
        if (level < 0) return R.drawable.biz_map_pin;
        return MAP_PIN_RES_IDS[clamp(level)];
    }

    private static int clamp(int level) {
        return Math.max(0, Math.min(LEVEL_COUNT - 1, level));
    }
}
