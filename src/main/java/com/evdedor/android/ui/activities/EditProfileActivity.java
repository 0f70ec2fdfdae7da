/*
 * Lets the signed-in user edit their profile fields, change their avatar and set privacy and
 * location options, then sends everything to the profile API in one update. onCreate fills the
 * form from the cached current user, and onResume syncs the auto-location switch and the location
 * label. A new photo goes from the camera or gallery to onActivityResult, then to a square
 * cropper, then back to onActivityResult, which keeps the cropped bitmap in mTakenBmp until Done
 * uploads it. If a static update listener has been set, it is notified after a successful save and
 * handed on to the set-location screen.
 */
package com.evdedor.android.ui.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.evdedor.android.App;
import com.evdedor.android.R;
import com.evdedor.android.helpers.extensions.DBGATracker;
import com.evdedor.android.helpers.others.Logger;
import com.evdedor.android.helpers.others.MyImageLoader;
import com.evdedor.android.helpers.utils.DBActivityHelper;
import com.evdedor.android.helpers.utils.DBAlert;
import com.evdedor.android.helpers.utils.DBBitmapHelper;
import com.evdedor.android.helpers.utils.DBFileManager;
import com.evdedor.android.helpers.utils.DBKeyboard;
import com.evdedor.android.helpers.utils.DBValidator;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.activities.base.DBBaseActivity;
import com.evdedor.android.ui.fragments.home.FFragmentTabLanding;
import com.evdedor.android.ui.fragments.profile.DBProfileFragment;
import com.evdedor.android.ui.views.DBEditText;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBProfileAPI;
import com.hs.image.ImageIntentHandler;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.regex.Pattern;

public class EditProfileActivity extends DBBaseActivity implements View.OnClickListener {

    ImageView profilePhotoIV;
    TextView usernameTV, emailTV, firstNameTV, lastNameTV, sexTV, locationTV;
    DBEditText bioEt;
    Switch trackingDisabled, autoLocationDetectionSwitch, receivePM;

    /**
     * Snapshot of the current user taken when the activity is built; it seeds the form in
     * onCreate, while location code re-reads DBUser.getCurUser() each time.
     */
    DBUser mUser = DBUser.getCurUser();
    /**
     * Stays null unless a crop finishes, so Done passes null when the avatar was not changed.
     */
    Bitmap mTakenBmp = null;
    ProgressDialog pd;
    boolean isMale;
    boolean privateMessage;

    MyImageLoader imageLoader;

    public SharedPreferences sp;
    ImageIntentHandler.ImagePair mImagePair;
    /**
     * Lowercase letters, digits, underscore and hyphen, 2 to 15 characters: "ab_1" matches, while
     * "a" and "Ab" do not. The Done handler checks usernames through DBValidator.isUsername.
     */
    private static final String USERNAME_PATTERN = "^[a-z0-9_-]{2,15}$";
    private Pattern pattern = Pattern.compile(USERNAME_PATTERN);

