package com.syvero.toon.core.utils.toonimageloader;

import android.graphics.Bitmap;

/**
 * How ToonImageLoader shows a picture: the drawables while loading, for no address and on
 * failure, whether to keep it in memory and the pixel format to decode to.
 */
public class ToonDisplayImageConfig {

    final int onLoading;
    final int forEmptyUri;
    final int onFail;
    final boolean cacheInMemory;
    final Bitmap.Config bitmapConfig;

    private ToonDisplayImageConfig(Builder builder) {
        onLoading = builder.onLoading;
        forEmptyUri = builder.forEmptyUri;
        onFail = builder.onFail;
        cacheInMemory = builder.cacheInMemory;
        bitmapConfig = builder.bitmapConfig;
    }

    public static class Builder {
        private int onLoading;
        private int forEmptyUri;
        private int onFail;
        private boolean cacheInMemory;
        private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

        public Builder showImageOnLoading(int resId) {
            onLoading = resId;
            return this;
        }

        public Builder showImageForEmptyUri(int resId) {
            forEmptyUri = resId;
            return this;
        }

        public Builder showImageOnFail(int resId) {
            onFail = resId;
            return this;
        }

        public Builder cacheInMemory(boolean cache) {
            cacheInMemory = cache;
            return this;
        }

        public Builder bitmapConfig(Bitmap.Config config) {
            bitmapConfig = config;
            return this;
        }

        /** This loader keeps no disk cache, takes no scale type and reads no EXIF: accepted and left. */
        public Builder cacheOnDisk(boolean cache) {
            return this;
        }

        public Builder imageScaleType(ToonImageScaleType type) {
            return this;
        }

        public Builder considerExifParams(boolean consider) {
            return this;
        }

        public ToonDisplayImageConfig build() {
            return new ToonDisplayImageConfig(this);
        }
    }
}
