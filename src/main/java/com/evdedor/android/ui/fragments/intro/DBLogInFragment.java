/*
 * Collects a username and password, signs in, then loads the data the main screen starts with
 * before opening it. The steps run in order, each started from the previous callback: login, then
 * a random set of top users, then the current user's following ids. One spinner covers the whole
 * chain. It is shown once and hidden on the first error or when the last response arrives. The
 * results are stored in DBDataKeeper for the next screen.
 */
package com.evdedor.android.ui.fragments.intro;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.evdedor.android.R;
import com.evdedor.android.helpers.extensions.DBDataKeeper;
import com.evdedor.android.helpers.extensions.DBLoading;
import com.evdedor.android.helpers.utils.DBActivityHelper;
import com.evdedor.android.helpers.utils.DBAlert;
import com.evdedor.android.helpers.utils.DBKeyboard;
import com.evdedor.android.helpers.utils.DBValidator;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.activities.intro.DBForgotPwdActivity;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBIntroAPI;
import com.evdedor.android.webapis.DBUserAPI;

import java.util.List;

public class DBLogInFragment extends DBKeyboardFragment {

    EditText mUsernameEt;
    EditText mPasswordEt;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lets the base class pad this view above the keyboard.
        mKeyView = getView();

        mUsernameEt = view.findViewById(R.id.login_usernameEt);
        // Raises the keyboard on the username field 350 ms after the view is created.
        mUsernameEt.postDelayed(new Runnable() {
            @Override
            public void run() {
                DBKeyboard.showFrom(getActivity(), mUsernameEt);
            }
        }, 350);

        mPasswordEt = view.findViewById(R.id.login_passwordEt);
        // The overridden filter returns each inserted chunk in lower case, so typed or pasted text
        // ends up lower-case. The upper-casing of AllCaps is not used, and any styling spans in
        // the source are dropped.
        mUsernameEt.setFilters(new InputFilter[] {
            new InputFilter.AllCaps() {
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    return String.valueOf(source).toLowerCase();
                }
            }
        });

        view.findViewById(R.id.login_forgotPwdTv).setOnClickListener(mClickListener);
    }

    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.login_forgotPwdTv:
                    DBActivityHelper.presentActivity(getActivity(), DBForgotPwdActivity.class);
                    break;
            }
        }
    };

    /**
     * Validates on the client first. An invalid username or an empty trimmed password shows a
     * toast, refocuses that field with the keyboard, and sends nothing. A password of only spaces
     * counts as empty, and a valid password is sent trimmed.
     */
    public void doLogin() {
        String username = mUsernameEt.getText().toString().trim();
        String pwd = mPasswordEt.getText().toString().trim();

        if (!DBValidator.isUsername(username)) {
            DBAlert.showToast(getActivity(), R.string.invalid_username);
            DBKeyboard.showFrom(getActivity(), mUsernameEt);
            return;
        }

        if (pwd.isEmpty()) {
            DBAlert.showToast(getActivity(), R.string.invalid_password);
            DBKeyboard.showFrom(getActivity(), mPasswordEt);
            return;
        }

        loginWith(username, pwd);
    }

    private void loginWith(String username, String pwd) {
        DBLoading.show(getActivity());

        DBIntroAPI.loginWith(username, pwd, new APICallback() {
            @Override
            public void onCompleted(String error) {
                // The spinner stays up on success because the next two loads reuse it.
                if (handleError(error)) {
                    didFinishLogin();
                } else {
                    DBLoading.hide();
                }
            }
        });
    }

    private void didFinishLogin() {

        // Each step continues only when handleError returns true; otherwise the spinner is hidden
        // and the chain stops.
        DBIntroAPI.loadTopUsersRandom(new APICallback<DBUser>() {
            @Override
            public void onCompleted(List<DBUser> usersList, String error) {
                if (handleError(error)) {
                    loadFollowingIdsAndMove(usersList);
                } else {
                    DBLoading.hide();
                }
            }
        });
    }

    private void loadFollowingIdsAndMove(final List<DBUser> topUsers) {
        // DBUser.getCurUser() is read only after login has succeeded, and its id selects whose
        // following list is fetched.
        DBUserAPI.loadFollowingIds(DBUser.getCurUser().id, new APICallback<String>() {
            @Override
            public void onCompleted(List<String> followingIds, String error) {
                DBLoading.hide();

                if (handleError(error)) {
                    // These are stored only when both loads succeed. The find-people screen builds
                    // its adapter from them.
                    DBDataKeeper.topUsers = topUsers;
                    DBDataKeeper.followingIds = followingIds;

                    DBKeyboard.hideFrom(getActivity(), mUsernameEt);
                    DBKeyboard.hideFrom(getActivity(), mPasswordEt);
                    DBActivityHelper.presentMain(getActivity());
                }
            }
        });
    }
}
