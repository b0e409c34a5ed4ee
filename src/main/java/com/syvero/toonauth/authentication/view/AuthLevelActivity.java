/*
 * Shows the cached level at once, then asks the presenter for the e-card icons of the cached toon
 * number. The bank form is visible only at L2 and works in two calls. sendSmsCode checks the card,
 * stores the validateId and sends the code. submitBankCert submits that id with the code, reloads
 * status and record, shows the new level and posts RefreshAuthStatueEvent. Both bank requests join
 * one CompositeSubscription that onDestroy unsubscribes, and their errors show as toasts of the
 * message.
 */
package com.syvero.toonauth.authentication.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvero.toon.common.base.BaseTitleActivity;
import com.syvero.toon.common.base.RxBus;
import com.syvero.toon.common.ui.view.Header;
import com.syvero.toonauth.R;
import com.syvero.toonauth.authentication.bean.AuthenticationCardBean;
import com.syvero.toonauth.authentication.bean.CheckBankInfoInput;
import com.syvero.toonauth.authentication.bean.CheckBankInfoOutput;
import com.syvero.toonauth.authentication.bean.SendSmsCodeToBankMobileInput;
import com.syvero.toonauth.authentication.bean.SubmitBankCertInfoInput;
import com.syvero.toonauth.authentication.bean.SubmitBankCertInfoOutput;
import com.syvero.toonauth.authentication.bean.TNPUserNewAuditInfo;
import com.syvero.toonauth.authentication.contract.AuthLevelContract;
import com.syvero.toonauth.authentication.model.AuthenticationModel;
import com.syvero.toonauth.authentication.presenter.AuthLevelPresenter;
import com.syvero.toonauth.authentication.presenter.AuthenticationProvider;
import com.syvero.toonauth.authentication.rxevent.RefreshAuthStatueEvent;
import com.syvero.toonauth.authentication.utils.RealNameAuthUtil;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The level of an authenticated user and the icons of the e-cards the server holds for them; an L2
 * user reaches L3 here by bank card: its details checked, an SMS code sent to its phone, the code
 * submitted.
 */
public class AuthLevelActivity extends BaseTitleActivity implements AuthLevelContract.View {
    /** The e-card app, whose cipher of the toon number the card service reads. */
    private static final String ECARD_APP_ID = "477";
    /**
     * Created in initDataForActivity, though setPresenter may replace it; onDestroy ends whichever
     * one is held.
     */
    private AuthLevelContract.Presenter mPresenter;
    private TextView mLevelTv;
    private LinearLayout mCardIcons;
    private View mBankForm;
    private EditText mCertName;
    private EditText mCertNo;
    private EditText mBankCardNo;
    private EditText mBankMobile;
    private EditText mSmsCode;
    /** The id of the passed bank check, named by the SMS code and the submission. */
    private String mValidateId;
    /**
     * One model serves the bank check, the SMS request and the submission.
     */
    private final AuthenticationModel mModel = new AuthenticationModel();
    /**
     * Holds the two bank requests so onDestroy can stop them; the e-card request belongs to the
     * presenter.
     */
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    public static void startActivity(Activity activity, int mode) {
        activity.startActivity(new Intent(activity, AuthLevelActivity.class));
    }

    @Override
    protected Header onCreateHeader(RelativeLayout headerLayout) {
        return new Header.Builder(this, headerLayout).setBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle(R.string.auth_level_title).build();
    }

