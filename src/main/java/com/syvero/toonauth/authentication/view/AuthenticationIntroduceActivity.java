/*
 * Shows the introduction with name and ID-number fields and a start button. A tap checks that both
 * fields are filled, then sends the trimmed values to AutoAuditModel.checkCardForFace on an I/O
 * thread. On the main thread, the returned auto id, validate id and verify token, with the ID
 * number, go to FaceCheckLogic to begin the liveness check. A failure shows its message as a
 * toast. The subscription is kept so onDestroy can drop it.
 */
package com.syvero.toonauth.authentication.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.syvero.toon.common.base.BaseTitleActivity;
import com.syvero.toon.common.ui.view.Header;
import com.syvero.toon.common.utils.ToastUtil;
import com.syvero.toonauth.R;
import com.syvero.toonauth.authentication.bean.CheckCardOutput;
import com.syvero.toonauth.authentication.logic.FaceCheckLogic;
import com.syvero.toonauth.authentication.model.AutoAuditModel;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * What real-name authentication is and the levels it gives, for a user not yet authenticated; the
 * user's name and ID number are checked, then the face check runs with the ids the check gives.
 */
public class AuthenticationIntroduceActivity extends BaseTitleActivity {
    private EditText mCertName;
    private EditText mCertNo;
    private Subscription mSubscription;

    public static void startActivity(Activity activity, int mode) {
        activity.startActivity(new Intent(activity, AuthenticationIntroduceActivity.class));
    }

    @Override
    protected Header onCreateHeader(RelativeLayout headerLayout) {
        return new Header.Builder(this, headerLayout).setBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle(R.string.auth_introduce_title).build();
    }

    @Override
    protected View onCreateContentView() {
        View view = View.inflate(this, R.layout.activity_auth_introduce, null);
        mCertName = (EditText) view.findViewById(R.id.et_cert_name);
        mCertNo = (EditText) view.findViewById(R.id.et_cert_no);
        view.findViewById(R.id.btn_auth_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCard();
            }
        });
        return view;
    }

    /**
     * Fields are checked name first, so when both are empty only the name's hint is shown. A field
     * of only spaces counts as empty because it is trimmed before the test.
     */
    private void checkCard() {
        for (EditText field : new EditText[]{mCertName, mCertNo}) {
            if (field.getText().toString().trim().isEmpty()) {
                // The field's hint is the prompt text, so each field needs a hint in the layout
                // for getHint().toString() to work.
                ToastUtil.showTextViewPrompt(field.getHint().toString());
                return;
            }
        }
        // certNo is final so the success callback passes on the same trimmed number the check was
        // made with.
        final String certNo = mCertNo.getText().toString().trim();
        // The request runs on an I/O thread and both callbacks on the main thread, where the toast
        // and FaceCheckLogic can touch the UI.
        mSubscription = new AutoAuditModel().checkCardForFace(certNo, mCertName.getText().toString().trim(), 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CheckCardOutput>() {
                    @Override
                    public void call(CheckCardOutput output) {
                        // This activity is the context the liveness check runs in; the ids come
                        // straight from the card check's output.
                        new FaceCheckLogic(AuthenticationIntroduceActivity.this, false, output.getAutoId(),
                                output.getValidateId(), certNo, 0, null, output.getVerifyToken()).startLivingCheck();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        ToastUtil.showTextViewPrompt(e.getMessage());
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // mSubscription is null when no check was started. Unsubscribing keeps a late reply from
        // starting the face check or a toast after the screen is gone.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
