/*
 * Shows the app's About screen: a version line, links to the website, support and report email,
 * the terms and privacy pages, and an account-removal action. Clicks from all seven rows go
 * through the single onClick switch. Removal runs as a chain of callbacks: a confirmation dialog,
 * then the delete request for the current user's username behind a loading indicator, then a
 * success dialog whose button logs the user out. Each step starts only from the previous step's
 * callback, so logout happens only after the server call reports back and handleError returns
 * true.
 */
package com.evdedor.android.ui.fragments.profile;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evdedor.android.R;
import com.evdedor.android.helpers.extensions.DBDataKeeper;
import com.evdedor.android.helpers.extensions.DBLoading;
import com.evdedor.android.helpers.utils.DBActivityHelper;
import com.evdedor.android.helpers.utils.DBAlert;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.fragments.DBTabBaseFragment;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBUserAPI;

public class DBAboutFragment extends DBTabBaseFragment implements View.OnClickListener {

    // ************************************************************************************
    // ** O V E R R I D E   M E T H O D S
    // ************************************************************************************

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The layout id is assigned before delegating to the base onCreateView so it is already in
        // place when that method runs.
        mLayoutResId = R.layout.fragment_about;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // The flag limits setup to once per fragment instance, so later onViewCreated calls do not
        // register listeners again.
        if (mHasLoaded)
            return;

        mHasLoaded = true;

        initViews();
    }

    // ************************************************************************************
    // ** U S E R   A C T I O N   E V E N T S
    // ************************************************************************************

    // initialize views
    private void initViews() {

        View backIv = mView.findViewById(R.id.about_backIv);
        View visitTv = mView.findViewById(R.id.about_visitTv);
        View emailTv = mView.findViewById(R.id.about_emailTv);
        View reportTv = mView.findViewById(R.id.about_reportTv);
        View termsTv = mView.findViewById(R.id.about_termsTv);
        View privacyTv = mView.findViewById(R.id.about_privacyTv);
        View removeTv = mView.findViewById(R.id.about_removeTv);

        // All rows share this fragment as their listener, so a new row here also needs a matching
        // case in onClick, or its clicks fall into the default and do nothing.
        backIv.setOnClickListener(this);
        visitTv.setOnClickListener(this);
        emailTv.setOnClickListener(this);
        reportTv.setOnClickListener(this);
        termsTv.setOnClickListener(this);
        privacyTv.setOnClickListener(this);
        removeTv.setOnClickListener(this);

        TextView versionTv = (TextView) mView.findViewById(R.id.about_versionTv);
        String versionName = DBDataKeeper.getCurVersion(mThis);
        int versionCode = DBDataKeeper.getCurCode(mThis);
        // The label is the prefix, a space, the version name, then the code in parentheses; with
        // name 2.1 and code 14 the text is the prefix followed by " 2.1 (14)".
        versionTv.setText(getResources().getString(R.string.version_prefix) + " " + versionName + " (" + versionCode + ")");
    }

    // ************************************************************************************
    // ** ON CLICK LISTENER
    // ************************************************************************************

    // implement View.OnClickListener
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.about_backIv:
                mThis.popFragment();
                break;
            case R.id.about_visitTv:
                DBActivityHelper.openURL(mThis, "https://www.app.example");
                break;
            case R.id.about_emailTv:
                DBActivityHelper.sendEmail(mThis, "support@app.example");
                break;
            // Report and support both open an email draft and differ only in the recipient.
            case R.id.about_reportTv:
                DBActivityHelper.sendEmail(mThis, "report@app.example");
                break;
            case R.id.about_termsTv:
                DBActivityHelper.openURL(mThis, "https://www.app.example/legal/");
                break;
            case R.id.about_privacyTv:
                DBActivityHelper.openURL(mThis, "https://www.app.example/privacy/");
                break;
            case R.id.about_removeTv:
                removeAccount();
                break;
            default:
                break;
        }
    }

    // ************************************************************************************
    // ** M E N U
    // ************************************************************************************

    // remove account
    private void removeAccount() {

        String title = getResources().getString(R.string.delete_account_confirm);
        // Only the positive button gets a listener; the negative one is passed null, so choosing
        // No starts no request.
        DBAlert.show(mThis, title, "Yes", "No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                // Deletion starts only from the Yes callback, after the confirmation dialog is
                // dismissed.
                doDeleteAccount();
            }
        }, null);
    }

    // do delete account
    private void doDeleteAccount() {

        DBLoading.show(mThis);

        // The delete request is keyed by the current user's username, read at the moment the
        // request is made.
        String username = DBUser.getCurUser().username;
        DBUserAPI.deleteAccount(username, new APICallback() {

            @Override
            public void onCompleted(String error) {

                // The indicator is hidden before the result is checked, so it is cleared on both
                // success and failure.
                DBLoading.hide();

                // The success dialog appears only when handleError returns true; otherwise this
                // chain ends here and no logout runs.
                if (handleError(error))
                    showAlert();
            }
        });
    }

    // show alert
    private void showAlert() {

        String message = getResources().getString(R.string.delete_account_success);
        DBAlert.show(mThis, message, "OK", null, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                // Logout runs only after OK is pressed, so the user sees the success message
                // before doLogOut is called.
                DBActivityHelper.doLogOut(mThis);
            }
        }, null);
    }
}
