package com.evdedor.android.ui.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.evdedor.android.R;

/**
 * One-time score tip on one's own profile, once a location choice exists. The caller keeps it to
 * once per account with the ParseUser flag "flag_landing". A tap anywhere on it closes it.
 */
public class DBInitScoreTipDlg extends DBBaseDlg {

    public static void show(Activity context) {
        new DBInitScoreTipDlg().show(context.getFragmentManager(), "InitScoreTipDlg");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflateTip(inflater, container, R.layout.dialog_dbinit_score_tip);
    }
}
