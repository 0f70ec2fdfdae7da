/*
 * First sign-up step: takes a username and an optional avatar. Tapping the avatar asks the host
 * DBIntroActivity for a photo. A real photo goes to the cropper, whose result returns through
 * onActivityResult and becomes the avatar. A one-pixel-wide bitmap clears the avatar instead.
 * checkUsername validates the name, asks the server, and on success passes the name and the
 * avatar, which may be null, to the next step through the activity.
 */
package com.evdedor.android.ui.fragments.intro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.evdedor.android.R;
import com.evdedor.android.helpers.extensions.DBLoading;
import com.evdedor.android.helpers.utils.DBAlert;
import com.evdedor.android.helpers.utils.DBBitmapHelper;
import com.evdedor.android.helpers.utils.DBKeyboard;
import com.evdedor.android.helpers.utils.DBValidator;
import com.evdedor.android.ui.activities.base.DBPhotoPickActivity;
import com.evdedor.android.ui.activities.intro.DBIntroActivity;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBIntroAPI;
import com.theartofdev.edmodo.cropper.CropImage;

public class DBSignUp1Fragment extends DBKeyboardFragment {

    EditText mUsernameEt;
    ImageView mAvatarIv;
    ImageView mIndicatorIv;
    /**
     * Null means no avatar is chosen. It also decides whether pickPhoto opens in editing mode.
     */
    Bitmap mAvatarBmp = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_signup1, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lets the base class pad this view above the keyboard.
        mKeyView = getView();

        mUsernameEt = view.findViewById(R.id.signup1_usernameEt);
        mUsernameEt.postDelayed(new Runnable() {
            @Override
            public void run() {
                DBKeyboard.showFrom(getActivity(), mUsernameEt);
            }
        }, 350);

        mAvatarIv = view.findViewById(R.id.signup1_avatarIv);
        mIndicatorIv = view.findViewById(R.id.signup1_indicatorIv);
        view.findViewById(R.id.signup1_avatarFL).setOnClickListener(mListener);
    }

    View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.signup1_avatarFL:
                    pickPhoto();
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handle result of CropImageActivity
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful crop is handled, so a cancelled crop leaves the current avatar
        // unchanged.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Uri resultUri = CropImage.getActivityResult(data).getUri();
            Bitmap bmp = DBBitmapHelper.getBitmapFromMediaUri(getActivity(), resultUri);
            didCroppedBmp(bmp);
        }
    }

    private void pickPhoto() {
        // Tells the picker whether an avatar already exists.
        boolean isEditing = mAvatarBmp != null;

        // The cast requires this fragment to be hosted by DBIntroActivity.
        DBIntroActivity introActivity = (DBIntroActivity) getActivity();
        introActivity.getPhoto(isEditing, new DBPhotoPickActivity.Callback() {
            @Override
            public void onCompleted(Bitmap bmp, Uri imageUri) {

                if (bmp != null) {
                    // A bitmap one pixel wide is treated as the signal to remove the avatar. The
                    // image and indicator return to the empty state instead of opening the
                    // cropper.
                    if (bmp.getWidth() == 1) {
                        mAvatarIv.setImageResource(R.drawable.intro_avatar_empty);
                        mIndicatorIv.setImageResource(R.drawable.intro_avatar_add);
                        mAvatarBmp = null;
                    } else {
                        // Passing this fragment routes the crop result to its own
                        // onActivityResult.
                        CropImage.activity(imageUri).start(getContext(), DBSignUp1Fragment.this);
                    }
                }

                // The keyboard is raised again whatever the picker returned, including null.
                DBKeyboard.showFrom(getActivity(), mUsernameEt);
            }
        });
    }

    private void didCroppedBmp(Bitmap bmp) {
        // A null bitmap from decoding keeps the previous avatar.
        if (bmp != null) {
            mAvatarIv.setImageBitmap(bmp);
            mIndicatorIv.setImageResource(R.drawable.intro_avatar_edit);
            mAvatarBmp = bmp;
        }

        // The keyboard is shown 100 ms later, after the crop screen has returned, even when the
        // bitmap is null.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DBKeyboard.showFrom(getActivity(), mUsernameEt);
            }
        }, 100);
    }

    /**
     * Runs the same local check as login, then lets the server decide whether the name can be
     * used. Only an accepted name moves on, carrying mAvatarBmp as it stands.
     */
    public void checkUsername() {
        final String username = mUsernameEt.getText().toString().trim();
        if (!DBValidator.isUsername(username)) {
            DBAlert.showToast(getActivity(), R.string.invalid_username);
            DBKeyboard.showFrom(getActivity(), mUsernameEt);
            return;
        }

        DBLoading.show(getActivity());
        DBIntroAPI.checkUsername(username, new APICallback() {
            @Override
            public void onCompleted(String error) {
                DBLoading.hide();
                if (handleError(error)) {
                    DBIntroActivity activity = (DBIntroActivity) getActivity();
                    activity.moveToSignUp2(username, mAvatarBmp);
                }
            }
        });
    }
}
