/*
 * A dialog for editing opening hours as a list of per-day strings, either one value shared by
 * every day or separate values for seven weekdays. show() hands in the current list and a callback
 * before display. onViewCreated picks daily mode when every entry equals the one before it, then
 * fills the matching time views. The save button reads the strings back, turning null into
 * "Closed", passes a seven-entry list to the callback and closes. setDailyCheck keeps the isDaily
 * flag and the visibility of the two panels in step.
 */
package com.evdedor.android.ui.dialogs.biz;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.evdedor.android.R;
import com.evdedor.android.helpers.defaults.DBFont;
import com.evdedor.android.ui.dialogs.DBBaseDlg;
import com.evdedor.android.ui.views.DBBizSetTimeView;

import java.util.ArrayList;
import java.util.List;

public class DBBizEditHoursDlg extends DBBaseDlg implements View.OnClickListener {

    public interface OnHoursSetListener {
        void onHoursSet(List<String> hours);
    }

    private OnHoursSetListener mListener;
    /**
     * Current hours received from show(), read only in onViewCreated; the per-week branch reads
     * indices 0 to 6, so a non-empty list whose entries differ needs at least seven of them.
     */
    private List<String> ocTimes;

    /**
     * Set only by setDailyCheck; at save it decides whether the single daily view or the seven
     * week views are read.
     */
    private boolean isDaily;
    private DBBizSetTimeView mDailyView;
    private LinearLayout mWeekLL;

    // Show Dialog
    public static DBBizEditHoursDlg show(Activity context, List<String> ocTimes, OnHoursSetListener listener) {
        DBBizEditHoursDlg dlg = new DBBizEditHoursDlg();
        try {
            // Fields are assigned before show() so they are already in place when onViewCreated
            // runs; if show() throws, the trace is printed and the dialog is still returned.
            dlg.ocTimes = ocTimes;
            dlg.mListener = listener;
            dlg.show(context.getFragmentManager(), "BizEditHours");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dlg;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.dialog_dbbiz_edit_hours, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The hours and listener are only handed over in show(), so a recreated dialog closes
        if (ocTimes == null) {
            dismiss();
            return;
        }

        // Init
        mDailyView = view.findViewById(R.id.edit_hours_dailyView);
        mWeekLL = view.findViewById(R.id.edit_hours_weekLL);
        AppCompatCheckBox dailyCb = view.findViewById(R.id.edit_hours_dailyCb);
        dailyCb.setTypeface(DBFont.Light);

        // Set listeners
        dailyCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setDailyCheck(isChecked);
            }
        });

        // Daily mode when all days share the same hours
        boolean daily = true;
        // Compares each entry with its predecessor starting at index 1; an empty or single-entry
        // list never enters the loop and stays daily. For ["9-5","9-5","Closed"] the mismatch at
        // i=2 sets daily to false.
        for (int i = 1; i < ocTimes.size(); i++) {
            String preTime = ocTimes.get(i - 1);
            String curTime = ocTimes.get(i);
            if (!curTime.equals(preTime)) {
                daily = false;
                break;
            }
        }
        // Called directly because setChecked only notifies its listener when the checked state
        // actually changes, so the flag and panels would otherwise not be set.
        setDailyCheck(daily);

        dailyCb.setChecked(daily);
        // With an empty list no view is filled, and the dialog opens in daily mode.
        if (!ocTimes.isEmpty()) {
            if (daily) {
                mDailyView.setTime(ocTimes.get(0));
            } else {
                for (int i = 0; i < 7; i++) {
                    // Week views are found by the tags "week0" to "week6", and each tag number
                    // matches the list index.
                    DBBizSetTimeView weekView = mWeekLL.findViewWithTag("week" + i);
                    weekView.setTime(ocTimes.get(i));
                }
            }
        }

        view.findViewById(R.id.edit_hours_saveBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_hours_saveBtn:
                onSaveBtn_Pressed();
                break;
        }
    }

    private void onSaveBtn_Pressed() {
        List<String> newOCTimes = new ArrayList<>();
        // The single daily value is copied seven times, so the callback gets seven entries in
        // either mode.
        if (isDaily) {
            String openCloseHours = mDailyView.getHrsString();
            if (openCloseHours == null) openCloseHours = "Closed";
            for (int i = 0; i < 7; i++) {
                newOCTimes.add(openCloseHours);
            }
        } else {
            for (int i = 0; i < 7; i++) {
                DBBizSetTimeView weekView = mWeekLL.findViewWithTag("week" + i);
                String openCloseHours = weekView.getHrsString();
                if (openCloseHours == null) openCloseHours = "Closed";
                newOCTimes.add(openCloseHours);
            }
        }

        // The callback receives a new list; the list passed to show() is not modified here.
        mListener.onHoursSet(newOCTimes);
        dismiss();
    }

    /**
     * Keeps isDaily and panel visibility together: daily shows only mDailyView, otherwise only the
     * week container.
     */
    private void setDailyCheck(Boolean isChecked) {
        isDaily = isChecked;
        mDailyView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        mWeekLL.setVisibility(isChecked ? View.GONE : View.VISIBLE);
    }
}
