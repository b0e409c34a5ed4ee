/*
 * Password login screen that deletes the stored virtual card data on each creation and recolors
 * the forgot-password and message-login labels.
 */
package com.syvero.user.login.view;

import android.os.Bundle;

import com.syvero.bjt.biz.virtualcard.utils.ECardSharedPreferencesUtil;
import com.syvero.db.R;

public class BJLoginByPasswordFragment extends LoginByPasswordFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //退出ecard
        ECardSharedPreferencesUtil.getInstance().removeVirtualCardData();
    }

    @Override
    protected void setForgetPasswordColor() {
        tvForgetPassword.setTextColor(getResources().getColor(R.color.c12));
        // The two colors come from two different generated R classes.
        tvMessageLogin.setTextColor(getResources().getColor(com.syvero.toon.R.color.inner_element_color));
    }
}
