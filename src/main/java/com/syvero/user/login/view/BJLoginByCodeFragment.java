/*
 * Login-by-code screen that deletes the stored virtual card data every time the fragment is
 * created and restyles the agreement text and login-way label.
 */
package com.syvero.user.login.view;

import android.os.Bundle;

import com.syvero.bjt.biz.virtualcard.utils.ECardSharedPreferencesUtil;
import com.syvero.toon.R;

public class BJLoginByCodeFragment extends LoginByCodeFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs on every creation, including recreation with a non-null savedInstanceState.
        super.onCreate(savedInstanceState);
        //退出ecard
        ECardSharedPreferencesUtil.getInstance().removeVirtualCardData();
    }

    @Override
    protected void setLoginWayColor() {
        tvAgreementProtocol.setText(getString(R.string.register_toon_protocol));
        // The color comes from the resource class of a different package than the string above.
        tvLoginWay.setTextColor(getResources().getColor(com.syvero.db.R.color.c12));
    }
}
