/*
 * Fragment screen for editing the current user's business profile: text fields, category, profile
 * picture, business logo, location mode, opening hours and a list of store locations. Views are
 * bound once in initViews and filled in setData from DBUser.getCurUser() and the externally
 * assigned mBizLocs, while onResume refreshes the location row on every return. Profile edits are
 * kept locally and sent in one DBProfileAPI.updateUserProfile call on Save. Each new store
 * location is sent right away, after a DBGoogleAPI lookup, through DBBizAPI.addNewStoreLoc.
 * Location views in mLocsLL carry "Loc"+index tags so their order mirrors mBizLocs, and
 * mUpdateListener is told after each successful change.
 */
package com.evdedor.android.ui.fragments.biz;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.evdedor.android.R;
import com.evdedor.android.helpers.defaults.DBColor;
import com.evdedor.android.helpers.defaults.DBFont;
import com.evdedor.android.helpers.defaults.DBResource;
import com.evdedor.android.helpers.extensions.DBLoading;
import com.evdedor.android.helpers.utils.DBActivityHelper;
import com.evdedor.android.helpers.utils.DBAlert;
import com.evdedor.android.helpers.utils.DBKeyboard;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.helpers.utils.DBValidator;
import com.evdedor.android.models.biz.DBBizCat;
import com.evdedor.android.models.biz.DBBizLoc;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.activities.ActivitySetLocation;
import com.evdedor.android.ui.activities.base.DBPhotoPickActivity;
import com.evdedor.android.ui.dialogs.biz.DBBizEditHoursDlg;
import com.evdedor.android.ui.dialogs.biz.DBBizEditLocDlg;
import com.evdedor.android.ui.fragments.DBTabBaseFragment;
import com.evdedor.android.ui.fragments.profile.DBProfileFragment;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBBizAPI;
import com.evdedor.android.webapis.DBGoogleAPI;
import com.evdedor.android.webapis.DBProfileAPI;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DBBizEditPageFragment extends DBTabBaseFragment implements View.OnClickListener {
    /**
     * Snapshot of the current user, replaced in onResume so the location row and checkboxes show
     * the latest values.
     */
    DBUser mUser = DBUser.getCurUser();

    // UI
    EditText mUsernameEt, mBizNameEt, mDescriptionEt, mEmailEt, mWebsiteEt;
    Spinner mCatSpinner;
    ImageView mProfilePicIv, mBizLogoIv;
    AppCompatCheckBox mBizLogoCb, mAutoCb, mManualCb;
    TextView mBizLogoTv, mHoursTv;
    /**
     * mHasProfilePic is true when the user already has an avatar URL or a picture was picked,
     * while mIsProfilePicChanged turns true only after a pick; Save uploads the picture only when
     * both are true.
     */
    boolean mHasProfilePic, mIsProfilePicChanged;

    // Biz Logo
    boolean mHasBizLogo, mIsBizLogoChanged;
    // Hours
    List<String> mNewOCTimes = new ArrayList<>();

    // Store locations
    public List<DBBizLoc> mBizLocs;
    /**
     * Holds one TextView per entry of mBizLocs, in the same order; each view's "LocN" tag is its
     * index in both.
     */
    LinearLayout mLocsLL;

    /**
     * Called after a successful save and after a location is added, edited or deleted; it is also
     * handed to ActivitySetLocation through a static field.
     */
    public DBProfileFragment.OnUpdateListener mUpdateListener;

    // region Loading

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mLayoutResId = R.layout.fragment_biz_edit_page;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setData appends location views to mLocsLL, so running it again when the view is
        // recreated would duplicate them; the guard limits binding and filling to one time.
        if (mHasLoaded) return;
        mHasLoaded = true;

		initViews();
		setData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reload location based on updated user
        mUser = DBUser.getCurUser();
        // Re-reading the user on each resume picks up location changes made while the location
        // screen was open.
        setLocation();

        // Scroll up when keyboard shows
        mThis.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onDestroy() {
        // Restore resize mode
        mThis.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onDestroy();
    }

    private void initViews() {
        mUsernameEt = mView.findViewById(R.id.biz_edit_page_usernameEt);
        mBizNameEt = mView.findViewById(R.id.biz_edit_page_biz_nameEt);
        mDescriptionEt = mView.findViewById(R.id.biz_edit_page_descriptionEt);
        mEmailEt = mView.findViewById(R.id.biz_edit_page_emailEt);
        mCatSpinner = mView.findViewById(R.id.biz_edit_page_categorySp);
        mWebsiteEt = mView.findViewById(R.id.biz_edit_page_websiteEt);
        mProfilePicIv = mView.findViewById(R.id.biz_edit_page_profile_pictureIv);
        mBizLogoIv = mView.findViewById(R.id.biz_edit_page_biz_logoIv);
        mBizLogoCb = mView.findViewById(R.id.biz_edit_page_biz_logoCb);
        mAutoCb = mView.findViewById(R.id.biz_edit_page_autoLocCb);
        mManualCb = mView.findViewById(R.id.biz_edit_page_manualLocCb);
        mBizLogoTv = mView.findViewById(R.id.biz_edit_page_biz_logoTv);
        mHoursTv = mView.findViewById(R.id.biz_edit_page_hoursTv);
        mLocsLL = mView.findViewById(R.id.biz_edit_page_locsLL);

		mBizLogoCb.setTypeface(DBFont.Light); mAutoCb.setTypeface(DBFont.Light); mManualCb.setTypeface(DBFont.Light);

        setListeners();
    }

    private void setListeners() {
        mView.findViewById(R.id.biz_edit_page_backIv).setOnClickListener(this);
        mView.findViewById(R.id.biz_edit_page_add_newLocTv).setOnClickListener(this);
        mView.findViewById(R.id.biz_edit_page_saveBtn).setOnClickListener(this);

        mProfilePicIv.setOnClickListener(this);
        mBizLogoTv.setOnClickListener(this);
        mBizLogoIv.setOnClickListener(this);
        mHoursTv.setOnClickListener(this);
        // A change listener rather than a click listener is used, so the setChecked call in
        // setData can also fire it; setData resets mIsBizLogoChanged right after for that reason.
        mBizLogoCb.setOnCheckedChangeListener(mCheckListener);

        mAutoCb.setOnClickListener(this);
        mManualCb.setOnClickListener(this);

        // The location form fields are found by their tags locField0 to locField4; only locField4
        // gets live phone number formatting.
        EditText phoneET = mView.findViewWithTag("locField4");
        phoneET.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
    }

    private void setData() {
        // User Info
        mUsernameEt.setText(mUser.username);
        mBizNameEt.setText(mUser.bizCompany);
        mDescriptionEt.setText(mUser.biography);
        mEmailEt.setText(mUser.email);
        mWebsiteEt.setText(mUser.bizWebsite);

        // Category
        List<String> cats = DBBizCat.getCatNamesForType("Company");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(mThis, R.layout.spinner_cat_item, cats);
        mCatSpinner.setAdapter(dataAdapter);
        mCatSpinner.setSelection(cats.indexOf(mUser.category));

        // Profile Pic
        if (mUser.avatarUrl.isEmpty())
            Picasso.with(mThis).load(DBResource.userPicBig).into(mProfilePicIv);
        else {
            mHasProfilePic = true;
            Picasso.with(mThis).load(mUser.avatarUrl).placeholder(DBResource.userPicBig).into(mProfilePicIv);
        }

        // Biz Logo
        mHasBizLogo = mUser.flag_bizLogo && !mUser.bizLogoUrl.isEmpty();
        mBizLogoCb.setChecked(mHasBizLogo);
        // setChecked above may already have fired mCheckListener and marked the logo as changed,
        // so the flag is cleared here to make sure that loading alone never counts as an edit.
        mIsBizLogoChanged = false;
        // This "@username" text is the tap target shown in place of the logo image when the box is
        // checked but no logo is present.
        String user = "@" + mUser.username; mBizLogoTv.setText(user);
        if (mHasBizLogo)
            Picasso.with(mThis).load(mUser.bizLogoUrl).into(mBizLogoIv);
        resetLogoVisibility();

        // Loc Infos
        mLocsLL.setVisibility(mBizLocs.isEmpty() ? View.GONE : View.VISIBLE);
        // Views are added with their list index, so the tags Loc0 to LocN-1 match mBizLocs without
        // renumbering. mBizLocs must be assigned before the view is created, since it is read
        // here.
        for(int i=0; i<mBizLocs.size(); i++) {
            DBBizLoc bizLoc = mBizLocs.get(i);
            addStoreLocToView(bizLoc, i);
        }
    }

    private void setLocation() {
        TextView textView = mView.findViewById(R.id.biz_edit_page_locationTv);
        textView.setText(mUser.location);
        // When isAutoLocation is null, neither box is updated, and they keep whatever state the
        // last click gave them.
        if (mUser.isAutoLocation != null) {
            mAutoCb.setChecked(mUser.isAutoLocation);
            mManualCb.setChecked(!mUser.isAutoLocation);
        }
    }

    // region Views

    CompoundButton.OnCheckedChangeListener mCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int resId = buttonView.getId();
            switch (resId) {
                case R.id.biz_edit_page_biz_logoCb:
                    // Unchecking clears mHasBizLogo, and checking again does not restore it, so a
                    // new logo must be picked. The logo counts as changed if one remains or the
                    // server flag was set. For example, with flag_bizLogo true, unchecking gives
                    // mHasBizLogo false and mIsBizLogoChanged true, so Save sends a null logo with
                    // the has-logo flag false.
                    mHasBizLogo = mHasBizLogo && isChecked;
                    mIsBizLogoChanged = mHasBizLogo || mUser.flag_bizLogo;
                    resetLogoVisibility();
                    break;
            }
        }
    };

    private void resetLogoVisibility() {
        // There are three visible states. Checked with a logo shows the image, checked without a
        // logo shows the @username text, and unchecked hides both.
        if (mBizLogoCb.isChecked()) {
            mBizLogoIv.setVisibility(mHasBizLogo ? View.VISIBLE : View.GONE);
            mBizLogoTv.setVisibility(mHasBizLogo ? View.GONE : View.VISIBLE);
        } else {
            mBizLogoIv.setVisibility(View.GONE);
            mBizLogoTv.setVisibility(View.GONE);
        }
    }

    // endregion

    // region Actions

    @Override
    public void onClick(View v) {
        // The keyboard is dismissed before every action, including the back and save buttons.
        hideKeyboard();

        int resId = v.getId();
        switch (resId) {
            case R.id.biz_edit_page_backIv:
                mThis.popFragment(); break;
            case R.id.biz_edit_page_profile_pictureIv:
                onProfilePicIv_Pressed(); break;
            case R.id.biz_edit_page_biz_logoTv:
            case R.id.biz_edit_page_biz_logoIv:
                onBizLogoIv_Pressed(); break;
            case R.id.biz_edit_page_hoursTv:
                onHoursTv_Pressed(); break;
            case R.id.biz_edit_page_saveBtn:
                onSaveBtn_Pressed(); break;

            case R.id.biz_edit_page_add_newLocTv:
                onAddNewLocTv_Pressed(); break;

            case R.id.biz_edit_page_autoLocCb:
            case R.id.biz_edit_page_manualLocCb:
                // Both location boxes open the same screen. Clicking toggles the box locally, but
                // onResume rewrites both boxes from the user once the screen returns. The listener
                // is placed in the static field before the activity starts.
                ActivitySetLocation.mProfileListener = mUpdateListener;
                DBActivityHelper.presentActivity(mThis, ActivitySetLocation.class);
        }
    }

    private void hideKeyboard() {
        View view = mThis.getCurrentFocus();
        // Only a focused EditText is unfocused; focus on any other view is left alone.
        if (view instanceof EditText) {
            DBKeyboard.hideFrom(mThis, view);
            view.clearFocus();
        }
    }

    private void onProfilePicIv_Pressed() {
        mThis.getPhoto(false, new DBPhotoPickActivity.Callback() {
            @Override
            public void onCompleted(Bitmap image, Uri uri) {
                // A null image means nothing was picked, so the flags and the current picture stay
                // as they were.
                if (image == null) return;
                mIsProfilePicChanged = mHasProfilePic = true;
                mProfilePicIv.setImageBitmap(image);
            }
        });
    }

    private void onBizLogoIv_Pressed() {
        mThis.getPhoto(false, new DBPhotoPickActivity.Callback() {
            @Override
            public void onCompleted(Bitmap image, Uri uri) {
                if (image == null) return;
                // Setting mHasBizLogo makes resetLogoVisibility show the new image, but only while
                // the logo box is checked.
                mHasBizLogo = mIsBizLogoChanged = true;
                mBizLogoIv.setImageBitmap(image);
                resetLogoVisibility();
            }
        });
    }

    private void onSaveBtn_Pressed() {
        // All text is trimmed, so added spaces alone do not count as a change. Hours and store
        // locations are not part of the unchanged check below; they are saved through their own
        // calls.
        String username = mUsernameEt.getText().toString().trim();
        String bizName = mBizNameEt.getText().toString().trim();
        String description = mDescriptionEt.getText().toString().trim();
        String email = mEmailEt.getText().toString().trim();
        String category = (String)mCatSpinner.getSelectedItem();
        String website = mWebsiteEt.getText().toString().trim();

        // Validate
        if (!DBValidator.isUsername(username)) {
            // Username is validated before email, and the first failure shows a toast and stops
            // the save.
            String msg = getResources().getString(R.string.invalid_username);
            DBAlert.showToast(mThis, msg);
            return;
        }
        if (!DBValidator.isEmail(email)) {
            String msg = getResources().getString(R.string.invalid_email);
            DBAlert.showToast(mThis, msg);
            return;
        }

        // Check changes
        if (username.equals(mUser.username) && bizName.equals(mUser.bizCompany) &&
            description.equals(mUser.biography) && email.equals(mUser.email) &&
            category.equals(mUser.category) && website.equals(mUser.bizWebsite) &&
            !mIsProfilePicChanged && !mIsBizLogoChanged)
            return;

        // Values
        Bitmap profilePic = (mHasProfilePic && mIsProfilePicChanged) ?
            ((BitmapDrawable)mProfilePicIv.getDrawable()).getBitmap() : null;
        // Both images are read back from their ImageViews, which hold BitmapDrawables after
        // setImageBitmap. An image that was not changed is sent as null.
        Bitmap bizLogo = (mHasBizLogo && mIsBizLogoChanged) ?
            ((BitmapDrawable)mBizLogoIv.getDrawable()).getBitmap() : null;

        // Update
        DBLoading.show(mThis);
        // mHasBizLogo is passed alongside the bitmap, so a removed logo (null, false) and an
        // unchanged one (null, true) reach the API with different arguments.
        DBProfileAPI.updateUserProfile(mUser.id, username, bizName, profilePic, bizLogo, mHasBizLogo, description,
                email, category, website, new APICallback() {
                    @Override
                    public void onCompleted(String error) {
                        DBLoading.hide();
                        // An empty error string means success. The listener is notified and the
                        // fragment popped only after the user taps OK.
                        if (error.isEmpty())
                            DBAlert.show(mThis, "Successfully saved", "OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    mUpdateListener.onProfileUpdated();
                                    mThis.popFragment();
                                }
                            });
                        else DBAlert.show(mThis, error);
                    }
                });
    }

    private void onHoursTv_Pressed() {
        // The dialog opens with the current hours. Its result replaces mNewOCTimes, which is used
        // only by the next add-location call and cleared once that call succeeds.
        DBBizEditHoursDlg.show(mThis, mNewOCTimes, new DBBizEditHoursDlg.OnHoursSetListener() {
            @Override
            public void onHoursSet(List<String> OCTimes) {
                mHoursTv.setText(DBUtils.getStoreHours(OCTimes));
                mHoursTv.setTextColor(DBColor.DKGray);
                mNewOCTimes = OCTimes;
            }
        });
    }

    // region Location

    private void onAddNewLocTv_Pressed() {
        // Validation
        final String[] values = new String[10];
        // Fields locField0 to locField4 fill values[0] to values[4]. The first empty field gets
        // the keyboard and the add stops there, without checking the rest.
        for (int i=0; i<5; i++) {
            EditText et = mView.findViewWithTag("locField" + i);
            String value = et.getText().toString().trim();
            if (value.isEmpty()) {
                DBKeyboard.showFrom(mThis, et);
                return;
            } else values[i] = value;
        }
        if (mNewOCTimes.isEmpty()) {
            DBAlert.showToast(mThis, "Hours is required.");
            return;
        }

        // Add loc
        DBLoading.show(mThis);
        // Only values[1] to values[3] go to the lookup, and the lookup's four results fill
        // values[5] to values[8].
        DBGoogleAPI.getStateAndGeoLocFromAddr(values[1], values[2], values[3], new APICallback<String>() {
            @Override
            public void onCompleted(List<String> result, String error) {
                // The loading indicator is hidden on the error path here and in the inner
                // callback, so it is cleared whichever way the request ends.
                if (error != null) {
                    DBLoading.hide();
                    DBAlert.show(mThis, error);
                } else {
                    values[5] = result.get(0); values[6] = result.get(1);
                    values[7] = result.get(2); values[8] = result.get(3);
                    // values[9] is "true" only when mBizLocs is empty before this add, meaning the
                    // first store location.
                    values[9] = mBizLocs.isEmpty() ? "true" : "false";
                    DBBizAPI.addNewStoreLoc(values, mNewOCTimes, new APICallback<DBBizLoc>() {
                        @Override
                        public void onCompleted(DBBizLoc bizLoc, String error) {
                            DBLoading.hide();
                            if (handleError(error)) {
                                // Add to local
                                addStoreLocToView(bizLoc, -1);
                                mLocsLL.setVisibility(View.VISIBLE);
                                clearLocFields();
                                mUpdateListener.onProfileUpdated();
                            }
                        }
                    });
                }
            }
        });
    }

    private void clearLocFields() {
        for (int i=0; i<5; i++) {
            EditText et = mView.findViewWithTag("locField" + i);
            et.setText("");
        }
        // The hours label goes back to its gray placeholder, and an empty list means hours must be
        // set again before the next add.
        mHoursTv.setText(R.string.hours);
        mHoursTv.setTextColor(DBColor.Gray);
        mNewOCTimes = new ArrayList<>();
    }

    private void addStoreLocToView(final DBBizLoc bizLoc, final int idx) {
        // A negative idx marks a new location, which is added to the front of mBizLocs here. A
        // non-negative idx means the entry is already in the list at that index.
        if (idx < 0) mBizLocs.add(0, bizLoc);

        TextView textView = new TextView(mThis);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = DBUtils.getPxFromDp(mThis, 10);
        textView.setPadding(padding, padding, padding, 0);

        textView.setTypeface(DBFont.Light);
        textView.setText(bizLoc.toString(false));
        textView.setTextSize(15);
        textView.setTextColor(DBColor.DKGray);
        textView.setTag("Loc" + idx); // to update idx
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLocTv_Pressed(view);
            }
        });

        // Math.max maps -1 to position 0. For example, with Loc0 and Loc1 shown, the new view
        // enters on top tagged Loc-1, and resetLocTags turns the three into Loc0, Loc1 and Loc2.
        mLocsLL.addView(textView, Math.max(0, idx));
        if (idx < 0) resetLocTags();
    }

    private void resetLocTags() {
        // Tags are rebuilt from child positions, which works only while the children of mLocsLL
        // stay in the same order as mBizLocs.
        for (int i=0; i<mLocsLL.getChildCount(); i++)
            mLocsLL.getChildAt(i).setTag("Loc" + i);
    }

    void onLocTv_Pressed(final View view) {
        String tag = (String) view.getTag();
        // substring(3) skips the "Loc" prefix, so the tag "Loc12" gives the index 12.
        final int idx = Integer.valueOf(tag.substring(3));
        DBBizEditLocDlg.show(mThis, mBizLocs.get(idx), new DBBizEditLocDlg.OnLocChangedListener() {
            @Override
            public void onLocChanged(DBBizLoc bizLoc, boolean isDeleted) {
                if (isDeleted) { // deleted
                    // The entry is removed from both the list and the layout, and then the tags
                    // are renumbered. For example, after Loc1 of three is deleted, the old Loc2
                    // becomes Loc1 and still points at its own list entry.
                    mBizLocs.remove(idx);
                    mLocsLL.removeView(view);
                    mLocsLL.setVisibility(mBizLocs.isEmpty() ? View.GONE : View.VISIBLE);
                    resetLocTags();
                } else { // edited
                    mBizLocs.set(idx, bizLoc);
                    ((TextView)view).setText(bizLoc.toString(false));
                }
                mUpdateListener.onProfileUpdated();
            }
        });
    }

    // endregion

    // endregion
}
