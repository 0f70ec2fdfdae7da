/*
 * Checks the date and level helpers and the logger's output folder with fixed inputs; the level
 * test sets DBConfig's static range, which stays set for any later code in the same run.
 */
package com.evdedor.android.helpers.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evdedor.android.helpers.defaults.DBConfig;
import com.evdedor.android.helpers.others.Logger;

import org.junit.Test;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class DBRulesTest {

    /**
     * Builds a local-time date in one fixed month with the seconds set to zero, so the cases
     * differ only by day, hour and minute.
     */
    private static Date at(int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.set(2026, Calendar.MARCH, day, hour, minute, 0);
        return cal.getTime();
    }

    /** Day differences count calendar days in either order; time-ago takes the largest whole unit. */
    @Test
    public void dayDifferencesAndTimeAgo() {
        // Two minutes apart across midnight count as one day, and nearly a full day within one
        // date counts as zero; the later date may also come first.
        assertEquals(1, DBDate.getDayDiff(at(2, 23, 59), at(3, 0, 1)));
        assertEquals(0, DBDate.getDayDiff(at(2, 0, 1), at(2, 23, 59)));
        assertEquals(10, DBDate.getDayDiff(at(12, 8, 0), at(2, 20, 0)));

        long now = System.currentTimeMillis();
        assertEquals("now", DBDate.getTimeAgo(new Date(now - 30000)));
        assertEquals("5m", DBDate.getTimeAgo(new Date(now - 5 * 60000 - 1000)));
        assertEquals("3h", DBDate.getTimeAgo(new Date(now - 3 * 3600000 - 1000)));
        assertEquals("2d", DBDate.getTimeAgo(new Date(now - 2 * 86400000L - 1000)));
        // Fifteen days is two whole weeks, so the label rounds down to 2w.
        assertEquals("2w", DBDate.getTimeAgo(new Date(now - 15 * 86400000L)));
    }

    /** Influence levels cut the configured range in five, and stay within 0..4 outside it. */
    @Test
    public void levelsFromInfluence() {
        // The range 10 to 110 is 100 wide, so each of the five levels spans 20 points: 30 is the
        // first value of level 1, and 90 is the first value of level 4.
        DBConfig.minInfluence = 10;
        DBConfig.maxInfluence = 110;
        assertEquals(0, DBLevel.calcLevel(-5));
        assertEquals(0, DBLevel.calcLevel(29));
        assertEquals(1, DBLevel.calcLevel(30));
        assertEquals(4, DBLevel.calcLevel(90));
        assertEquals(4, DBLevel.calcLevel(1000));
    }

    /** Every log file goes to StreamLive/cache/log, the second one as well. */
    @Test
    public void logsStayInTheCacheLogFolder() {
        File second = new File("StreamLive/cache/log/second.txt");
        // Deleted first, so the file existing afterwards proves this run wrote it; the path is
        // relative to the working directory.
        second.delete();
        Logger.write("first", "one");
        Logger.write("second", "two");
        assertTrue(second.exists());
    }
}
