/*
 * Creates a frame with a fixed id as the whole content and places one BJSettingFragment in it.
 */
package com.syvero.user.setting.view;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.syvero.toon.R;
import com.syvero.toon.common.base.BaseActivity;

/**
 * The settings screen (toon://userProvider/openSetting): holds BJSettingFragment.
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.setting_content);
        setContentView(content);
        // After recreation the fragment manager restores the fragment itself; adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.setting_content, new BJSettingFragment()).commit();
        }
    }
}
