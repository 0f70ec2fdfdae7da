/*
 * Draws a line chart of a user's influence over the last 56 days and animates weekly value labels
 * beside it. showUserStats averages the stats into one value per day, maps each non-empty day to a
 * dp position, then converts to pixels. It asks DBBezier for control points and triggers onDraw,
 * which strokes one curved, level-coloured segment per pair of points. fillInfluences then fills
 * up to eight week labels from the daily values and staggers their fade-in. animateLines widens
 * the view from a partial width to 300 dp so the line appears to grow.
 */
package com.evdedor.android.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdedor.android.helpers.utils.DBBezier;
import com.evdedor.android.helpers.utils.DBDate;
import com.evdedor.android.helpers.utils.DBLevel;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.models.normal.DBUserStat;
import com.evdedor.android.ui.anims.DBResizeWidthAnimation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DBStatsOverTimeView extends View
{
    /**
     * Kept for dp-to-pixel conversion in showUserStats and animateLines.
     */
    Context mContext;
    Paint mPaint = new Paint();

    /**
     * Chart points in pixels, ordered left to right after showUserStats reverses them.
     */
    List<Point> mPoints = new ArrayList<>();
    /**
     * Daily influence for each entry of mPoints, index for index; onDraw uses these values to pick
     * segment colours.
     */
    List<Integer> mInfluences = new ArrayList<>();
    /**
     * Filled by setInfluenceView: entry i holds the view tagged OverTimeInfluence(7 - i).
     */
    List<TextView> mInfluenceTvs = new ArrayList<>();

    public DBStatsOverTimeView(Context context) {
        super(context);
        init(context);
    }

    public DBStatsOverTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DBStatsOverTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;

        // The red colour is replaced in practice by the gradient shader set on this paint for each
        // segment in onDraw.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(5);
        mPaint.setColor(Color.RED);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A segment needs two points, so zero or one point draws nothing.
        if(mPoints.size() <= 1)
            return;

        for(int i=1; i<mPoints.size(); i++)
        {
            Point prePoint = mPoints.get(i - 1);
            Point curPoint = mPoints.get(i);
            // Segment i - 1 uses the static control-point lists that DBBezier.calcControlPoints
            // filled from mPoints in showUserStats; they must match mPoints in count.
            Point firstControlPoint = DBBezier.mFirstControlPoints.get(i - 1);
            Point secondControlPoint = DBBezier.mSecondControlPoints.get(i - 1);

            Path path = new Path();
            path.moveTo(prePoint.x, prePoint.y);
            path.cubicTo(firstControlPoint.x, firstControlPoint.y, secondControlPoint.x, secondControlPoint.y, curPoint.x, curPoint.y);

            // level colors
            int preLevel = DBLevel.calcLevel(mInfluences.get(i - 1));
            int curLevel = DBLevel.calcLevel(mInfluences.get(i));
            int preColor = DBLevel.getColor(preLevel);
            int curColor = DBLevel.getColor(curLevel);

            int x2 = curPoint.x;
            int x1 = prePoint.x;
            int y2 = curPoint.y;
            int y1 = prePoint.y;
            // The gradient runs from the previous point's level colour to the current one's, so
            // the colour blends along the segment when the level changes.
            LinearGradient lg = new LinearGradient(x1, y1, x2, y2, preColor, curColor, Shader.TileMode.MIRROR);
            mPaint.setShader(lg);

            canvas.drawPath(path, mPaint);
        }
    }

    public void setInfluenceView(LinearLayout influenceLl) {
        // Each call appends eight more views to mInfluenceTvs.
        for(int i=0; i<8; i++) {
            TextView textView = (TextView) influenceLl.findViewWithTag("OverTimeInfluence" + (7 - i));
            textView.setAlpha(0);
            textView.setText("");
            mInfluenceTvs.add(textView);
        }
    }

    public void showUserStats(List<DBUserStat> stats) {
        mPoints.clear();
        mInfluences.clear();

        // The window is eight weeks of seven days, ending on the last day of the current week.
        int maxDays = 56;
        Date endDate = DBDate.getLastDayOfWeek(new Date());
        Date startDate = DBDate.getDateFrom(endDate, -maxDays);
        Log.d("DayDiff", DBDate.getDayDiff(endDate, startDate) + "");

        // Only stats newer than startDate take part in the chart.
        List<DBUserStat> datas = new ArrayList<>();
        for(DBUserStat stat: stats) {
            if(stat.createdAt.after(startDate)) {
                datas.add(stat);
            }
        }
        // At least two stats in the window are needed for a curve; otherwise the points stay
        // cleared and nothing is redrawn.
        if(datas.size() <= 1) {
            return;
        }

        // add a stat manually
        DBUserStat manAddStat = null;
        Date manAddCreatedAt = null;
        // When the oldest stat in the window is more than a day after startDate, an older stat is
        // borrowed so the curve reaches the left edge. With stats ordered newest first,
        // stats.get(datas.size()) is the newest stat outside the window.
        if(DBDate.getDayDiff(datas.get(datas.size() - 1).createdAt, startDate) > 1
                && stats.size() > datas.size()) {
            manAddStat = stats.get(datas.size());
            manAddCreatedAt = manAddStat.createdAt;
            // The borrowed stat's date is moved just inside the window for the aggregation and
            // restored afterwards, because the object belongs to the caller's list.
            manAddStat.createdAt = DBDate.getDateFrom(endDate, -maxDays + 1);
            datas.add(manAddStat);
        }

        List<Integer> dayInfluences = new ArrayList<>();
        int minInfluence = Integer.MAX_VALUE;
        int maxInfluence = 0;
        // Slot i averages the influence of all stats i days from endDate; 0 marks a day without
        // data.
        for(int i = 0;i<maxDays;i++) {
            int statCount = 0;
            int influenceSum = 0;
            for(DBUserStat stat: datas) {
                int dayDiff = DBDate.getDayDiff(stat.createdAt, endDate);
                if(dayDiff == i) {
                    statCount++;
                    influenceSum += stat.influence;
                } else if(dayDiff > i) {
                    // The early break relies on datas being ordered by increasing day distance
                    // from endDate.
                    break;
                }
            }

            int curDayInfluence;
            if (statCount == 0) {
                curDayInfluence = 0;
            } else {
                curDayInfluence = influenceSum / statCount;
            }

            dayInfluences.add(curDayInfluence);
            // Empty days are left out of the minimum so they do not stretch the scale down to
            // zero.
            if(minInfluence > curDayInfluence && curDayInfluence != 0) {
                minInfluence = curDayInfluence;
            }
            if(maxInfluence < curDayInfluence) {
                maxInfluence = curDayInfluence;
            }
        }

        if(manAddStat != null) {
            manAddStat.createdAt = manAddCreatedAt;
        }

        // No non-zero day was found, so the scale falls back to starting at 0.
        if(minInfluence == Integer.MAX_VALUE) {
            minInfluence = 0;
        }

        int influenceRange = maxInfluence - minInfluence;

        /*
            Visual Formula Calculation
         */
        float offsetX = 300.0f / maxDays;
        int minHeight = 7;
        int maxHeight = 70;
        int centerY = 95;
        for(int i = 0;i<maxDays;i++) {
            int influence = dayInfluences.get(i);
            if(influence == 0) {
                continue;
            }

            // Day 0 (endDate) sits at the right, at about 297.3 dp; day 55 sits at about 2.7 dp.
            double dpX = 300.0 - (i * (double) offsetX + offsetX / 2);
            int influenceHeight;
            if(influenceRange == 0) {
                influenceHeight = maxHeight / 2;
            } else {
                // Heights scale linearly from 0 to 70 dp and are then raised by minHeight.
                // Example: with min 10, max 50 and influence 30, the height is (20*70)/40 = 35,
                // then 42, so dpY = 95 - 42 = 53.
                influenceHeight = ((influence - minInfluence) * maxHeight) / influenceRange;
            }
            influenceHeight += minHeight;
            double dpY = centerY - influenceHeight;

            Point p = new Point();
            p.x = DBUtils.getPxFromDp(mContext, (int)dpX);
            p.y = DBUtils.getPxFromDp(mContext, (int)dpY);
            mPoints.add(p);

            mInfluences.add(influence);
        }

        // Points were collected newest first; reversing puts them left to right before the control
        // points are computed.
        Collections.reverse(mPoints);
        Collections.reverse(mInfluences);
        // Control points must be ready before invalidate, because onDraw reads them for every
        // segment.
        DBBezier.calcControlPoints(mPoints);

        invalidate();

        fillInfluences(dayInfluences);
    }

    private void fillInfluences(List<Integer> dayInfluences) {
        // Offset of today from the last day of this week; index = 7*i + offset stays below 56 only
        // while the offset is between 0 and 6.
        int lastDayWeekIndex = DBDate.getDayDiff(new Date(), DBDate.getLastDayOfWeek(new Date()));

        int weeksCount = 8;
        int lastWeek = weeksCount - 1;
        for(int i = 0; i<8; i++) {
            int index = (i * 7) + lastDayWeekIndex;

            int influence;
            if(dayInfluences.get(index) != 0) {
                influence = dayInfluences.get(index);
            } else {
                // An empty day borrows from its neighbours: the nearest earlier non-zero day and
                // the first non-zero day after it. Example: 40 before and 51 after give (40+51)/2
                // = 45.
                int smallerInfluence = 0;
                Integer largerInfluence = null;
                for (int j = 0; j < dayInfluences.size(); j++) {
                    if(dayInfluences.get(j) != 0) {
                        if (j < index) {
                            smallerInfluence = dayInfluences.get(j);
                        } else {
                            largerInfluence = dayInfluences.get(j);
                            break;
                        }
                    }
                }

                // With no data at or after this day, the week counts as empty.
                if(largerInfluence == null) {
                    influence = 0;
                } else if(smallerInfluence == 0) {
                    influence = largerInfluence;
                } else {
                    influence = (smallerInfluence + largerInfluence) / 2;
                }
            }

            TextView textView = mInfluenceTvs.get(i);
            textView.setAlpha(0);
            textView.setTextColor(DBLevel.getColor(DBLevel.calcLevel(influence)));

            String txt = "";
            if (influence != 0) {
                txt += influence;
            }
            textView.setText(txt);

            // the last shown week is the one before the first empty week
            if(influence == 0) {
                lastWeek = i - 1;
                break;
            }
        }

        // The most recent week is empty, so no label or line animation runs.
        if(lastWeek == -1) {
            return;
        }

        // The total label time is 50 ms per point, with a 500 ms minimum. Example: 20 points give
        // 1000 ms; with lastWeek 3 each step takes 250 ms, and the labels for weeks 3, 2, 1, 0
        // start at 500, 750, 1000 and 1250 ms.
        int showInflueceTime = mPoints.size() * 50 < 500 ? 500 : mPoints.size() * 50;
        int oneStepTime = showInflueceTime / (lastWeek + 1);
        for(int i = 0; i<= lastWeek; i++) {
            // Labels fade in from the oldest shown week to the newest, after the same 500 ms
            // offset that animateLines uses.
            mInfluenceTvs.get(lastWeek - i).setAlpha(0.01f);
            // anim
            mInfluenceTvs.get(lastWeek - i).animate().alpha(1.0f).setDuration(oneStepTime).setStartDelay(i * (oneStepTime) + 500);
        }

        animateLines(lastWeek);
    }

    private void animateLines(int visibleWeeks) {
        int fullWidth = DBUtils.getPxFromDp(mContext, 300);
        DBResizeWidthAnimation anim = new DBResizeWidthAnimation(this, fullWidth);
        // The start width hides the weeks that have no label. lastWeek 7 starts at 0 dp; lastWeek
        // 3 starts at 300*4/8 = 150 dp.
        anim.mStartWidth = DBUtils.getPxFromDp(mContext, (300 * (7 - visibleWeeks)) / 8);
        long animationTime = mPoints.size() * 50;
        anim.setDuration(animationTime < 500L ? 500L : animationTime);
        anim.setStartOffset(500L);
        startAnimation(anim);
    }
}
