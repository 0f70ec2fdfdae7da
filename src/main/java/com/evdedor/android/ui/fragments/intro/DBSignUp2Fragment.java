/*
 * Final sign-up step: takes an email and password, creates the account with the username from the
 * previous step, then prepares the find-people screen. The requests run one after another, each
 * from the previous callback: sign up, avatar upload when a bitmap was chosen, current-user load,
 * a random set of top users, then the user's following ids. One spinner covers the chain and is
 * hidden on the first error or at the end. mSignedUp lets a retry after a later failure resume
 * without creating the account again.
 */
package com.evdedor.android.ui.fragments.intro;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.evdedor.android.R;
import com.evdedor.android.helpers.extensions.DBDataKeeper;
import com.evdedor.android.helpers.extensions.DBLoading;
import com.evdedor.android.helpers.utils.DBActivityHelper;
import com.evdedor.android.helpers.utils.DBAlert;
import com.evdedor.android.helpers.utils.DBKeyboard;
import com.evdedor.android.helpers.utils.DBValidator;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.activities.intro.DBIntroActivity;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBIntroAPI;
import com.evdedor.android.webapis.DBProfileAPI;
import com.evdedor.android.webapis.DBUserAPI;

import java.util.List;

public class DBSignUp2Fragment extends DBKeyboardFragment {

    private EditText mEmailEt;
    private EditText mPasswordEt;

    /**
     * Set by the host activity before doSignUp. mAvatarBmp may be null when no avatar was picked.
     */
    public String mUsername;
    public Bitmap mAvatarBmp;

    /**
     * Becomes true once the server accepts the sign-up and stays true for this fragment instance.
     */
    private boolean mSignedUp;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_signup2, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lets the base class pad this view above the keyboard.
        mKeyView = getView();

        mEmailEt = view.findViewById(R.id.signup2_emailEt);
        mEmailEt.postDelayed(new Runnable() {
            @Override
            public void run() {
                DBKeyboard.showFrom(getActivity(), mEmailEt);
            }
        }, 350);

        mPasswordEt = view.findViewById(R.id.signup2_passwordEt);

        view.findViewById(R.id.signup2_termsTv).setOnClickListener(mClickListener);
        view.findViewById(R.id.signup2_privacyTv).setOnClickListener(mClickListener);
    }

    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.signup2_termsTv: {
                    String termsUrl = getResources().getString(R.string.terms_url);
                    DBActivityHelper.openURL(getActivity(), termsUrl);
                    break;
                }

                case R.id.signup2_privacyTv: {
                    String privacyUrl = getResources().getString(R.string.privacy_url);
                    DBActivityHelper.openURL(getActivity(), privacyUrl);
                    break;
                }
            }
        }
    };

    public void doSignUp() {
        // The email is lower-cased before validation and sending, so addresses that differ only in
        // case are treated alike. The password is only trimmed, so one of only spaces counts as
        // empty.
        final String email = mEmailEt.getText().toString().trim().toLowerCase();
        String pwd = mPasswordEt.getText().toString().trim();

        if (!DBValidator.isEmail(email)) {
            DBAlert.showToast(getActivity(), R.string.invalid_email);
            DBKeyboard.showFrom(getActivity(), mEmailEt);
            return;
        }

        if (pwd.isEmpty()) {
            DBAlert.showToast(getActivity(), R.string.invalid_password);
            DBKeyboard.showFrom(getActivity(), mPasswordEt);
            return;
        }

        signUpWith(email, pwd);
    }

    private void signUpWith(String email, String pwd) {
        DBLoading.show(getActivity());

        // On a retry after the account exists, the email and password are ignored and the chain
        // resumes at the avatar upload or the user load. Example: sign-up succeeds and the upload
        // fails; the next tap skips the sign-up request and uploads again.
        if (mSignedUp) {
            if (mAvatarBmp == null) {
                loadCurUser();
            } else {
                uploadAvatar();
            }
            return;
        }

        DBIntroAPI.signUpWith(email, mUsername, pwd, new APICallback() {
            @Override
            public void onCompleted(String error) {
                if (handleError(error)) {
                    mSignedUp = true;
                    if (mAvatarBmp == null) {
                        loadCurUser();
                    } else {
                        uploadAvatar();
                    }
                } else {
                    DBLoading.hide();
                }
            }
        });
    }

    private void uploadAvatar() {
        DBProfileAPI.uploadAvatar(mAvatarBmp, new APICallback() {
            @Override
            public void onCompleted(String error) {
                if (handleError(error)) {
                    loadCurUser();
                } else {
                    // The account from signUpWith already exists here. A later doSignUp skips
                    // sign up and continues from the avatar upload.
                    DBLoading.hide();
                }
            }
        });
    }

    /**
     * Runs before the following-ids request, which reads DBUser.getCurUser().
     */
    private void loadCurUser() {
        DBIntroAPI.loadCurUser(new APICallback() {
            @Override
            public void onCompleted(String error) {
                if (handleError(error)) {
                    didFinishSignUp();
                } else {
                    DBLoading.hide();
                }
            }
        });
    }

    private void didFinishSignUp() {
        // Same two loads as after login, each gated by handleError.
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
        DBUserAPI.loadFollowingIds(DBUser.getCurUser().id, new APICallback<String>() {
            @Override
            public void onCompleted(List<String> followingIds, String error) {
                // The spinner is hidden before the error check, so it goes away on both outcomes.
                DBLoading.hide();

                if (handleError(error)) {
                    // Stored for the find-people screen, which builds its list from them. Unlike
                    // login, this step moves to that screen rather than the main one.
                    DBDataKeeper.topUsers = topUsers;
                    DBDataKeeper.followingIds = followingIds;

                    // The cast requires the host to be DBIntroActivity.
                    DBIntroActivity activity = (DBIntroActivity) getActivity();
                    activity.moveToFindPeople();
                }
            }
        });
    }
}
