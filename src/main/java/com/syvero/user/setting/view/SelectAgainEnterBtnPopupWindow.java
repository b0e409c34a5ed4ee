package com.syvero.user.setting.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.syvero.toon.R;
import com.syvero.toon.common.ui.view.RippleView;

/**
 * The sign-out popup: cancel (R.id.rv_option_1) and sign out (R.id.rv_option_2), both reported to
 * the listener. Holds its PopupWindow (whose hidden showAtLocation(IBinder, ...) would make the
 * caller's generic findViewById argument ambiguous).
 */
public class SelectAgainEnterBtnPopupWindow {
    private final PopupWindow mPopup;
    private final View mAgainEnter;

    public SelectAgainEnterBtnPopupWindow(Activity activity, RippleView.OnRippleCompleteListener listener) {
        View content = View.inflate(activity, R.layout.popup_select_again_enter, null);
        mPopup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ((RippleView) content.findViewById(R.id.rv_option_1)).setOnRippleCompleteListener(listener);
        mAgainEnter = content.findViewById(R.id.rv_option_2);
        ((RippleView) mAgainEnter).setOnRippleCompleteListener(listener);
    }

    /** The sign-out button. */
    public View getAgainEnter() {
        return mAgainEnter;
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        mPopup.showAtLocation(parent, gravity, x, y);
    }

    public void dismiss() {
        mPopup.dismiss();
    }
}
