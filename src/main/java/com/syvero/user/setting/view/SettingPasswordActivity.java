/*
 * Lets the user set a login password or, when started with the change flag, change it by also
 * giving the old one. initDataFromFront reads the flag into mChange, which onCreateHeader and
 * onCreateContentView use, so it has to run before them. submit encrypts the input with LoginUtils
 * and posts it through SettingModel.setPassword off the main thread. On a reply, it records that a
 * login password is set and returns RESULT_OK to the caller.
 */
package com.syvero.user.setting.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.syvero.network.utils.errorcode.ErrorCodeUtil;
import com.syvero.toon.R;
import com.syvero.toon.common.base.BaseTitleActivity;
import com.syvero.toon.common.exception.RxError;
import com.syvero.toon.common.ui.view.Header;
import com.syvero.toon.common.utils.SharedPreferencesUtil;
import com.syvero.toon.common.utils.ToastUtil;
import com.syvero.user.common.tnp.TNPUserSetPasswordInput;
import com.syvero.user.login.util.LoginUtils;
import com.syvero.user.setting.model.SettingModel;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Sets the login password, or changes it when the old one is given.
 */
public class SettingPasswordActivity extends BaseTitleActivity {
    private static final String EXTRA_CHANGE = "change";
    private boolean mChange;
    private EditText mOldPassword;
    private EditText mNewPassword;
    private Subscription mSubscription;

    public static void startForResult(Activity activity, boolean change, int requestCode) {
        activity.startActivityForResult(new Intent(activity, SettingPasswordActivity.class)
                .putExtra(EXTRA_CHANGE, change), requestCode);
    }

    @Override
    protected void initDataFromFront() {
        // A missing extra means false, the set-password mode.
        mChange = getIntent().getBooleanExtra(EXTRA_CHANGE, false);
    }

    @Override
    protected Header onCreateHeader(RelativeLayout headerLayout) {
        return new Header.Builder(this, headerLayout).setBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle(mChange ? R.string.change_password : R.string.set_password).build();
    }

    @Override
    protected View onCreateContentView() {
        View view = View.inflate(this, R.layout.activity_setting_password, null);
        mOldPassword = (EditText) view.findViewById(R.id.et_old_password);
        // Hidden in set mode, where its text is never read.
        mOldPassword.setVisibility(mChange ? View.VISIBLE : View.GONE);
        mNewPassword = (EditText) view.findViewById(R.id.et_new_password);
        view.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        return view;
    }

    private void submit() {
        LoginUtils loginUtils = new LoginUtils();
        String password = loginUtils.encryptPwd(mNewPassword.getText().toString());
        // An empty result from encryptPwd ends the submit with no request and no message.
        if (password.isEmpty()) {
            return;
        }
        TNPUserSetPasswordInput input = new TNPUserSetPasswordInput();
        // The user id comes from stored preferences, not from this screen.
        input.setUserId(SharedPreferencesUtil.getInstance().getUserId());
        input.setPassword(password);
        if (mChange) {
            // The old password is encrypted the same way and is sent only when changing.
            input.setOldPassword(loginUtils.encryptPwd(mOldPassword.getText().toString()));
        }
        // The request runs on the io scheduler and its callbacks on the main thread, where the
        // prompt, setResult and finish run.
        mSubscription = new SettingModel().setPassword(input)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only an RxError carries an error code to look up a message; any other
                        // failure ends without a prompt.
                        if (e instanceof RxError) {
                            ToastUtil.showTextViewPrompt(ErrorCodeUtil.getMessage(((RxError) e).errorCode).userMessage);
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        // Records in preferences that a login password now exists, then returns
                        // RESULT_OK and closes.
                        SharedPreferencesUtil.getInstance().putSetLoginPwd(true);
                        setResult(RESULT_OK);
                        finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        if (mSubscription != null) {
            // Stops a pending request so its callbacks cannot prompt or finish after the activity
            // is gone.
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
