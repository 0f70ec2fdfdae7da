/*
 * Asks for a password reset by email. A tap on reset checks that the field is not empty, shows the
 * loading indicator and calls DBIntroAPI.resetPassword. On success it shows an alert, and its OK
 * button leaves the screen through the same dismissal path as back.
 */
package com.evdedor.android.ui.activities.intro;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;

import com.evdedor.android.R;
import com.evdedor.android.helpers.extensions.DBLoading;
import com.evdedor.android.helpers.utils.DBActivityHelper;
import com.evdedor.android.helpers.utils.DBAlert;
import com.evdedor.android.helpers.utils.StatusBarOverlapHelper;
import com.evdedor.android.ui.activities.base.DBBaseActivity;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBIntroAPI;

import java.util.ArrayList;

public class DBForgotPwdActivity extends DBBaseActivity {

	EditText mEmailEt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dbforgot_pwd);
		
		ArrayList<Pair<View, StatusBarOverlapHelper.FixNeeded>> ignoreViews = new ArrayList<>();
		ignoreViews.add(new Pair<View, StatusBarOverlapHelper.FixNeeded>(findViewById(R.id.topBar), StatusBarOverlapHelper.FixNeeded.PADDING));
		// The top bar gets both a padding fix and a height fix.
		ignoreViews.add(new Pair<View, StatusBarOverlapHelper.FixNeeded>(findViewById(R.id.topBar), StatusBarOverlapHelper.FixNeeded.HEIGHT));
		requestFullScreen(ignoreViews);
		
		mEmailEt = (EditText)findViewById(R.id.forgot_pwd_emailEt);
	}

    @Override
    public void onBackPressed() {
        DBActivityHelper.dismissActivity(this);
    }

    /**
     * Has the single View parameter that layout onClick handlers take, and routes to the same
     * dismissal as the system back key.
     */
    public void onBackBtn_Pressed(View view) {
        onBackPressed();
    }

    public void onResetBtn_Pressed(View view) {
        String email = mEmailEt.getText().toString();
        // Only emptiness is checked; any other text, even spaces alone, is sent as typed.
        if (email.isEmpty()) {
            DBAlert.showToast(this, getResources().getString(R.string.invalid_email));
            return;
        }
        
        DBLoading.show(this);
        // The indicator shown above is hidden first in the callback, so it goes away on both
        // failure and success.
        DBIntroAPI.resetPassword(email, new APICallback() {
			@Override
			public void onCompleted(String error) {
				DBLoading.hide();
				// When handleError returns false the user stays on this screen and no alert is
				// shown.
				if (!handleError(error))
					return;
				
				showAlert();
			}
		});
    }
    
    
    private void showAlert() {
    	String title = getResources().getString(R.string.reset_pwd_success);
    	String okTitle = "OK";
    	DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				// The dialog is closed before leaving, so it does not stay open during the
				// dismissal.
				onBackPressed();
			}
		};
		DBAlert.show(this, title, okTitle, null, okClickListener, null);
    }

}
