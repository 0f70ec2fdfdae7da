/*
 * Shows the details of one ad item held in mDuby: its photo, name, creation date, pass rate and
 * people reached, a chart of shares over time, and a small map of where it was shared. mDuby must
 * be set before the view is created. onViewCreated binds the views, fills the text fields and
 * starts the share request. When the request returns, processShares groups the shares by day on a
 * background thread, then on the UI thread draws a cumulative line chart and passes the shares to
 * the cluster map. The map and the share request finish in either order, so onMapReady and
 * setLocsOnMap both feed mClusterMap. Tapping the map opens DBBizAdMapActivity with the same data.
 */
package com.evdedor.android.ui.fragments.biz;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evdedor.android.R;
import com.evdedor.android.helpers.defaults.DBColor;
import com.evdedor.android.helpers.defaults.DBFont;
import com.evdedor.android.helpers.defaults.DBResource;
import com.evdedor.android.helpers.extensions.DBLoading;
import com.evdedor.android.helpers.utils.DBActivityHelper;
import com.evdedor.android.helpers.utils.DBAnimation;
import com.evdedor.android.helpers.utils.DBDate;
import com.evdedor.android.helpers.utils.DBFragmentHelper;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.models.normal.DBDuby;
import com.evdedor.android.models.normal.DBShare;
import com.evdedor.android.ui.activities.biz.DBBizAdMapActivity;
import com.evdedor.android.ui.fragments.DBMapFragment;
import com.evdedor.android.ui.views.map.DBClusterMap;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBBizAPI;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DBBizAdDetailsFragment extends DBMapFragment implements View.OnClickListener, OnMapReadyCallback {

    //vars
    public DBDuby mDuby;
    /**
     * Replaced by processShares with the list from the API. The map click hands this list to the
     * full-screen map, so before loading finishes it hands over an empty list.
     */
    List<DBShare> mShares = new ArrayList<>();
    /**
     * One entry per calendar day, keyed "date" (a Date) and "count" (an Integer). It is filled on
     * a background thread and read on the UI thread only after that work posts back.
     */
    List<HashMap<String, Object>> mSharedDates = new ArrayList<>();

    /**
     * Stays null until onMapReady runs, which is why setLocsOnMap checks it before use.
     */
    DBClusterMap mClusterMap;

    //controls
    ImageView mPhotoIv;
    LineChart mChart;
    LinearLayout mResultsLL;
    FrameLayout mMapOverlayFl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mLayoutResId = R.layout.fragment_biz_addetails;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup runs only once while mHasLoaded stays true, so a repeated onViewCreated does not
        // bind listeners again or send a second share request.
        if (mHasLoaded) return;
        mHasLoaded = true;

        // initViews must come first because setData and loadShares use the views it looks up.
        initViews();
        setData();
        loadShares();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Adding 13 to the latitude moves the camera target north of the ad's point, so the point
        // shows below the centre of the map at zoom 2.
        LatLng latLng = new LatLng(mDuby.latitude + 13, mDuby.longitude);
        googleMap.setMaxZoomPreference(DBUtils.calcZoomLevel(1));
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 2));
        googleMap.getUiSettings().setMapToolbarEnabled(false);

        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {

                // DBBizAdMapActivity gets its data through static fields, so they have to be set
                // before pushActivity starts it.
                DBBizAdMapActivity.mDuby = mDuby;
                DBBizAdMapActivity.mShares = mShares;
                DBActivityHelper.pushActivity(mThis, DBBizAdMapActivity.class);
            }
        });

        // If the shares arrived first they are shown here; otherwise setLocsOnMap hands them
        // over once processing finishes.
        mClusterMap = new DBClusterMap(googleMap, mMapOverlayFl, false);
        mClusterMap.setShares(mShares, mDuby);
        if (!mShares.isEmpty()) {
            mClusterMap.showMarkers(false);
        }
    }

    /**
     * Binds the controls and drives the MapView lifecycle by hand. onCreate is called with a null
     * bundle, then onResume, then getMapAsync, which later calls onMapReady on this fragment.
     */
    private void initViews() {

        this.mPhotoIv = (ImageView) mView.findViewById(R.id.biz_addetails_photoIv);
        this.mChart = (LineChart) mView.findViewById(R.id.biz_addetails_chart);
        this.mResultsLL = (LinearLayout) mView.findViewById(R.id.biz_addetails_resultsLL);
        this.mMapOverlayFl = (FrameLayout) mView.findViewById(R.id.addetail_map_overlayFl);
        this.mMapView = (MapView) mView.findViewById(R.id.biz_addetails_map);

        mMapCallback = this;

        mMapView.onCreate(null);
        mMapView.onResume();
        mMapView.getMapAsync(this);

        setListeners();
    }

    private void setListeners() {

        //back and view ad buttons click.
        this.mView.findViewById(R.id.biz_addetails_backIv).setOnClickListener(this);
        this.mView.findViewById(R.id.biz_addetails_viewAdTv).setOnClickListener(this);

        //info buttons click.
        for (int i = 0; i < 2; i ++) {
            this.mResultsLL.findViewWithTag("infoBtn" + i).setOnClickListener(this.mInfoBtnClickListener);
            this.mResultsLL.findViewWithTag("hint" + i).setAlpha(0);
        }
    }

    View.OnClickListener mInfoBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Tags have the form "infoBtnN", and substring(7) drops the seven letters of
            // "infoBtn". For example, "infoBtn1" gives index 1, which selects "value1" and
            // "hint1".
            String strTag = (String) v.getTag();
            int index = Integer.valueOf(strTag.substring(7));

            final View valView = mResultsLL.findViewWithTag("value" + index);
            final View hintView = mResultsLL.findViewWithTag("hint" + index);

            // Over 300 ms the value fades out while the hint fades in. The delayed runnable
            // reverses this after 3000 ms, and each tap queues its own reversal.
            DBAnimation.doAlpha(valView, 300, 0, 0);
            DBAnimation.doAlpha(hintView, 300, 1, 0);

            Handler handler = new Handler(mThis.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    DBAnimation.doAlpha(valView, 300, 1, 0);
                    DBAnimation.doAlpha(hintView, 300, 0, 0);
                }
            }, 3000);
        }
    };

    private void setData() {

        //data
        if (mDuby.imageUrl.isEmpty()) {
            Picasso.with(mThis).load(DBResource.dubyPlaceholder).into(mPhotoIv);
        } else {
            Picasso.with(mThis).load(this.mDuby.imageUrl).placeholder(DBResource.dubyPlaceholder).into(mPhotoIv);
        }

        ((TextView) mView.findViewById(R.id.biz_addetails_nameTv)).setText(this.mDuby.getBizName());
        ((TextView) mView.findViewById(R.id.biz_addetails_dateTv)).setText(DBDate.toString(this.mDuby.createdAt, "MM/dd/yyyy"));
        // The pass rate is 100 minus the truncated no-pass percentage, shown only when shareCount
        // is above 1. For example, noPassCount 3 and shareCount 8 give 300 / 8 = 37.5, which
        // truncates to 37 and shows "63%".
        String strPassRate = "n/a";
        if (this.mDuby.shareCount > 1) {
            strPassRate = 100 - (int)((double)this.mDuby.noPassCount * 100 / this.mDuby.shareCount) + "%";
        }
        ((TextView) mView.findViewById(R.id.biz_addetails_passRateTv)).setText(strPassRate);
        ((TextView) mView.findViewById(R.id.biz_addetails_peopleReachedTv)).setText(DBUtils.getCommaSeparateString(this.mDuby.numUsersSharedTo));

        ((TextView) mView.findViewById(R.id.biz_addetails_note_tv)).setTypeface(DBFont.LightItalic);
        initChart();
    }

    /**
     * Only styles the chart. Its data arrives later from setChartData, and until then the no-data
     * text says it is loading.
     */
    private void initChart() {

        this.mChart.setClipChildren(false);
        this.mChart.setClipToPadding(false);
        this.mChart.setTouchEnabled(false);
        this.mChart.setDrawGridBackground(true);
        this.mChart.setGridBackgroundColor(Color.TRANSPARENT);
        this.mChart.setDrawBorders(false);
        this.mChart.setDrawMarkers(false);
        this.mChart.getLegend().setEnabled(false);
        this.mChart.getDescription().setEnabled(false);
        this.mChart.setMinOffset(0);

        // left axis
        this.mChart.getAxisRight().setEnabled(false);
        // The y axis is pinned at 0 because the plotted values are cumulative counts that start
        // from zero.
        this.mChart.getAxisLeft().setAxisMinimum(0);
        this.mChart.getAxisLeft().setEnabled(true);
        this.mChart.getAxisLeft().setLabelCount(4);
        this.mChart.getAxisLeft().setGridColor(DBColor.LTGray);
        this.mChart.getAxisLeft().setTextColor(DBColor.MidLTGray);
        this.mChart.getAxisLeft().setTypeface(DBFont.Light);
        this.mChart.getAxisLeft().setTextSize(12);
        this.mChart.getAxisLeft().setDrawAxisLine(false);
        this.mChart.getAxisLeft().setDrawZeroLine(false);

        // bottom axis
        this.mChart.getXAxis().setEnabled(true);
        this.mChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        this.mChart.getXAxis().setGridColor(DBColor.LTGray);
        this.mChart.getXAxis().setTextColor(DBColor.MidLTGray);
        this.mChart.getXAxis().setTypeface(DBFont.Light);
        this.mChart.getXAxis().setTextSize(12);
        this.mChart.getXAxis().setDrawAxisLine(false);
        this.mChart.getXAxis().setAvoidFirstLastClipping(true);
        this.mChart.setNoDataText("Loading Chart Data...");
    }

    /**
     * The loading indicator is hidden before the result is checked. processShares runs only when
     * handleError(errorString) returns true.
     */
    private void loadShares() {

        DBLoading.show(mThis);
        DBBizAPI.getShares(mDuby.id, new APICallback<DBShare>() {
            @Override
            public void onCompleted(List<DBShare> models, String errorString) {
                DBLoading.hide();

                if (handleError(errorString)) {

                    processShares(models);
                }
            }
        });
    }

    /**
     * Only consecutive shares on the same day are merged, so shares are expected in date order.
     * For example, shares on days A, A, B give two entries with counts 2 and 1, while A, B, A
     * would give three entries.
     */
    private void processShares(final List<DBShare> shares) {

        // mShares is assigned right away on the calling thread, before the grouping starts.
        mShares = shares;

        //sharedDates
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                for (DBShare share : shares) {

                    HashMap<String, Object> dateInfo = null;
                    // Only the most recent entry is compared, because a new day always appends to
                    // the end of the list.
                    if (!mSharedDates.isEmpty()) {
                        dateInfo = mSharedDates.get(mSharedDates.size() - 1);
                    }

                    if (dateInfo == null || !DBDate.isSameDay((Date) dateInfo.get("date"), share.createdAt)) {

                        dateInfo = new HashMap<>();
                        dateInfo.put("date", share.createdAt);
                        dateInfo.put("count", 1);
                        mSharedDates.add(dateInfo);
                    } else {

                        dateInfo.put("count", (Integer) dateInfo.get("count") + 1);
                    }
                }

                // The chart and the map are views, so they are updated back on the UI thread after
                // the grouping loop has finished.
                mThis.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setChartData();
                        setLocsOnMap();
                    }
                });
            }
        });
    }

    /**
     * Builds one point per calendar day, from the first share's day up to today, with each point
     * holding the running total of shares. It then puts the ad's creation date in front at zero.
     */
    private void setChartData() {

        // With no shares, the chart only shows "Failed" and nothing is plotted.
        if (mSharedDates.isEmpty()) {

            this.mChart.setNoDataText("Failed");
            this.mChart.invalidate();
            return;
        }

        Date startDate = (Date) mSharedDates.get(0).get("date");
        startDate = DBDate.setTime(startDate, 0, 0, 1);
        Date nowDate = new Date();
        int numDays = DBDate.getDayDiff(nowDate, startDate);

        List<Date> mDates = new ArrayList<>();
        List<Float> mValues = new ArrayList<>();

        float cumulateCnt = 0;
        // i walks the days and j walks mSharedDates, and j moves on only when its date matches the
        // current day. Days with no shares repeat the previous total. For example, counts 2 on day
        // 0 and 1 on day 2 give the values 2, 2, 3.
        for (int i = 0, j = 0; i <= numDays; i ++) {
            Date date = DBDate.getDateFrom(startDate, i);

            if (j < mSharedDates.size() && DBDate.isSameDay(date, (Date)mSharedDates.get(j).get("date"))) {
                cumulateCnt += (Integer) mSharedDates.get(j).get("count");
                j ++;
            }

            mValues.add(cumulateCnt);
            mDates.add(date);
        }

        //add created date into.
        Date createDate = mDuby.createdAt;
        // When the creation date falls on the first charted day, its time fields are set to (0, 0,
        // 0), just before the (0, 0, 1) given to the start date.
        if (DBDate.isSameDay(createDate, mDates.get(0))) {
            createDate = DBDate.setTime(createDate, 0, 0, 0);
        }
        mDates.add(0, createDate);
        mValues.add(0, (float) 0);

        //prepare entity data sets.
        final List<String> xVals = new ArrayList<>();
        List<Entry> entries = new ArrayList<>();
        // The x values are list positions, not timestamps, and the labels are looked up by that
        // position. After the prepend there are numDays + 2 points.
        for (int i = 0; i < mValues.size(); i++) {
            entries.add(new Entry(i, mValues.get(i)));
            xVals.add(DBDate.toString(mDates.get(i), "MMM d"));
        }

        LineDataSet lineDataSet = new LineDataSet(entries, null);
        lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        lineDataSet.setLineWidth(1);
        lineDataSet.setColor(DBColor.Blue);

        lineDataSet.setDrawFilled(true);
        lineDataSet.setFillColor(DBColor.LTBlue);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawValues(false);

        //show only 5 values on x axis.
        this.mChart.getXAxis().setLabelCount(Math.min(mDates.size(), 5));
        this.mChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The axis value is truncated to an int to index xVals, so it relies on values
                // staying within the point indices.
                return xVals.get((int) value);
            }
        });
        this.mChart.getXAxis().setGranularity((float) mDates.size() / 5.0f);

        LineData lineData = new LineData(lineDataSet);
        this.mChart.setData(lineData);
        this.mChart.invalidate();
    }

    /**
     * If the map is not ready yet, nothing happens here, and onMapReady passes mShares on once it
     * fires.
     */
    private void setLocsOnMap() {

        if (mClusterMap == null) return;
        mClusterMap.setShares(mShares, mDuby);
        mClusterMap.showMarkers(false);
    }

    @Override
    public void onClick(View view) {

        // The back button pops this fragment, and "view ad" pushes the item's detail screen.
        switch (view.getId()) {
            case R.id.biz_addetails_backIv:
                mThis.popFragment();
                break;
            case R.id.biz_addetails_viewAdTv:
                DBFragmentHelper.pushDubyDetail(mThis, mDuby);
                break;
        }
    }
}
