/*
 * A dialog for editing one store location: five text fields, an hours summary that opens the hours
 * dialog, and save and delete buttons. show() supplies the activity, location and listener, and
 * onViewCreated fills the fields and hours text from the location. Save checks the fields and
 * compares them and the hours with the old ones. If anything changed, it first looks up state and
 * geo data for the address through DBGoogleAPI, then sends the update through DBBizAPI, with a
 * loading indicator shown around the calls. Delete sends a removal request instead. On success,
 * either path reports to the listener once the user taps OK on the alert, then closes.
 */
package com.evdedor.android.ui.dialogs.biz;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evdedor.android.R;
import com.evdedor.android.helpers.defaults.DBColor;
import com.evdedor.android.helpers.extensions.DBLoading;
import com.evdedor.android.helpers.utils.DBAlert;
import com.evdedor.android.helpers.utils.DBKeyboard;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.models.biz.DBBizLoc;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.dialogs.DBBaseDlg;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBBizAPI;
import com.evdedor.android.webapis.DBGoogleAPI;

import java.util.List;

public class DBBizEditLocDlg extends DBBaseDlg implements View.OnClickListener {

    public interface OnLocChangedListener {
        public void onLocChanged(DBBizLoc biz, boolean isDeleted);
    }

    View mView;
    TextView mHoursTv;
    /**
     * Kept as the launching activity, since the hours dialog, keyboard helper and alerts all take
     * it.
     */
    Context mContext;
    DBBizLoc mLoc;
    /**
     * Hours currently shown. They start as mLoc.ocTimes and are replaced by whatever the hours
     * dialog returns; this list is what save sends.
     */
    List<String> mNewOCTimes;

    OnLocChangedListener mListener;

    // Show Dialog
    public static void show(Activity context, DBBizLoc storeLoc, OnLocChangedListener listener) {
        try {
            DBBizEditLocDlg dlg = new DBBizEditLocDlg();
            dlg.mContext = context;
            dlg.mLoc = storeLoc;
            dlg.mListener = listener;
            dlg.show(context.getFragmentManager(), "BizEditLoc");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.dialog_dbbiz_edit_loc, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The location and listener are only handed over in show(), so a recreated dialog closes
        if (mLoc == null) {
            dismiss();
            return;
        }
        mView = view;

        // Init
        mHoursTv = (TextView) view.findViewById(R.id.edit_loc_hoursTv);

        // Set Listener
        mHoursTv.setOnClickListener(this);
        view.findViewById(R.id.edit_loc_saveBtn).setOnClickListener(this);
        // The primary location cannot be deleted here, so its delete button is hidden.
        view.findViewById(R.id.edit_loc_deleteBtn).setVisibility(mLoc.primary ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.edit_loc_deleteBtn).setOnClickListener(this);
        ((EditText) mView.findViewWithTag("locField4")).addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        // Set Infos
        String[] values = mLoc.getValues();
        for (int i = 0; i < 5; i++) {
            EditText edtView = view.findViewWithTag("locField" + i);
            edtView.setText(values[i]);
        }

        // Also sets mNewOCTimes, so saving without opening the hours dialog sends the existing
        // hours.
        setHours(mLoc.ocTimes);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_loc_hoursTv:
                onHoursTv_Pressed();
                break;
            case R.id.edit_loc_saveBtn:
                onSaveBtn_Pressed();
                break;
            case R.id.edit_loc_deleteBtn:
                onDeleteBtn_Pressed();
                break;
        }
    }

    void onHoursTv_Pressed() {
        // The current hours go in; the result only updates the summary and mNewOCTimes through
        // setHours, and nothing is saved until the save button is pressed.
        DBBizEditHoursDlg.show((Activity) mContext, mNewOCTimes, new DBBizEditHoursDlg.OnHoursSetListener() {
            @Override
            public void onHoursSet(List<String> hours) {
                setHours(hours);
            }
        });
    }

