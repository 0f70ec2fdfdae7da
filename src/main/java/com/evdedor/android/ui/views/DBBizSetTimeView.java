/*
 * A custom row for editing one day's opening hours: an optional weekday label from XML plus open
 * and close time texts. Tapping either text opens a 12-hour TimePickerDialog. The single onTimeSet
 * callback stores the result in the open or close fields, chosen by mIsOpen. setTime parses an
 * "open-close" string, and getHrsString writes the same format back, e.g. "9:00AM-5:30PM" becomes
 * open 9:00 and close 17:30, then comes back as "9:00am-5:30pm".
 */
package com.evdedor.android.ui.views;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evdedor.android.R;
import com.evdedor.android.helpers.utils.DBDate;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DBBizSetTimeView extends LinearLayout implements View.OnClickListener,
        TimePickerDialog.OnTimeSetListener {

    /**
     * An hour of -1 means not set yet; minutes default to 0.
     */
    public int mOpenHour = -1;
    public int mCloseHour = -1;
    public int mOpenMin = 0;
    public int mCloseMin = 0;
    Context mContext;
    TextView mWeekTv;
    TextView mOpenTv;
    TextView mCloseTv;
    View mView;
    /**
     * Records which picker is showing, because the one onTimeSet callback serves both texts.
     */
    boolean mIsOpen;

    public DBBizSetTimeView(Context context) {
        super(context);
        init(context, null);
    }

    public DBBizSetTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DBBizSetTimeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        mContext = context;
        mView = LayoutInflater.from(context).inflate(R.layout.view_dbbiz_set_time, this, true);

        mWeekTv = (TextView) mView.findViewById(R.id.set_time_weekTv);
        mOpenTv = (TextView) mView.findViewById(R.id.set_time_openTv);
        mCloseTv = (TextView) mView.findViewById(R.id.set_time_closeTv);

        String weekStr = "";
        if(attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DBBizSetTimeView);
            try {
                // Index 0 of the DBBizTimeView styleable holds the weekday label text.
                weekStr = a.getString(0);
            }
            finally {
                a.recycle();
            }
        }

        // With no label, the weekday text is removed from the layout entirely.
        if(weekStr == null || weekStr.isEmpty()) {
            mWeekTv.setVisibility(View.GONE);
        }
        else
            mWeekTv.setText(weekStr);

        mOpenTv.setOnClickListener(this);
        mCloseTv.setOnClickListener(this);
    }

    public void setTime(String hours) {

        // "Closed" returns early and leaves the current fields unchanged.
        if(hours.equals("Closed"))
            return;

        // The text is expected as two "h:mma" times joined by "-"; part 0 is the open time and
        // part 1 the close time.
        String[] openCloseStr = hours.split("-");

        int[] hms;
        hms = getHourMinFromStr(openCloseStr[0]);
        mOpenHour = hms[0];
        mOpenMin = hms[1];

        hms = getHourMinFromStr(openCloseStr[1]);
        mCloseHour = hms[0];
        mCloseMin = hms[1];

        setTimesToTv();
    }

    public String getHrsString() {
        // Returns null until both hours are set, so a half-filled row gives no hours string.
        if(mOpenHour < 0 || mCloseHour < 0) {
            return null;
        }

        String openStr = getStrFromHourMin(mOpenHour, mOpenMin);
        String closeStr = getStrFromHourMin(mCloseHour, mCloseMin);
        return openStr + "-" + closeStr;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.set_time_closeTv:
                showTimePickDlg(false); // close
                break;
            case R.id.set_time_openTv:
                showTimePickDlg(true); // open
                break;
        }
    }


    private void showTimePickDlg(boolean isOpen) {
        mIsOpen = isOpen;

        int hour = isOpen ? mOpenHour : mCloseHour;
        // An unset hour opens the picker at midnight.
        if(hour < 0)
            hour = 0;
        int minute = isOpen ? mOpenMin : mCloseMin;

        // The final false puts the picker in 12-hour mode, matching the am/pm text format.
        TimePickerDialog timePickerDialog = new TimePickerDialog(mContext, R.style.TimePickerTheme, this, hour, minute, false);
        timePickerDialog.show();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if(mIsOpen) {
            mOpenHour = hourOfDay;
            mOpenMin = minute;
        }
        else {
            mCloseHour = hourOfDay;
            mCloseMin = minute;
        }

        setTimesToTv();
    }

    private void setTimesToTv() {
        if(mOpenHour >= 0)
            mOpenTv.setText(getStrFromHourMin(mOpenHour, mOpenMin));
        if(mCloseHour >= 0)
            mCloseTv.setText(getStrFromHourMin(mCloseHour, mCloseMin));
    }

    /**
     * Parses "h:mma" in the US locale and returns the 24-hour hour and the minute, e.g. "5:30PM"
     * gives {17, 30}; if parsing fails, the array stays {0, 0}.
     */
    private int[] getHourMinFromStr(String timeStr) {
        int[] hms = new int[2];
        SimpleDateFormat sdf = new SimpleDateFormat("h:mma", Locale.US);
        try {
            Date date = sdf.parse(timeStr);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            hms[0] = cal.get(Calendar.HOUR_OF_DAY);
            hms[1] = cal.get(Calendar.MINUTE);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return hms;
    }

    private String getStrFromHourMin(int hours, int minute) {

        // An unset hour formats to an empty string.
        if(hours < 0)
            return "";

        Date d = DBDate.setTime(new Date(), hours, minute, 0);

        SimpleDateFormat sdf = new SimpleDateFormat("h:mma", Locale.US);
        String timeStr = "";
        try {
            timeStr = sdf.format(d);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Lowercases the AM/PM marker, e.g. 17:30 formats to "5:30PM" and is returned as "5:30pm".
        return timeStr.toLowerCase();
    }
}
