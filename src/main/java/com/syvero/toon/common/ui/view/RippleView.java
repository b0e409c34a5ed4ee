/*
 * Reports each completed click to its listener right after the normal click handling in
 * performClick. An OnClickListener and the completion listener both run, in that order.
 */
package com.syvero.toon.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A pressable area that tells its listener when a press is done.
 */
public class RippleView extends RelativeLayout {

    public interface OnRippleCompleteListener {
        void onComplete(RippleView rippleView);
    }

    private OnRippleCompleteListener mListener;

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable, so presses reach performClick even when no OnClickListener is set.
        setClickable(true);
    }

    public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
        mListener = listener;
    }

    @Override
    public boolean performClick() {
        // The returned value still reflects only the ordinary click listener.
        boolean handled = super.performClick();
        if (mListener != null) {
            mListener.onComplete(this);
        }
        return handled;
    }
}
