/*
 * Screen for sign-in by phone and SMS code. It gets its presenter from SpecialStartActivitiesUtil
 * and passes the trimmed inputs and the fixed telecode to it. It also asks LoginActivity to switch
 * to password sign-in. The presenter's requests are cancelled when the fragment is destroyed.
 */
package com.syvero.user.login.view;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvero.toon.R;
import com.syvero.toon.common.base.BaseFragment;
import com.syvero.toon.common.ui.view.Header;
import com.syvero.toon.common.utils.SpecialStartActivitiesUtil;
import com.syvero.user.login.presenter.LoginByCodePresenter;

/**
 * Sign-in by phone number and SMS code.
 */
public class LoginByCodeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Sent as the telecode with every code request and login.
     */
    static final String TELE_CODE = "86";

    protected TextView tvAgreementProtocol;
    protected TextView tvLoginWay;
    private EditText etPhone;
    private EditText etCode;
    private LoginByCodePresenter mPresenter;

    @Override
    protected Header onCreateHeader(RelativeLayout headerLayout) {
        return new Header.Builder(getActivity(), headerLayout).setTitle(R.string.login_by_code).build();
    }

    @Override
    protected View onCreateContentView() {
        // The object comes back untyped, with this fragment passed in, and is cast to the abstract
        // presenter.
        mPresenter = (LoginByCodePresenter) SpecialStartActivitiesUtil.getInstance().getCurrentVersionObj(LoginByCodePresenter.class, this);
        View view = View.inflate(getActivity(), R.layout.fragment_login_by_code, null);
        etPhone = (EditText) view.findViewById(R.id.et_login_phone);
        etCode = (EditText) view.findViewById(R.id.et_login_code);
        tvLoginWay = (TextView) view.findViewById(R.id.tv_login_way);
        tvAgreementProtocol = (TextView) view.findViewById(R.id.tv_agreement_protocol);
        // An empty hook here that subclasses may fill.
        setLoginWayColor();
        // All four buttons share this fragment's onClick.
        for (int id : new int[]{R.id.tv_get_code, R.id.tv_login, R.id.tv_login_way, R.id.tv_agreement_protocol}) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    protected void setLoginWayColor() {
    }

    @Override
    public void onClick(View v) {
        String phone = etPhone.getText().toString().trim();
        if (v.getId() == R.id.tv_get_code) {
            mPresenter.sendVCode(phone, TELE_CODE);
        } else if (v.getId() == R.id.tv_login) {
            mPresenter.login(phone, etCode.getText().toString().trim(), TELE_CODE);
        } else if (v.getId() == R.id.tv_login_way) {
            ((LoginActivity) getActivity()).switchLoginWay();
        } else {
            // Only the agreement text is left among the registered ids.
            mPresenter.openAgreement();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending requests once the fragment is gone.
        mPresenter.onDestroyPresenter();
    }
}
