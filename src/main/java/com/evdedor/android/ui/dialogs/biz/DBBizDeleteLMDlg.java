package com.evdedor.android.ui.dialogs.biz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.evdedor.android.R;
import com.evdedor.android.ui.activities.story.DBStoryActivity;
import com.evdedor.android.ui.dialogs.DBBaseDlg;

/**
 * Asks whether to delete the live menu shown in the story screen; Delete calls back
 * DBStoryActivity.doDelete. Cancel only closes the dialog.
 */
public class DBBizDeleteLMDlg extends DBBaseDlg {

    public static void show(DBStoryActivity context) {
        new DBBizDeleteLMDlg().show(context.getFragmentManager(), "BizDeleteLM");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain alert, so the title-less transparent window of DBBaseDlg is not used.
        return new AlertDialog.Builder(getActivity())
                .setMessage("Are you sure you want to delete this live menu?")
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((DBStoryActivity) getActivity()).doDelete();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
