/*
 * Every alert is built by the six-argument show, which the shorter ones fill with defaults: the
 * R.string.ok label, no listener and no cancel button. Toasts are short and need no button.
 */
package com.evdedor.android.helpers.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.evdedor.android.R;

/**
 * Alerts show their text as the message. A null listener just closes the alert.
 */
public class DBAlert {

    public static void show(Context context, String message) {
        show(context, message, context.getString(R.string.ok), null);
    }

    public static void show(Context context, String message, String okTitle, DialogInterface.OnClickListener okListener) {
        show(context, message, okTitle, null, okListener, null);
    }

    /**
     * A null cancelTitle gives an alert with the OK button only.
     */
    public static void show(Context context, String message, String okTitle, String cancelTitle,
                            DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(okTitle, okListener);
        if (cancelTitle != null)
            builder.setNegativeButton(cancelTitle, cancelListener);
        // show both creates and displays the dialog; nothing is returned, so callers cannot close
        // it from code.
        builder.show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
