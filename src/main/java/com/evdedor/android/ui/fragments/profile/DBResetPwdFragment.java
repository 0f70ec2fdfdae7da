/*
 * Lets the signed-in user set a new password. The form shows the current email and username,
 * checks that the new password is non-empty and entered the same twice, and then sends it with the
 * current username. A successful change ends in a dialog offering to log out.
 */
package com.evdedor.android.ui.fragments.profile;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evdedor.android.R;
import com.evdedor.android.helpers.extensions.DBLoading;
import com.evdedor.android.helpers.utils.DBActivityHelper;
import com.evdedor.android.helpers.utils.DBAlert;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.fragments.DBTabBaseFragment;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBUserAPI;

public class DBResetPwdFragment
        extends DBTabBaseFragment implements View.OnClickListener {

    EditText newPwdEt, newPwdConfirmEt;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mLayoutResId = R.layout.fragment_reset_password;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view is rebuilt on back navigation, but the views are bound only once per fragment
        // instance.
        if (mHasLoaded) return;
        mHasLoaded = true;
        initViews();
    }

    private void initViews() {
        ((TextView) mView.findViewById(R.id.reset_password_emailTv)).setText(DBUser.getCurUser().email);
        ((TextView) mView.findViewById(R.id.reset_password_usernameTv)).setText(DBUser.getCurUser().username);

        newPwdEt = (EditText) mView.findViewById(R.id.reset_password_newPwdEt);
        newPwdConfirmEt = (EditText) mView.findViewById(R.id.reset_password_newPwdConfirmEt);

        // set listener
        mView.findViewById(R.id.reset_password_backIv).setOnClickListener(this);
        mView.findViewById(R.id.reset_password_doBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.reset_password_backIv) {
            mThis.popFragment();
        } else if (view.getId() == R.id.reset_password_doBtn) {
            doResetBtn_Pressed();
        }
    }

    /**
     * Both checks stop before any network call, and each shows a toast. Input is compared exactly,
     * so trailing spaces count.
     */
    private void doResetBtn_Pressed() {
        final String mNewPwd = newPwdEt.getText().toString();
        String mNewPwdConfirm = newPwdConfirmEt.getText().toString();

        // check validation
        if (mNewPwd.isEmpty()) {
            DBAlert.showToast(mThis, "Password shouldn't be empty.");
            return;
        }
        if (!mNewPwd.equals(mNewPwdConfirm)) {
            DBAlert.showToast(mThis, "Passwords do not match. Please try again.");
            return;
        }

        DBLoading.show(mThis);
        DBUserAPI.resetPassword(DBUser.getCurUser().username, mNewPwd, new APICallback() {
            @Override
            public void onCompleted(String errMsg) {
                // Both fields are cleared and the loader hidden whatever the outcome, so a failed
                // attempt must be retyped from scratch.
                newPwdEt.setText("");
                newPwdConfirmEt.setText("");
                DBLoading.hide();
                if (handleError(errMsg)) {
                    askUserToLogout();
                }
            }
        });
    }

    /**
     * Only the Log out button has a listener; Cancel passes null and leaves the user signed in
     * with the new password.
     */
    private void askUserToLogout() {
        DBAlert.show(mThis, "Your password has been successfully changed.",
                "Log out", "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DBActivityHelper.doLogOut(mThis);
            }
        }, null);
    }

}
