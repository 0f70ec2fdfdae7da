/*
 * Shows business insight figures and a paged list of items for a chosen date window. The spinner
 * picks the window length (1, 7, 14 or 30 days, or lifetime), and the arrows step the window
 * backward or forward. getDateStrAndLoad is the hub: it moves mCurDate, sets the mDateAfter and
 * mDateBefore bounds, starts loadInsights and returns the label for the date text. loadInsights
 * fetches page 0 with the headline figures, and pulling from the bottom fetches later pages
 * through loadMoreDubys. addDubys appends each page to mDubys, which is the adapter's backing
 * list, so the list is changed in place and then notified.
 */
package com.evdedor.android.ui.fragments.biz;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.extensions.DBLoading;
import com.evdedor.android.helpers.utils.DBAlert;
import com.evdedor.android.helpers.utils.DBAnimation;
import com.evdedor.android.helpers.utils.DBDate;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.models.normal.DBDuby;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.adapters.DBBizInsightsAdapter;
import com.evdedor.android.ui.fragments.DBTabBaseFragment;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBBizAPI;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBBizInsightsFragment extends DBTabBaseFragment implements View.OnClickListener {

    LinearLayout mHeaderLl;
    Spinner mRangeSpinner;
    TextView mDateTv, mPeopleReachedTv, mPassRateTv, mEngageRateTv;
    ImageView mPrevDateIv, mNextDateIv;
    DBBizInsightsAdapter mAdapter;
    SwipyRefreshLayout mRefreshLayout;
    RecyclerView mRv;
    LinearLayoutManager mLLManager;

    /**
     * Window length in days, where 0 means lifetime. It starts at 0 to match the initial Lifetime
     * selection, so if the spinner reports that selection the equality check in onItemSelected
     * returns early instead of loading a second time.
     */
    int mCurRangeVal = 0;
    int mLimit = 10;
    /**
     * Zero-based page index. loadInsights resets it to 0, and loadMoreDubys uses that reset to
     * discard stale responses.
     */
    int mPage = 0;
    /**
     * Date bounds sent with every request, formatted as MM/dd/yyyy in UTC; they are recomputed by
     * getDateStrAndLoad before each load.
     */
    String mDateBefore, mDateAfter;
    /**
     * Blocks a second first-page request while one is still pending.
     */
    boolean mIsLoading;
    /**
     * Last day of the current window.
     */
    Date mCurDate = new Date();

    List<DBDuby> mDubys = new ArrayList<>();
    DBUser mUser = DBUser.getCurUser();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mLayoutResId = R.layout.fragment_biz_insights;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup and the first load run only once; later calls that find mHasLoaded set keep the
        // existing views and data.
        if (mHasLoaded) {
            return;
        }

        mHasLoaded = true;

        initViews();
        setData();
    }

    private void initViews() {
        mHeaderLl = mView.findViewById(R.id.biz_insights_headerLl);
        mRangeSpinner = mView.findViewById(R.id.biz_insights_rangeSp);
        mDateTv = mView.findViewById(R.id.biz_insights_dateTv);
        mPrevDateIv = mView.findViewById(R.id.biz_insights_prevDateIv);
        mNextDateIv = mView.findViewById(R.id.biz_insights_nextDateIv);
        mPeopleReachedTv = mView.findViewById(R.id.biz_insights_people_reachedTv);
        mPassRateTv = mView.findViewById(R.id.biz_insights_pass_rateTv);
        mEngageRateTv = mView.findViewById(R.id.biz_insights_engagement_rateTv);
        // The adapter holds the same mDubys instance, so clearing or appending to it followed by
        // notifyDataSetChanged updates the list.
        mAdapter = new DBBizInsightsAdapter(mThis, mDubys);
        mRv = mView.findViewById(R.id.biz_insights_rv);

        mRv.setHasFixedSize(true);
        mLLManager = new LinearLayoutManager(mThis, RecyclerView.VERTICAL, false);
        mRv.setLayoutManager(mLLManager);
        mRv.setAdapter(mAdapter);

        initRefreshLayout();
        setListeners();
    }

    private void initRefreshLayout() {
        mRefreshLayout = mView.findViewById(R.id.biz_insights_refresh);
        // Only the bottom pull is enabled; it is used for paging, not for refreshing.
        mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
        mRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    loadMoreDubys();
                }
            }
        });
        // Paging stays off until addDubys receives a full page.
        mRefreshLayout.setEnabled(false);
        mRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }

    private void setListeners() {
        mView.findViewById(R.id.biz_insights_backIv).setOnClickListener(this);
        mPrevDateIv.setOnClickListener(this);
        mNextDateIv.setOnClickListener(this);

        // The header has three info buttons tagged infoBtn0 to infoBtn2, each with matching hintN
        // and valueN views; the hints start invisible.
        for (int i = 0; i < 3; i++) {
            mHeaderLl.findViewWithTag("infoBtn" + i).setOnClickListener(mInfoBtnClickListener);
            mHeaderLl.findViewWithTag("hint" + i).setAlpha(0);
        }
    }

    private void setData() {
        // spinner data.
        String[] rangeStrings = {"1 Day", "7 Days", "14 Days", "30 Days", "Lifetime"};
        ArrayAdapter spinnerAdapter = new ArrayAdapter<>(mThis, R.layout.spinner_cat_item, rangeStrings);
        mRangeSpinner.setAdapter(spinnerAdapter);
        mRangeSpinner.setSelection(4);
        mRangeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Indexes match rangeStrings, so position 4 (Lifetime) maps to 0.
                int[] rangeValues = {1, 7, 14, 30, 0};
                if (mCurRangeVal == rangeValues[position]) {
                    return;
                }

                mCurRangeVal = rangeValues[position];
                // A new range always restarts the window so it ends today.
                mCurDate = new Date();
                // Lifetime hides both arrows; any other range shows the back arrow and hides the
                // forward arrow, because the window already ends today.
                hideDateIvs(mCurRangeVal == 0, true);
                // Passing null keeps mCurDate, recomputes the bounds and reloads.
                mDateTv.setText(getDateStrAndLoad(null));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // date
        mPrevDateIv.setAlpha(0);
        mNextDateIv.setAlpha(0);
        mDateTv.setText(getDateStrAndLoad(null));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.biz_insights_backIv: {
                mThis.popFragment();
                break;
            }
            case R.id.biz_insights_nextDateIv: {
                // A hidden arrow (alpha 0) still receives clicks, so the alpha check makes it
                // ignore them.
                if (view.getAlpha() == 0) {
                    break;
                }
                mDateTv.setText(getDateStrAndLoad(false));
                // Once the window reaches today, the forward arrow is hidden so the window cannot
                // move into the future.
                if (DBDate.isSameDay(mCurDate, new Date())) {
                    hideDateIvs(false, true);
                }

                break;
            }
            case R.id.biz_insights_prevDateIv: {
                if (view.getAlpha() == 0) {
                    break;
                }
                mDateTv.setText(getDateStrAndLoad(true));
                // After stepping back, the forward arrow reappears if it was hidden.
                if (mNextDateIv.getAlpha() == 0) {
                    hideDateIvs(false, false);
                }
                break;
            }
        }
    }

    private void hideDateIvs(boolean prevIvHidden, boolean nextIvHidden) {
        DBAnimation.doAlpha(mPrevDateIv, 300, prevIvHidden ? 0 : 1, 0);
        DBAnimation.doAlpha(mNextDateIv, 300, nextIvHidden ? 0 : 1, 0);
    }

    private void resetFields() {
        mPeopleReachedTv.setText("");
        mPassRateTv.setText("");
        mEngageRateTv.setText("");
        mDubys.clear();
        mAdapter.notifyDataSetChanged();
    }

    private void loadInsights() {
        if (mIsLoading) {
            return;
        }

        // Resetting to page 0 also makes any pending loadMoreDubys callback drop its result
        // through its mPage == 0 check.
        mPage = 0;
        mRefreshLayout.setRefreshing(false);
        mIsLoading = true;
        DBLoading.show(mThis);
        // Clears the figures and list so old numbers are not shown while the new window loads.
        resetFields();

        DBBizAPI.getInsights(mUser.id, mDateAfter, mDateBefore, mLimit, mPage, new APICallback<Object>() {
            @Override
            public void onCompleted(List<Object> info, String errorMsg) {
                mIsLoading = false;
                DBLoading.hide();
                // The response carries people reached as an int at index 0, the pass and
                // engagement rates as decimal strings at indexes 1 and 2, and the items at index
                // 3. For example, "0.456" times 100 is 45.6, which rounds to 46 and is shown as
                // "46%".
                if (errorMsg.isEmpty()) {
                    mPeopleReachedTv.setText(DBUtils.getCommaSeparateString((int) info.get(0)));
                    int passRate = (int) Math.round(Double.valueOf((String) info.get(1)) * 100);
                    int engageRate = (int) Math.round(Double.valueOf((String) info.get(2)) * 100);
                    mPassRateTv.setText(passRate + "%");
                    mEngageRateTv.setText(engageRate + "%");
                    List<DBDuby> dubys = (List<DBDuby>) info.get(3);
                    mDubys.clear();
                    addDubys(dubys);
                } else {
                    DBAlert.show(mThis, errorMsg);
                }
            }
        });
    }

    private void loadMoreDubys() {
        // The page is incremented before the request. If the request fails it is decremented
        // again, so the next pull retries the same page.
        mPage++;

        DBBizAPI.getInsights(mUser.id, mDateAfter, mDateBefore, mLimit, mPage, new APICallback<Object>() {
            @Override
            public void onCompleted(List<Object> info, String errorMsg) {
                // A value of 0 means loadInsights restarted after this request was sent, so this
                // page belongs to an old window and is ignored.
                if (mPage == 0) {
                    return;
                }

                mRefreshLayout.setRefreshing(false);
                // A true result from handleError is treated as success, and the page's items at
                // index 3 are appended.
                if (handleError(errorMsg)) {
                    addDubys((List<DBDuby>) info.get(3));
                } else {
                    mPage--;
                }
            }
        });
    }

    /**
     * isBackward is null to keep the date, true to step back one window, or false to step forward.
     * Example with a range of 7 and end day D: stepping back makes the end day D-7. The start is
     * then the end day minus 6, so the window covers 7 days inclusive. mDateAfter becomes the
     * start, and mDateBefore becomes the day after the end.
     */
    private String getDateStrAndLoad(Boolean isBackward) {
        int sign = isBackward == null ? 0 : isBackward ? -1 : 1;
        // For Lifetime the step is 0 days, so mCurDate never moves.
        mCurDate = DBDate.getDateFrom(mCurDate, sign * mCurRangeVal);

        // For a range of 1 the start equals mCurDate, and for Lifetime the start is not used.
        Date startDate = DBDate.getDateFrom(mCurDate, -(mCurRangeVal - 1));

        String end = DBDate.toString(mCurDate, "MMM dd, yyyy");
        String start = DBDate.toString(startDate, "MMM dd, yyyy");
        String result;

        switch (mCurRangeVal) {
            case 0: {
                mDateAfter = "01/01/2000";
                result = "Lifetime";
                break;
            }
            case 1: {
                // A one-day window begins on mCurDate itself.
                mDateAfter = DBDate.toStringInUTC(mCurDate, "MM/dd/yyyy");
                // The label reads "Today" only when the single day is today; otherwise it shows
                // the formatted date.
                result = DBDate.isSameDay(mCurDate, new Date()) ? "Today" : end;
                break;
            }
            default: {
                mDateAfter = DBDate.toStringInUTC(startDate, "MM/dd/yyyy");
                result = start + " - " + end;
                break;
            }
        }

        // mDateBefore is set to the day after mCurDate so the bounds reach through the whole end
        // day.
        Date after1Day = DBDate.getDateFrom(mCurDate, 1);
        mDateBefore = DBDate.toStringInUTC(after1Day, "MM/dd/yyyy");
        // Every caller that sets the date label also triggers a fresh first-page load here.
        loadInsights();

        return result;
    }

    private void addDubys(List<DBDuby> objs) {
        // The size before appending is also the index of the first new item.
        int lastCount = mDubys.size();
        mDubys.addAll(objs);
        mAdapter.notifyDataSetChanged();
        // A full page (size of at least mLimit) suggests more may exist, so the bottom pull is
        // enabled; a short page disables it.
        mRefreshLayout.setEnabled(objs.size() >= mLimit);   // addMoreEnabled.

        // set last position.
        int lastVisible = mLLManager.findLastCompletelyVisibleItemPosition();
        if (objs.isEmpty() || lastVisible <= 0 ||
                lastVisible != lastCount - 1) {
            return;
        }

        // The scroll is posted so it runs after the adapter change has been laid out.
        mRv.post(new Runnable() {
            @Override
            public void run() {
                mRv.smoothScrollToPosition(lastCount);
            }
        });
    }

    View.OnClickListener mInfoBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is "infoBtn" followed by an index, so substring(7) drops the 7-character
            // prefix and leaves the digit.
            int i = Integer.valueOf(((String) view.getTag()).substring(7));
            View valView = mHeaderLl.findViewWithTag("value" + i);
            View hintView = mHeaderLl.findViewWithTag("hint" + i);

            // The value fades out and the hint fades in; after 3000 ms the runnable swaps them
            // back.
            DBAnimation.doAlpha(valView, 300, 0, 0);
            DBAnimation.doAlpha(hintView, 300, 1, 0);
            new Handler(mThis.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    DBAnimation.doAlpha(valView, 300, 1, 0);
                    DBAnimation.doAlpha(hintView, 300, 0, 0);
                }
            }, 3000);
        }
    };
}