    @Override
    protected void onDestroy() {
        // The listener is static, so it is cleared here to stop it outliving this screen.
        mProfileListener = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before the activity is dismissed. Both Cancel and a successful
        // save close the screen through this method.
        DBKeyboard.hideFrom(this, getCurrentFocus());
        DBActivityHelper.dismissActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_action:
                onBackPressed();
                break;
            case R.id.done:
                // Validation runs in order, username then email, and stops at the first failure
                // with a toast, before the progress dialog is shown.
                final String username = usernameTV.getText().toString().trim();
                if (!DBValidator.isUsername(username)) {
                    DBAlert.showToast(this, getResources().getString(R.string.invalid_username));
                    return;
                }
                // The email is lowercased before validation, but the username is checked as typed
                // and lowercased only when it is sent, so "Bob_1" is checked as typed and sent as
                // "bob_1".
                final String email = emailTV.getText().toString().trim().toLowerCase();
                if (!DBValidator.isEmail(email)) {
                    DBAlert.showToast(this, getResources().getString(R.string.invalid_email));
                    return;
                }

                pd.setMessage("Saving...");
                pd.show();
                Logger.write(emailTV.getText().toString());

                String strbio = bioEt.getText().toString();
                String firstname = firstNameTV.getText().toString();
                String lastname = lastNameTV.getText().toString();
                String sex = sexTV.getText().toString();
                // The placeholder label means no choice was made. Sending null leaves sex unset
                // instead of storing the literal text "Choose sex".
                if (sex.equals("Choose sex"))
                    sex = null;

                 boolean receiveMessages = receivePM.isChecked();
                 boolean trackRecord = trackingDisabled.isChecked();
                // The profile photo, text fields and both switch states go out in a single call.
                // mTakenBmp is null when no new avatar was cropped.
                DBProfileAPI.updateUser(mTakenBmp, email, username.toLowerCase(), strbio, firstname, lastname, sex, receiveMessages,
                        trackRecord, new APICallback() {
                            @Override
                            public void onCompleted(String message) {
                                // The dialog is dismissed before the result is checked, so it
                                // closes on both success and error. The listener is notified and
                                // the screen closed only when handleError returns true.
                                pd.dismiss();
                                if (handleError(message)) {
                                    if (mProfileListener != null) mProfileListener.onProfileUpdated();
                                    onBackPressed();
                                }
                            }
                        });
                break;
            case R.id.sex:
                showSexDialog();
                break;
            case R.id.change_pp:
                showPhotoMethodDialog();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App application = (App) getApplication();
        DBGATracker.trackScreen("Edit Profile - " + getClass().getName());

        imageLoader = new MyImageLoader(this);
        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.aactivity_edit_profile);

        profilePhotoIV = (ImageView) findViewById(R.id.profile_photo);
        usernameTV = (EditText) findViewById(R.id.username);
        emailTV = (EditText) findViewById(R.id.email);
        firstNameTV = (EditText) findViewById(R.id.first_name);
        lastNameTV = (EditText) findViewById(R.id.last_name);
        sexTV = (TextView) findViewById(R.id.sex);
        bioEt = (DBEditText) findViewById(R.id.biography);
        bioEt.setDisableEnter(true);
        trackingDisabled = (Switch) findViewById(R.id.tracking_disabled);
        autoLocationDetectionSwitch = (Switch) findViewById(R.id.location_switch);
        locationTV = (TextView) findViewById(R.id.current_location);
        receivePM = (Switch) findViewById(R.id.receive_pm);

        pd = new ProgressDialog(this);
        pd.setIndeterminate(true);

        // The custom switch track drawable is applied only on API levels above 19.
        if (Build.VERSION.SDK_INT > 19) {
            trackingDisabled.setTrackResource(R.drawable.shape_switch_bg);
            receivePM.setTrackResource(R.drawable.shape_switch_bg);
            autoLocationDetectionSwitch.setTrackResource(R.drawable.shape_switch_bg);
        }

        sexTV.setOnClickListener(this);

        // receivePM is the inverse of the stored flag, so isPMDisabled = true shows the switch
        // off. The tracking switch mirrors isDubyTrackDisabled directly.
        receivePM.setChecked(!mUser.isPMDisabled);
        trackingDisabled.setChecked(mUser.isDubyTrackDisabled);


        findViewById(R.id.change_pp).setOnClickListener(this);

        imageLoader.displayImage(mUser.avatarUrl, profilePhotoIV, MyImageLoader.roundProfileImageOption());

        usernameTV.setText(mUser.username);
        emailTV.setText(mUser.email);
        firstNameTV.setText(mUser.firstName);
        lastNameTV.setText(mUser.lastName);
        bioEt.setText(mUser.biography);

        // A null isMale shows the same placeholder that the Done handler turns back into null.
        sexTV.setText(mUser.isMale == null ? "Choose sex" : (mUser.isMale ? "Male" : "Female"));

