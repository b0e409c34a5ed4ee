/*
 * Scales each ViewPager page's child with id imageview by its distance from the centered slot. The
 * scale falls linearly from MAX_SCALE on the centered page to MIN_SCALE at one page away or more.
 * Pages without that child are left unchanged.
 */
package com.syvero.bjt.biz.virtualcard.view.adapter;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.toon.im.R;

public class ScalePageTransformer implements ViewPager.PageTransformer {

    public static final float MAX_SCALE = 1.0F;
    public static final float MIN_SCALE = 0.7979f;

    @Override
    public void transformPage(View view, float position) {
        float pos = position;

        if (pos < -1F) {
            pos = -1f;
        } else if (pos > 1F) {
            pos = 1f;
        }

        // tempScale is 1 minus |pos|; for example, position 0.5 gives 0.5, so the scale is 0.7979
        // + 0.5 × 0.2021 ≈ 0.899.
        float tempScale = pos < 0 ? 1f + pos : 1f - pos;

        float slope = (MAX_SCALE - MIN_SCALE) / 1;
        float scaleValue = MIN_SCALE + tempScale * slope;
        View imageView = view.findViewById(R.id.imageview);

        if(imageView != null){
            ViewCompat.setScaleX(imageView, scaleValue);
            ViewCompat.setScaleY(imageView, scaleValue);
        }
    }
}
