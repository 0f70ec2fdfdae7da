package com.evdedor.android.ui.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.evdedor.android.R;

/**
 * One-time tip after the user's first follow. The caller keeps it to once per account with the
 * ParseUser flag "flag_favTip". A tap anywhere on it closes it.
 */
public class DBFavoriteTipDlg extends DBBaseDlg {

    public static void show(Activity context) {
        new DBFavoriteTipDlg().show(context.getFragmentManager(), "FavoriteTipDlg");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflateTip(inflater, container, R.layout.dialog_dbfavorite_tip);
    }
}
