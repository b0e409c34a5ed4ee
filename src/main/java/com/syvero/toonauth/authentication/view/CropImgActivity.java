/*
 * Gets a bitmap from the intent's data URI or, when there is none, from a picker for any image
 * type, then finishes through finishWithCrop. finishWithCrop is shared with BJCameraActivity and
 * reads the aspect and result code from the screen's own intent. It writes the centred crop as a
 * JPEG into the cache directory and returns its path. The extras are set by cropIntent; when they
 * are absent, the aspect defaults to 0, which means no crop, and the result code falls back to
 * RESULT_OK.
 */
package com.syvero.toonauth.authentication.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.syvero.toon.common.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops a picture (the one given, or one chosen from the album) to aspectX:aspectY around its
 * centre and hands back the path of the JPEG (extra "path") with the result code asked for.
 */
public class CropImgActivity extends BaseActivity {
    public static final String EXTRA_PATH = "path";
    private static final String EXTRA_ASPECT_X = "aspectX";
    private static final String EXTRA_ASPECT_Y = "aspectY";
    private static final String EXTRA_RESULT_CODE = "resultCode";
    private static final int REQUEST_PICK = 1;

    public static void launchForResult(Activity activity, int aspectX, int aspectY, int resultCode, int requestCode,
                                       Uri imageUri) {
        activity.startActivityForResult(cropIntent(activity, CropImgActivity.class, aspectX, aspectY, resultCode)
                .setData(imageUri), requestCode);
    }

    /**
     * Package-private so BJCameraActivity can launch itself with the same extras finishWithCrop
     * reads.
     */
    static Intent cropIntent(Activity activity, Class<?> screen, int aspectX, int aspectY, int resultCode) {
        return new Intent(activity, screen).putExtra(EXTRA_ASPECT_X, aspectX).putExtra(EXTRA_ASPECT_Y, aspectY)
                .putExtra(EXTRA_RESULT_CODE, resultCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the picker request or the finish is already under way, so nothing is
        // started again.
        if (savedInstanceState != null) {
            return;
        }
        if (getIntent().getData() != null) {
            finishWithCrop(this, decode(getIntent().getData()));
        } else {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-OK result or missing data becomes null and so a cancel.
        finishWithCrop(this, resultCode == RESULT_OK && data != null ? decode(data.getData()) : null);
    }

    /**
     * Returns null when the stream can't be opened or decoded, or on an I/O or runtime error such
     * as a refused permission, so the caller only handles null.
     */
    private Bitmap decode(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Finishes the screen with the crop of the picture, or cancelled when there is none. */
    static void finishWithCrop(Activity screen, Bitmap picture) {
        Intent intent = screen.getIntent();
        int aspectX = intent.getIntExtra(EXTRA_ASPECT_X, 0);
        int aspectY = intent.getIntExtra(EXTRA_ASPECT_Y, 0);
        // The name carries the current time in milliseconds, so crops made at different moments
        // get different files.
        File file = new File(screen.getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        if (picture == null) {
            screen.setResult(RESULT_CANCELED);
        } else {
            int width = picture.getWidth();
            int height = picture.getHeight();
            // A zero or negative aspect skips the crop, so the whole picture is kept.
            if (aspectX > 0 && aspectY > 0) {
                // Compares the picture's shape with the aspect by cross-multiplying in long, with
                // no division. For a 4000x3000 picture at 1:1, 4000 > 3000, so width becomes 3000
                // and the crop is 3000x3000 starting at x 500, y 0.
                if ((long) width * aspectY > (long) height * aspectX) {
                    width = height * aspectX / aspectY;
                } else {
                    // For a picture as tall or taller than the aspect, the width is kept:
                    // 3000x4000 at 16:9 gives height 3000*9/16 = 1687, rounded down by integer
                    // division.
                    height = width * aspectY / aspectX;
                }
            }
            // Offsets come from the original size, so the crop is centred; with an odd remainder
            // the extra pixel goes to the right or bottom, as 999 splits into 499 and 500.
            Bitmap crop = Bitmap.createBitmap(picture, (picture.getWidth() - width) / 2,
                    (picture.getHeight() - height) / 2, width, height);
            try (OutputStream out = new FileOutputStream(file)) {
                crop.compress(Bitmap.CompressFormat.JPEG, 90, out);
                // The result code is the one the caller put in the extras, RESULT_OK when absent,
                // and it is set only after the JPEG stream was written.
                screen.setResult(intent.getIntExtra(EXTRA_RESULT_CODE, RESULT_OK),
                        new Intent().putExtra(EXTRA_PATH, file.getAbsolutePath()));
            } catch (IOException e) {
                screen.setResult(RESULT_CANCELED);
            }
        }
        // Reached in each branch above, so the screen finishes whether or not there was a picture.
        screen.finish();
    }
}
