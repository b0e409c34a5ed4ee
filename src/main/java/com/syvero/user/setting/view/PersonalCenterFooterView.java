/*
 * A frame that inflates the footer layout into itself and lets the caller attach one click
 * listener to its sign-out row, replacing any earlier one.
 */
package com.syvero.user.setting.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.syvero.toon.R;

/**
 * The settings list's footer: the sign-out row (R.id.rl_again_enter).
 */
public class PersonalCenterFooterView extends FrameLayout {

    public PersonalCenterFooterView(Context context) {
        super(context);
        inflate(context, R.layout.view_personal_center_footer, this);
    }

    public void setViewOnClickListener(View.OnClickListener listener) {
        findViewById(R.id.rl_again_enter).setOnClickListener(listener);
    }
}
