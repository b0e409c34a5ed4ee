/*
 * Routes every touch of the view through a GestureDetector that calls back into this same object.
 * Confirmed single taps are turned into fractions of the view's size and passed to the listener.
 */
package com.syvero.toon.common.ui.view.photoview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Hears taps on an ImageView and tells where on the view they fell (0..1 of its width and height).
 */
public class PhotoViewAttacher extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    private final ImageView mView;
    private final GestureDetector mDetector;
    /**
     * Package-visible so that PhotoView can set it. While it is null, taps are ignored.
     */
    OnPhotoTapListener mListener;

    public PhotoViewAttacher(ImageView view) {
        mView = view;
        mDetector = new GestureDetector(view.getContext(), this);
        view.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mDetector.onTouchEvent(event);
    }

    /**
     * Claiming the down event makes onTouch return true, so the view keeps receiving the rest of
     * the gesture and a confirmed tap can follow.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (mListener != null) {
            // Example: a tap at x = 150 on a 300 px wide view reports 0.5. Math.max(1, ...) keeps
            // a zero-size view from causing a division by zero.
            mListener.onPhotoTap(mView, e.getX() / Math.max(1, mView.getWidth()), e.getY() / Math.max(1, mView.getHeight()));
        }
        return true;
    }
}
