/*
 * Opens the camera app when created and, when it returns, passes the photo to
 * CropImgActivity.finishWithCrop, which crops it and finishes this screen. launchForResult builds
 * the intent with CropImgActivity.cropIntent, so the aspect and result code reach finishWithCrop
 * through getIntent().
 */
package com.syvero.toonauth.authentication.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.syvero.toon.common.base.BaseActivity;

/**
 * Takes a photo with the camera app and hands back its crop as CropImgActivity does.
 */
public class BJCameraActivity extends BaseActivity {
    private static final int REQUEST_CAPTURE = 1;

    public static void launchForResult(Activity activity, int aspectX, int aspectY, int resultCode, int requestCode) {
        activity.startActivityForResult(CropImgActivity.cropIntent(activity, BJCameraActivity.class, aspectX, aspectY,
                resultCode), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the camera only on a fresh start: after recreation the capture request is already
        // out and its result still arrives.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or missing data gives null, which finishWithCrop turns into
        // RESULT_CANCELED.
        Bitmap photo = resultCode == RESULT_OK && data != null ? (Bitmap) data.getParcelableExtra("data") : null;
        CropImgActivity.finishWithCrop(this, photo);
    }
}