    @Override
    protected View onCreateContentView() {
        // All views are looked up once here; showLevel and refreshCardIcon use these fields, so
        // neither may run before this method.
        View view = View.inflate(this, R.layout.activity_auth_level, null);
        mLevelTv = (TextView) view.findViewById(R.id.tv_auth_level);
        mCardIcons = (LinearLayout) view.findViewById(R.id.ll_card_icons);
        mBankForm = view.findViewById(R.id.ll_bank_form);
        mCertName = (EditText) view.findViewById(R.id.et_cert_name);
        mCertNo = (EditText) view.findViewById(R.id.et_cert_no);
        mBankCardNo = (EditText) view.findViewById(R.id.et_bank_card_no);
        mBankMobile = (EditText) view.findViewById(R.id.et_bank_mobile);
        mSmsCode = (EditText) view.findViewById(R.id.et_bank_sms_code);
        view.findViewById(R.id.btn_bank_send_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSmsCode();
            }
        });
        view.findViewById(R.id.btn_bank_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitBankCert();
            }
        });
        return view;
    }

    private void showLevel(TNPUserNewAuditInfo info) {
        // No cached record counts as L1. Example: certLevel "L2" shows L2 and opens the bank form,
        // while "L3" or L1 hides it.
        String level = info == null ? "L1" : info.getCertLevel();
        mLevelTv.setText(getString(R.string.auth_level_current, level));
        mBankForm.setVisibility("L2".equals(level) ? View.VISIBLE : View.GONE);
    }

    private void sendSmsCode() {
        // The inputs are trimmed but not checked; empty fields go to the bank check as empty
        // strings.
        CheckBankInfoInput input = new CheckBankInfoInput();
        input.setCertName(mCertName.getText().toString().trim());
        input.setCertNo(mCertNo.getText().toString().trim());
        input.setBankCardNo(mBankCardNo.getText().toString().trim());
        input.setBankMobile(mBankMobile.getText().toString().trim());
        // The SMS is requested only after the bank check passes, because it needs that check's
        // validateId; a failed check skips it and goes to mShowError.
        mSubscriptions.add(mModel.checkBankInfo(input)
                .flatMap(new Func1<CheckBankInfoOutput, Observable<SubmitBankCertInfoOutput>>() {
                    @Override
                    public Observable<SubmitBankCertInfoOutput> call(CheckBankInfoOutput output) {
                        // Stored before the SMS call so that submitBankCert names the same check;
                        // each new send replaces it.
                        mValidateId = output.getValidateId();
                        SendSmsCodeToBankMobileInput sms = new SendSmsCodeToBankMobileInput();
                        sms.setValidateId(mValidateId);
                        return mModel.sendSmsCodeToBankMobile(sms);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SubmitBankCertInfoOutput>() {
                    @Override
                    public void call(SubmitBankCertInfoOutput output) {
                        // The emitted value is not read; its arrival alone means the code was
                        // sent.
                        showToast(getString(R.string.login_code_sent));
                    }
                }, mShowError));
    }

    /** On success the level is queried again, then the others are told it changed. */
    private void submitBankCert() {
        SubmitBankCertInfoInput input = new SubmitBankCertInfoInput();
        // mValidateId stays null until a bank check passes, so a submit before that sends no check
        // id.
        input.setValidateId(mValidateId);
        input.setSmsCode(mSmsCode.getText().toString().trim());
        mSubscriptions.add(mModel.submitBankCertInfo(input)
                .flatMap(new Func1<SubmitBankCertInfoOutput, Observable<TNPUserNewAuditInfo>>() {
                    @Override
                    public Observable<TNPUserNewAuditInfo> call(SubmitBankCertInfoOutput output) {
                        // queryUserAuditAgain reloads the status and then the record; only the
                        // record comes through to the next step.
                        return new AuthenticationProvider().queryUserAuditAgain();
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TNPUserNewAuditInfo>() {
                    @Override
                    public void call(TNPUserNewAuditInfo info) {
                        // The level is redrawn from the fresh record, and only then are the other
                        // screens told through the RxBus; a failure anywhere in the chain does
                        // neither.
                        showLevel(info);
                        RxBus.getInstance().send(new RefreshAuthStatueEvent());
                    }
                }, mShowError));
    }

    /**
     * Shared by both bank requests; it shows the error's message as it stands.
     */
    private final Action1<Throwable> mShowError = new Action1<Throwable>() {
        @Override
        public void call(Throwable e) {
            showToast(e.getMessage());
        }
    };

    @Override
    protected void initDataForActivity() {
        // The cached record gives the first level shown; it changes on this screen only after a
        // bank submission succeeds.
        TNPUserNewAuditInfo info = RealNameAuthUtil.getInstance().readRealNameInfo();
        showLevel(info);
        mPresenter = new AuthLevelPresenter(this);
        // Without a cached record or toon number no e-card query is made, and the icon row stays
        // empty.
        if (info != null && info.getToonNo() != null) {
            // The icons come back through refreshCardIcon.
            mPresenter.queryEcardStatus(ECARD_APP_ID, info.getToonNo());
        }
    }

    @Override
    public void refreshCardIcon(List<AuthenticationCardBean.EcardIconsInfoListBean> ecardIconsInfoList) {
        // Old icons are removed first, so each result replaces the row rather than adding to it.
        mCardIcons.removeAllViews();
        // 48 dp in pixels, truncated by the cast: a density of 2.0 gives 96 px, and 1.33 gives
        // 63.84, which becomes 63.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        for (AuthenticationCardBean.EcardIconsInfoListBean card : ecardIconsInfoList) {
            ImageView icon = new ImageView(this);
            icon.setContentDescription(card.getCardName());
            // A card without an icon still gets an empty ImageView, which keeps the card name as
            // its content description.
            if (card.getCardIcon() != null) {
                byte[] image = Base64.decode(card.getCardIcon(), Base64.DEFAULT);
                // decodeByteArray returns null for bytes that are not an image, which leaves the
                // view blank.
                icon.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
            }
            mCardIcons.addView(icon, new LinearLayout.LayoutParams(size, size));
        }
    }

    @Override
    public void showErrorMsg(String errorMsg) {
        showToast(errorMsg);
    }

    @Override
    public void setPresenter(AuthLevelContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showNoDataView(int imgId, String des, int offsetX, int offsetY) {
    }

    @Override
    public void dismissNoDataView() {
    }

    @Override
    protected void onDestroy() {
        // The bank requests are stopped first, so their callbacks cannot touch views while the
        // screen is torn down.
        mSubscriptions.unsubscribe();
        // Covers a destroy that comes before initDataForActivity has created the presenter.
        if (mPresenter != null) {
            mPresenter.onDestroyPresenter();
        }
        super.onDestroy();
    }
}
