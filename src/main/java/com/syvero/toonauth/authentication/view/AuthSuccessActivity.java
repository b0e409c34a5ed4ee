/*
 * Shows the result screen after identity authentication or a rebind succeeds. startActivity packs
 * the status flags, name and number into intent extras. initDataFromFront reads them back,
 * broadcasts refresh events over RxBus and asks the presenter for the card image, which comes back
 * through renderECardImageForBase64 and showSuccessNoteText. The header title and the status text
 * both take their wording from mIsChange, so they only show the rebind wording if it is set before
 * they are built. The back key and the button both leave through onBack, which opens the main page
 * instead of just finishing.
 */
package com.syvero.toonauth.authentication.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvero.toon.common.base.BaseTitleActivity;
import com.syvero.toon.common.base.RxBus;
import com.syvero.toon.common.ui.view.Header;
import com.syvero.toonauth.R;
import com.syvero.toonauth.authentication.bean.TNPUserNewAuditInfo;
import com.syvero.toonauth.authentication.contract.AuthSuccessContract;
import com.syvero.toonauth.authentication.presenter.AuthSuccessPresenter;
import com.syvero.toonauth.authentication.presenter.AuthenticationProvider;
import com.syvero.toonauth.authentication.provider.MainProvider;
import com.syvero.toonauth.authentication.rxevent.RefreshAuthStatueEvent;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AuthSuccessActivity extends BaseTitleActivity implements AuthSuccessContract.View{
    private static final String AUTH_IS_RECEIVED = "auth_is_received";
    private static final String AUTH_IS_SET_PWD = "auth_is_set_pwd";
    private static final String AUTH_NAME = "auth_name";
    private static final String AUTH_TOON_NUMBER = "auth_toon_number";
    private static final String AUTH_IS_CHANGE="auth_is_change";
    /**
     * Defaults to "0", so the received-card line is shown until extras say otherwise; if the
     * extras lack this key, getString gives null and the line is hidden.
     */
    private String mIsReceived = "0";
    private String mName;
    private TextView mSubmitTv;
    private TextView mTipTv;
    private TextView mTitleTv;
    private String mToonNumber;
    private ImageView mCardShowImageView;
    private AuthSuccessContract.Presenter presenter;
    private TextView mTitleView;
    /**
     * 1 marks a rebind and switches both titles to the rebind wording; any other value, including
     * the 0 that getInt returns for a missing extra, gives the authentication wording.
     */
    private int mIsChange;
    public static final int SUCCESS = 0;

    @Override
    public Header onCreateHeader(RelativeLayout headerLayout) {
        Header.Builder hb = new Header.Builder(this, headerLayout);
        String title;
        if(mIsChange==1){
            title="换绑成功";
        }else{
            title="认证成功";
        }
        hb.setBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }).setTitle(title);
        return hb.build();
    }

    /**
     * The keys must match the constants read back in initDataFromFront; isChange is stored as an
     * int, so it has to be read with getInt.
     */
    public static final void startActivity(Activity activity ,String isReceived,String isSetPwd,String name,String toonnumber,int isChange,String cardBase64){
        Intent in = new Intent();
        in.setClass(activity , AuthSuccessActivity.class);
        in.putExtra(AUTH_IS_RECEIVED, isReceived);
        in.putExtra(AUTH_IS_SET_PWD, isSetPwd);
        in.putExtra(AUTH_NAME, name);
        in.putExtra(AUTH_TOON_NUMBER, toonnumber);
        in.putExtra(AUTH_IS_CHANGE,isChange);
        activity.startActivity(in);
    }



    /**
     * Creates the presenter on the first call, with this activity as its view, and reuses it
     * afterwards.
     */
    private AuthSuccessContract.Presenter getPresenter() {
        if(presenter== null){
            presenter = new AuthSuccessPresenter(this);
        }
        return presenter;
    }

    @Override
    public View onCreateContentView() {
        View view = View.inflate(this, R.layout.activity_auth_result, null);
        mCardShowImageView = (ImageView) view.findViewById(R.id.iv_show_card);
        mSubmitTv = (TextView) view.findViewById(R.id.tv_setpwd);
        mTipTv = (TextView) view.findViewById(R.id.tv_auth_tip);
        mTitleView= (TextView) view.findViewById(R.id.tv_received_bjcard);
        mTitleTv = (TextView) view.findViewById(R.id.tv_auth_status);
        // Runs only after every view is found, since it writes to each of them, and applies
        // whatever mIsReceived and mIsChange hold at this point.
        refreshUI();
        mSubmitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();//进入主页面
            }
        } );

        return view;
    }

    private void refreshUI(){
        // Example: "0" shows the line, while "1" or null hides it.
        if("0".equals(mIsReceived)){
            mTitleView.setVisibility(View.VISIBLE);
        }else {
            mTitleView.setVisibility(View.GONE);
        }
        mSubmitTv.setText(getResources().getString(R.string.authsucc_enjoy));
        mTipTv.setVisibility(View.GONE);
        String title;
        if(mIsChange==1){
            title="换绑成功";
        }else{
            title="认证成功";
        }
        mTitleTv.setText(title);
    }

    @Override
    public void showSuccessNoteText(String showSuccessNoteText) {
        // Skips the update while the view has not been found yet.
        if (mTitleView != null) {
            mTitleView.setText(showSuccessNoteText);
        }

    }

    @Override
    public void renderECardImageForBase64(String base64MsgData) {
        // A null string leaves the image unchanged. If the decoded bytes do not form a bitmap,
        // decodeByteArray returns null and the image is cleared.
        if (base64MsgData != null) {
            byte[] image = Base64.decode(base64MsgData, Base64.DEFAULT);
            mCardShowImageView.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
        }
    }

    private void onBack(){
        MainProvider mainProvider = new MainProvider();
        if(mainProvider != null){
            // Opens the main page rather than finishing this screen.
            mainProvider.openMainActivityFromMenu( getContext() ,2);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not pop this screen; it goes to the main page, the same as the button.
        onBack();
    }

    @Override
    public void initDataFromFront() {
        super.initDataFromFront();
        // The refresh events are sent on every initDataFromFront, even when the intent carries no
        // extras; settings and the workbench listen for RefreshAuthStatueEvent, sent once the
        // raised level is queried again.
        RxBus.getInstance().send(new Intent().setAction("refresh_auto_success"));
        // The audit query runs on the io scheduler and its result arrives on the main thread; a
        // failure sends no event.
        new AuthenticationProvider().queryUserAuditAgain()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TNPUserNewAuditInfo>() {
                    @Override
                    public void call(TNPUserNewAuditInfo info) {
                        RxBus.getInstance().send(new RefreshAuthStatueEvent());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                    }
                });
        // Extras are read only when present; otherwise the fields keep their defaults and no card
        // image is requested.
        if(null != getIntent() && null != getIntent().getExtras()){
            mIsReceived = getIntent().getExtras().getString(AUTH_IS_RECEIVED);
            mName = getIntent().getExtras().getString(AUTH_NAME);
            mToonNumber = getIntent().getExtras().getString(AUTH_TOON_NUMBER);
            mIsChange=getIntent().getExtras().getInt(AUTH_IS_CHANGE);
            // The answer arrives in renderECardImageForBase64.
            getPresenter().getEcardPic(mName,mToonNumber);
        }
    }

    @Override
    public void setPresenter(AuthSuccessContract.Presenter presenter) {
    }

    @Override
    public Context getContext() {
        return this;
    }


}