    void onSaveBtn_Pressed() {
        // Slots 0 to 4 come from the fields, 5 to 8 from the geo lookup and 9 is set empty; 10 and
        // 11 are left null here.
        final String[] values = new String[12];
        String[] oldValues = mLoc.getValues();

        boolean changed = false;
        for (int i = 0; i < 5; i++) {
            EditText edtView = mView.findViewWithTag("locField" + i);
            String string = edtView.getText().toString().trim();
            // An empty field stops the save and opens the keyboard on that field; fields after it
            // are not read.
            if (string.isEmpty()) {
                DBKeyboard.showFrom(mContext, edtView);
                return;
            } else {
                values[i] = string;
                // changed stays true once any trimmed field differs from its old value.
                changed = changed || !values[i].equals(oldValues[i]);
            }
        }

        // With no hours set, save does nothing and the dialog stays open.
        if (mNewOCTimes.isEmpty()) return;
        // An old empty hours list always counts as a change. Otherwise entries are compared index
        // by index over the new list's length, so the old list must be at least that long.
        if (mLoc.ocTimes.isEmpty()) {
            changed = true;
        } else {
            for (int i = 0; i < mNewOCTimes.size(); i++) {
                changed = changed || !mNewOCTimes.get(i).equals(mLoc.ocTimes.get(i));
            }
        }

        // Nothing changed, so the dialog closes without any network call.
        if (!changed) {
            dismiss();
            return;
        }

        DBLoading.show(mContext);

        // Look up state and geo location, then update the location
        DBGoogleAPI.getStateAndGeoLocFromAddr(values[1], values[2], values[3], new APICallback<String>() {
            @Override
            public void onCompleted(List<String> result, String errMsg) {
                if (errMsg != null) {
                    DBLoading.hide();
                    DBAlert.show(mContext, errMsg);
                    return;
                }

                // The first four lookup results fill slots 5 to 8 before the update request is
                // built.
                values[5] = result.get(0);
                values[6] = result.get(1);
                values[7] = result.get(2);
                values[8] = result.get(3);
                values[9] = "";

                DBBizAPI.updateStoreLoc(mLoc.id, values, mNewOCTimes, new APICallback<DBBizLoc>() {

                    @Override
                    public void onCompleted(final DBBizLoc biz, String errMsg) {
                        DBLoading.hide();

                        // An empty error message means success. The alert is shown either way, but
                        // only on success does tapping OK notify the listener and close; on
                        // failure the dialog stays open for another try.
                        String string = errMsg.isEmpty() ? "Successfully updated." : errMsg;
                        DBAlert.show(mContext, string, "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if (errMsg.isEmpty()) {
                                    mListener.onLocChanged(biz, false);
                                    dismiss();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    void onDeleteBtn_Pressed() {
        DBLoading.show(mContext);
        // The request carries the current user's id together with the location id.
        DBBizAPI.deleteStoreLoc(DBUser.getCurUser().id, mLoc.id, new APICallback() {

            @Override
            public void onCompleted(final String errMsg) {
                DBLoading.hide();
                final String string = errMsg.isEmpty() ? "Successfully deleted." : errMsg;
                DBAlert.show(mContext, string, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (errMsg.isEmpty()) {
                            // The original location object is reported with isDeleted set to true.
                            mListener.onLocChanged(mLoc, true);
                            dismiss();
                        }
                    }
                });
            }
        });
    }

    /**
     * Updates the summary text and remembers the list, so the shown hours and the saved hours stay
     * the same.
     */
    private void setHours(List<String> ocTimes) {
        String hours = DBUtils.getStoreHours(ocTimes);
        // An empty summary shows the placeholder "Hours" in gray instead.
        mHoursTv.setText(hours.isEmpty() ? "Hours" : hours);
        mHoursTv.setTextColor(hours.isEmpty() ? DBColor.Gray : DBColor.DKGray);
        mNewOCTimes = ocTimes;
    }

}
