/*
 * Adds nothing to ImageView: both constructors pass straight through, so it draws exactly like a
 * plain ImageView.
 */
package com.syvero.toon.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view of avatars.
 */
public class ShapeImageView extends ImageView {

    public ShapeImageView(Context context) {
        super(context);
    }

    public ShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
