package com.evdedor.android.ui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.squareup.picasso.Picasso;

/**
 * Base of the app's dialogs: a title-less dialog on a transparent window, so the layout draws its
 * own (e.g. rounded) background. Picasso requests tagged with picassoTag are paused, resumed and
 * cancelled with the dialog, as DBBaseFragment does for fragments.
 */
public class DBBaseDlg extends DialogFragment {

    /**
     * An empty tag turns off Picasso pausing, resuming and cancelling for this dialog.
     */
    public String picassoTag = "";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!picassoTag.isEmpty())
            Picasso.with(getActivity()).resumeTag(picassoTag);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!picassoTag.isEmpty())
            Picasso.with(getActivity()).pauseTag(picassoTag);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!picassoTag.isEmpty())
            Picasso.with(getActivity()).cancelTag(picassoTag);
    }

    /**
     * A one-time tip's view: a tap anywhere on it closes the dialog.
     */
    protected View inflateTip(LayoutInflater inflater, ViewGroup container, int layoutId) {
        View view = inflater.inflate(layoutId, container, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
