/*
 * Keeps at most one modal spinner in a static field. `show` dismisses any previous spinner before
 * making a new one, and `hide` always clears the reference, even if dismissing fails.
 */
package com.evdedor.android.helpers.extensions;

import android.app.ProgressDialog;
import android.content.Context;

import com.evdedor.android.R;

public class DBLoading {
	private static ProgressDialog loadingDlg;

	public static void show(Context context) {

		// Returns before `hide`, so a null context leaves any current spinner showing.
		if (context == null) return;

		DBLoading.hide();

		// An exception while creating or showing is printed and swallowed. If `show` itself
		// throws, `loadingDlg` still holds the unshown dialog, which `hide` skips through its
		// `isShowing` check.
		try {
            loadingDlg = new ProgressDialog(context, R.style.DBProgressBar);
            loadingDlg.setCancelable(false);
            loadingDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDlg.show();
        } catch (Exception e) { 
        	e.printStackTrace(); 
        }
	}
	
	public static void hide() {
		try {
			if (loadingDlg != null && loadingDlg.isShowing()) loadingDlg.dismiss();
        } catch (Exception e) { 
        	e.printStackTrace();
        } finally {
        	loadingDlg = null;
        }
	}
}
