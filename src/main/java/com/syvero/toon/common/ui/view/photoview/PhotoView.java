/*
 * Hands its touches to a PhotoViewAttacher, which installs itself as the view's touch listener.
 * Setting a tap listener only stores it on that attacher.
 */
package com.syvero.toon.common.ui.view.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that tells taps on its photo.
 */
public class PhotoView extends ImageView {
    /**
     * Created during field initialisation, so the touch listener is already installed when the
     * constructor body finishes.
     */
    private final PhotoViewAttacher mAttacher = new PhotoViewAttacher(this);

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        mAttacher.mListener = listener;
    }
}
