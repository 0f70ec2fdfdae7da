package com.evdedor.android.ui.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.evdedor.android.R;

/**
 * Asks the user to turn on automatic location. Tapping yes (enable_location_yesTv) or no
 * (enable_location_noLL) closes the dialog and hands the tapped view to the caller's listener,
 * which tells the two apart by id.
 */
public class DBEnableLocationDlg extends DBBaseDlg implements View.OnClickListener {

    private View.OnClickListener mListener;

    public static void show(Activity context, View.OnClickListener listener) {
        DBEnableLocationDlg dlg = new DBEnableLocationDlg();
        dlg.mListener = listener;
        dlg.show(context.getFragmentManager(), "EnableLocationDlg");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_dbenable_location, container, false);
        view.findViewById(R.id.enable_location_yesTv).setOnClickListener(this);
        view.findViewById(R.id.enable_location_noLL).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // A recreated dialog has no listener and only closes.
        if (mListener != null) mListener.onClick(v);
    }
}
