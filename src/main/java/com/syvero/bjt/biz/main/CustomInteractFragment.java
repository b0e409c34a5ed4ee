/*
 * Changes the base interaction fragment's top area before its content view is built, and selects
 * status bar mode 4.
 */
package com.syvero.bjt.biz.main;

import android.os.Build;
import android.view.View;

import com.syvero.interact.view.InteractFragment;

public class CustomInteractFragment extends InteractFragment {
 @Override
    protected View onCreateContentView() {
        setTopPlaceholderVisibility(View.VISIBLE);
        // On KitKat and later the top overlay and the divider line are hidden; the placeholder is
        // shown on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTopOverlayVisibility(View.GONE);
            mDivideLine.setVisibility(View.GONE);
        }
        return super.onCreateContentView();
    }

    @Override
    protected int statusBarColorMode() {
        return 4;
    }
}
