/*
 * Activity base that lets a subclass ask the user for a photo through an action sheet offering
 * camera, gallery and optionally removal, and hands the result back through a Callback. getPhoto
 * stores the callback and the remove option, and the sheet's listener methods map the tapped index
 * to an action. onActivityResult then turns the returned file path into a Bitmap and a file Uri.
 * Camera captures go to a temp file whose path is kept in mTempPhotoPath between launching the
 * camera and receiving the result. Cancelling reports (null, null), and choosing removal reports a
 * 1x1 bitmap with a null Uri.
 */
package com.evdedor.android.ui.activities.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.baoyz.actionsheet.ActionSheet;
import com.evdedor.android.helpers.utils.DBBitmapHelper;
import com.evdedor.android.helpers.utils.DBFileManager;
import com.evdedor.android.helpers.utils.DBUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DBPhotoPickActivity extends DBBaseActivity implements ActionSheet.ActionSheetListener {

	/**
	 * Receives the chosen image. Bitmap and uri are both null on cancel, and uri is null with a
	 * 1x1 bitmap when the user chose to remove the photo.
	 */
	public interface Callback {
		public void onCompleted(Bitmap bitmap, Uri uri);
	}

	/**
	 * Set as the sheet's tag and checked in both listener methods, so only this sheet's events are
	 * handled.
	 */
	private final String PHOTO_PICK_TAG = "GetPhoto";

	private final int REQUEST_IMAGE_CAPTURE = 100;
	private final int REQUEST_IMAGE_PICK = 101;

	private Callback mCallback;
	/**
	 * Set by openCamera before the capture starts and read back in onActivityResult, because the
	 * result handling here takes the path from this field rather than from the intent.
	 */
	private String mTempPhotoPath;
    /**
     * Shifts the sheet indices by one in onOtherButtonClick, because "Remove Photo" is inserted
     * first.
     */
    private boolean mNeedRemove = false;

	/**
	 * Button order must match the index arithmetic in onOtherButtonClick. With needRemove true the
	 * titles are Remove (0), Camera (1) and Photo Library (2); otherwise they are Camera (0) and
	 * Photo Library (1).
	 */
	public void getPhoto(boolean needRemove, Callback callback) {
		mCallback = callback;
		mNeedRemove = needRemove;
		ActionSheet.Builder builder = ActionSheet
				.createBuilder(this,
						getSupportFragmentManager())
				.setCancelButtonTitle("Cancel")
				.setCancelableOnTouchOutside(true).setTag(PHOTO_PICK_TAG)
				.setListener(this);
		List<String> menu = new ArrayList<String>();
        if(needRemove) {
            menu.add("Remove Photo");
        }
		menu.add("Camera");
		menu.add("Photo Library");
		builder.setOtherButtonTitles(menu.toArray(new String[menu.size()]));
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Non-OK results, such as backing out of the camera or gallery, produce no callback at
		// all.
		if (resultCode == Activity.RESULT_OK) {
			String localImagePath = null;
			if (requestCode == REQUEST_IMAGE_CAPTURE) {
				localImagePath = mTempPhotoPath;
			} else if (requestCode == REQUEST_IMAGE_PICK) {
				Uri selectedImage;
                // Uses getData when the result carries extras and otherwise parses the data
                // string; either way the picked Uri is passed to DBUtils to resolve a file path.
                if(data.getExtras() != null) {
                    selectedImage = data.getData();
                } else {
                    selectedImage = Uri.parse(data.getDataString());
                }
				localImagePath = DBUtils.getRealImagePathFromURI(this,
						selectedImage);
			}
			// A path that could not be resolved ends here without calling back.
			if (localImagePath != null) {
				Bitmap localImageBM = DBBitmapHelper
						.getBitmapFromPath(localImagePath);
				callCallBack(localImageBM, Uri.fromFile(new File(localImagePath)));
			}
		}
	}

	// From Photo Library //
	private void openPhotoGallery() {
		Intent getIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		String manufacturer = Build.MANUFACTURER;

		// On devices whose manufacturer name contains "samsung", the pick intent also gets an
		// image MIME type, a content-type extra, the default category and the clear-top flag.
		if (manufacturer.toLowerCase().contains("samsung")) {
			getIntent.setType("image/*");
			getIntent.putExtra("CONTENT_TYPE", "image/*");
			getIntent.addCategory(Intent.CATEGORY_DEFAULT);
			getIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		try {
			startActivityForResult(getIntent, REQUEST_IMAGE_PICK);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// From Camera //
	private void openCamera() {
		// Ensure that there's a camera activity to handle the intent
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// Skips the camera entirely when no app can handle the capture intent.
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			try {
				// Create the File where the photo should go
				File photoFile = DBFileManager.createImageFile(this);
				mTempPhotoPath = photoFile.getAbsolutePath();
				// The file is shared as a FileProvider content Uri under the
				// "com.evdedor.android.provider" authority, which must match a provider declared
				// for the app.
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						FileProvider.getUriForFile(this, "com.evdedor.android.provider", photoFile));
				startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void callCallBack(Bitmap bm, Uri uri) {
		if (mCallback != null) {
			mCallback.onCompleted(bm, uri);
		}
	}

	//Action Sheet Callback Methods
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
		if (isCancel) {
			if (actionSheet.getTag() == null)
				return;
			if (actionSheet.getTag().equals(PHOTO_PICK_TAG)) {
				callCallBack(null, null);
			}
		}
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		if (actionSheet.getTag() == null)
			return;

        int overlap = 0;
		if (actionSheet.getTag().equals(PHOTO_PICK_TAG)) {
            if(mNeedRemove) {
                overlap++;
            }
			// Example with mNeedRemove true: overlap is 1, so index 1 opens the camera, index 2
			// opens the gallery, and index 0 falls through to the removal branch.
			if (index == (0 + overlap)) {
				openCamera();
			} else if (index == (1 + overlap)) {
				openPhotoGallery();
			} else {
				callCallBack(Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8), null);
			}
		}
	}
}