        findViewById(R.id.cancel_action).setOnClickListener(this);
        findViewById(R.id.done).setOnClickListener(this);

        ((TextView) findViewById(R.id.privacy_note)).setText(Html.fromHtml(getString(R.string.privacy_note)));

    }

    /**
     * The listener is detached while the label updates and then reattached. Because onCreate never
     * attaches it, this call from onResume is what first wires up the auto-location switch.
     */
    private void updateLocationTV() {
        autoLocationDetectionSwitch.setOnCheckedChangeListener(null);
        locationTV.setText(DBUser.getCurUser().location);
        autoLocationDetectionSwitch.setOnCheckedChangeListener(onLocationDetectionsSwitchChangeListener);
    }

    private void openPhotoGallery() {
        ImageView scratchIV = new ImageView(this);
        // A throwaway ImageView is wrapped in a pair stored in mImagePair. The picked image itself
        // comes back through onActivityResult with request code 200.
        mImagePair = new ImageIntentHandler.ImagePair(scratchIV, null);
        Intent i;
        i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Samsung galleries need the type and category set explicitly
        if (Build.MANUFACTURER.toLowerCase().contains("samsung")) {
            i.setType("image/*");
            i.putExtra("CONTENT_TYPE", "image/*");
            i.addCategory(Intent.CATEGORY_DEFAULT);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        try {
            // If no app can handle the intent, the exception is printed and nothing else happens.
            startActivityForResult(i, 200);
        } catch (Exception pe) {
            pe.printStackTrace();
        }
    }


    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera is launched only when some app can resolve the capture intent; otherwise the
        // tap does nothing.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            try {
                File photoFile = DBFileManager.createImageFile(this);
                if (sp == null) sp = App.getSharedPreference(this);
                // The target file path is saved to shared preferences so onActivityResult can find
                // the photo, because the camera writes to the EXTRA_OUTPUT uri and the result
                // intent does not carry the path.
                sp.edit().putString("TEMP_PHOTO_PATH", photoFile.getAbsolutePath()).apply();
                // The authority string must match a FileProvider declared for this app, or
                // getUriForFile throws and the catch below swallows it.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.evdedor.android.provider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static final int REQUEST_IMAGE_CAPTURE = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Exceptions from the base class are ignored so that the photo handling below still
            // runs.
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
        }

        // Cancelled or failed results are ignored, so mTakenBmp and the avatar stay as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 200:
                case REQUEST_IMAGE_CAPTURE:
                    Uri imageUri = null;
                    if (requestCode == REQUEST_IMAGE_CAPTURE) {
                        if (sp == null) sp = App.getSharedPreference(this);
                        // For the camera, the image location is the path saved in openCamera, not
                        // anything in the result intent.
                        String filePath = sp.getString("TEMP_PHOTO_PATH", "");
                        imageUri = Uri.fromFile(new File(filePath));
                    } else {
                        // For the gallery, the uri comes from getData when extras are present and
                        // is otherwise parsed from the data string.
                        if (data.getExtras() != null)
                            imageUri = data.getData();
                        else imageUri = Uri.parse(data.getDataString());
                    }
                    if (imageUri != null) {
                        // Both sources feed the same 1:1 rectangular cropper. Its result comes
                        // back here under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                        CropImage.activity(imageUri).setAspectRatio(1, 1).setCropShape(CropImageView.CropShape.RECTANGLE).start(this);
                    }
                    break;
                case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                    CropImage.ActivityResult result = CropImage.getActivityResult(data);
                    // The cropped bitmap is kept for the next Done and previewed at once,
                    // replacing the rounded remote avatar.
                    mTakenBmp = DBBitmapHelper.getBitmapFromMediaUri(this, result.getUri());
                    profilePhotoIV.setImageBitmap(mTakenBmp);
                    break;
            }
        }
    }


    private void showPhotoMethodDialog() {
        final AlertDialog ad = new AlertDialog.Builder(this).create();
        ad.setTitle(null);
        ListView lv = new ListView(this);
        lv.setBackgroundColor(getResources().getColor(R.color.very_dark_green));
        // The divider is a horizontal three-stop gradient, one pixel high.
        lv.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{0x00000000, 0xffcccccc, 0x00000000}));
        lv.setDividerHeight(1);
        final String[] options = {getString(R.string.camera), getString(R.string.photo_gallery)};
        lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, options) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base adapter inflates the platform dropdown row; only its text color and
                // centering are changed.
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setTextColor(EditProfileActivity.this.getResources().getColor(R.color.white));
                textView.setGravity(Gravity.CENTER);
                return textView;
            }
        });

        lv.setOnItemClickListener((parent, view, position, id) -> {
            // Choices are matched by label, so any row that isn't the gallery label opens the
            // camera.
            if (options[position].equals(getString(R.string.photo_gallery))) {
                Logger.write("GALLERY");
                openPhotoGallery();
            } else {
                Logger.write("CAMERA");
                openCamera();
            }
            ad.dismiss();
        });
        ad.setView(lv);
        ad.show();
    }


    private void showSexDialog() {
        final AlertDialog ad = new AlertDialog.Builder(this).create();
        ad.setTitle(null);
        ListView lv = new ListView(this);
        lv.setBackgroundColor(getResources().getColor(R.color.very_dark_green));
        lv.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{0x00000000, 0xffcccccc, 0x00000000}));
        lv.setDividerHeight(1);
        final String[] options = {"Male", "Female"};
        lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, options) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setTextColor(EditProfileActivity.this.getResources().getColor(R.color.white));
                textView.setGravity(Gravity.CENTER);
                return textView;
            }
        });

        lv.setOnItemClickListener((parent, view, position, id) -> {
            sexTV.setText(options[position]);
            // isMale is recorded here, but the Done handler sends the label text read from sexTV.
            isMale = options[position].equalsIgnoreCase("Male");
            ad.dismiss();
        });
        ad.setView(lv);
        ad.show();
    }


    CompoundButton.OnCheckedChangeListener onLocationDetectionsSwitchChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // Turning the switch on asks for the device location. Turning it off opens the manual
            // set-location screen and forwards the static update listener to it.
            if (isChecked) {
                pd.show();
                FFragmentTabLanding.loadLocation(EditProfileActivity.this, true, true, (code, message) -> {
                    pd.dismiss();
                    // Code 200 means the location was loaded, and the label is refreshed from the
                    // current user. Any other code puts the switch back.
                    if (code == 200) {
                        updateLocationTV();
                    } else {
                        // revert the switch without re-triggering this listener
                        autoLocationDetectionSwitch.setOnCheckedChangeListener(null);
                        button.setChecked(!isChecked);
                        autoLocationDetectionSwitch.setOnCheckedChangeListener(onLocationDetectionsSwitchChangeListener);
                    }
                });
            } else {
                ActivitySetLocation.mProfileListener = mProfileListener;
                DBActivityHelper.startActivity(EditProfileActivity.this, ActivitySetLocation.class);
            }
        }
    };

    public static DBProfileFragment.OnUpdateListener mProfileListener;


    @Override
    protected void onResume() {
        super.onResume();
        autoLocationDetectionSwitch.setOnCheckedChangeListener(null);
        // A null isAutoLocation counts as false. The listener is detached first so that setting
        // the switch here does not start a location lookup or open the set-location screen.
        boolean isAuto = DBUser.getCurUser().isAutoLocation != null ? DBUser.getCurUser().isAutoLocation : false;
        autoLocationDetectionSwitch.setChecked(isAuto);
        updateLocationTV();
    }

    /**
     * Matches the View-argument signature of an XML onClick handler and opens the privacy page in
     * the browser.
     */
    public void openPrivacy(View v){
        Logger.write("open privacy");
        DBActivityHelper.openURL(this, "https://www.socialapp.example/privacy");
    }
}
