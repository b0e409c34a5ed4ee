package com.syvero.toon.common.utils;

import android.graphics.Bitmap;

import com.syvero.toongine.utils.FileHelper;

/**
 * Pictures of the e-cards.
 */
public class BmpUtils {

    public static Bitmap base64ToBitmap(String base64) {
        return FileHelper.base64ToBitmap(base64);
    }

    /** The top of the picture, at most the given height in pixels, all its width. */
    public static Bitmap clipBitmap(Bitmap bitmap, int height) {
        if (bitmap == null || height <= 0 || height >= bitmap.getHeight()) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), height);
    }
}
