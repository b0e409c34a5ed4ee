package com.syvero.content.view.image;

/**
 * A tap on the photo at a position of a photo pager.
 */
public interface PhotoTapListener {
    void onPhotoTap(int position, boolean isBackRefresh);
}
