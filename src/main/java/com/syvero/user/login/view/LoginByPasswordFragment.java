/*
 * Shows a phone and password form whose login button asks BJLoginUtils for a person token and, on
 * success, hands the returned account fields to the hosting LoginActivity through onSignedIn. Any
 * other click handled here asks that activity to switch login way. Both paths cast getActivity()
 * to LoginActivity, so the fragment must be hosted by one.
 */
package com.syvero.user.login.view;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvero.toon.R;
import com.syvero.toon.common.base.BaseFragment;
import com.syvero.toon.common.ui.view.Header;
import com.syvero.toon.common.utils.ToastUtil;
import com.syvero.user.login.bean.TNPUserLoginWithPTokenOutput;
import com.syvero.user.login.util.BJLoginUtils;

import rx.subscriptions.CompositeSubscription;

/**
 * Sign-in by phone number and password; a forgotten password leads to sign-in by SMS code.
 */
public class LoginByPasswordFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Protected so a subclass can restyle this link from an override of setForgetPasswordColor.
     */
    protected TextView tvForgetPassword;
    protected TextView tvMessageLogin;
    private EditText etPhone;
    private EditText etPassword;
    /**
     * Collects each login request's subscription so that onDestroy can cancel any still running.
     */
    private final CompositeSubscription mSubscription = new CompositeSubscription();

    @Override
    protected Header onCreateHeader(RelativeLayout headerLayout) {
        return new Header.Builder(getActivity(), headerLayout).setTitle(R.string.login_by_password).build();
    }

    @Override
    protected View onCreateContentView() {
        View view = View.inflate(getActivity(), R.layout.fragment_login_by_password, null);
        etPhone = (EditText) view.findViewById(R.id.et_login_phone);
        etPassword = (EditText) view.findViewById(R.id.et_login_password);
        tvForgetPassword = (TextView) view.findViewById(R.id.tv_forget_password);
        tvMessageLogin = (TextView) view.findViewById(R.id.tv_message_login);
        // Runs after all four views are found, so an override already sees them set.
        setForgetPasswordColor();
        view.findViewById(R.id.tv_login).setOnClickListener(this);
        tvForgetPassword.setOnClickListener(this);
        tvMessageLogin.setOnClickListener(this);
        return view;
    }

    protected void setForgetPasswordColor() {
    }

    @Override
    public void onClick(View v) {
        // Only the login button, the forgot-password link and the SMS-login link get this listener
        // here, so any id but tv_login means one of the two links.
        if (v.getId() != R.id.tv_login) {
            ((LoginActivity) getActivity()).switchLoginWay();
            return;
        }
        // The phone is trimmed, but the password is passed as typed, spaces included.
        final String phone = etPhone.getText().toString().trim();
        // Uses the country code constant of the SMS-code fragment, so both login ways send the
        // same code.
        mSubscription.add(BJLoginUtils.getPersonTokenWithPassword(LoginByCodeFragment.TELE_CODE, phone,
                etPassword.getText().toString(), new BJLoginUtils.IOnGetPersonToken() {
                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showTextViewPrompt(e.getMessage());
                    }

                    @Override
                    public void onSuccess(TNPUserLoginWithPTokenOutput result) {
                        ((LoginActivity) getActivity()).onSignedIn(result.userId, result.mobile,
                                LoginByCodeFragment.TELE_CODE, result.personToken, result.loginProtectStatus, result.passwordFlag);
                    }
                }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a request still running, so its callbacks no longer reach this fragment after it
        // is destroyed.
        mSubscription.unsubscribe();
    }
}
