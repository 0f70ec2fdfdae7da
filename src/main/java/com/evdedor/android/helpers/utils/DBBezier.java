package com.evdedor.android.helpers.utils;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * Control points of a smooth curve through given points: segment i runs from point i to point
 * i+1 as a cubic Bezier with control points mFirstControlPoints[i] and mSecondControlPoints[i].
 * The curve's first and second derivatives are continuous at every inner point, and its second
 * derivative is zero at both ends.
 */
public class DBBezier {

    public static List<Point> mFirstControlPoints = new ArrayList<>();
    public static List<Point> mSecondControlPoints = new ArrayList<>();

    /**
     * Fills both lists with one point per segment (size - 1 each); fewer than two points leave
     * them empty.
     */
    public static void calcControlPoints(List<Point> knots) {
        mFirstControlPoints = new ArrayList<>();
        mSecondControlPoints = new ArrayList<>();
        int n = knots.size() - 1;
        if (n < 1) return;

        int[] xs = new int[n + 1], ys = new int[n + 1];
        for (int i = 0; i <= n; i++) {
            xs[i] = knots.get(i).x;
            ys[i] = knots.get(i).y;
        }
        double[] x = getFirstControlCoords(xs), y = getFirstControlCoords(ys);

        for (int i = 0; i < n; i++) {
            mFirstControlPoints.add(new Point((int) Math.round(x[i]), (int) Math.round(y[i])));
            if (i < n - 1)
                mSecondControlPoints.add(new Point((int) Math.round(2 * xs[i + 1] - x[i + 1]), (int) Math.round(2 * ys[i + 1] - y[i + 1])));
            else
                mSecondControlPoints.add(new Point((int) Math.round((xs[n] + x[n - 1]) / 2), (int) Math.round((ys[n] + y[n - 1]) / 2)));
        }
    }

    /**
     * One coordinate of the first control points, from the tridiagonal system of the curve's
     * conditions. Two points give the straight line's control point at one third.
     */
    private static double[] getFirstControlCoords(int[] k) {
        int n = k.length - 1;
        if (n == 1) return new double[]{(2 * k[0] + k[1]) / 3.0};

        double[] rhs = new double[n];
        rhs[0] = k[0] + 2 * k[1];
        for (int i = 1; i < n - 1; i++) rhs[i] = 4 * k[i] + 2 * k[i + 1];
        rhs[n - 1] = (8 * k[n - 1] + k[n]) / 2.0;

        double[] x = new double[n], tmp = new double[n];
        double b = 2.0;
        x[0] = rhs[0] / b;
        for (int i = 1; i < n; i++) {
            tmp[i] = 1 / b;
            b = (i < n - 1 ? 4.0 : 3.5) - tmp[i];
            x[i] = (rhs[i] - x[i - 1]) / b;
        }
        for (int i = 1; i < n; i++) x[n - i - 1] -= tmp[n - i] * x[n - i];
        return x;
    }
}
