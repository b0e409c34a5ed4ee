/*
 * Drives the identity area of a home-screen item: it binds views from the given item view,
 * switches between an uncertified panel, a certified panel and a disabled-persons panel, and
 * routes taps to the presenter or the authentication module. setUserApproveStatus stores the
 * latest audit info in userinfo and draws it unless setDPFStatus has turned the disabled-persons
 * panel on; turning that panel off draws the stored info again. setDPFStatus and setDPFInfo fill
 * the third panel from the DisabledUtil singleton or from an event. The constructor must run
 * initView before initOnClick, since listeners are set on the bound views.
 */
package com.syvero.bjt.biz.home.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvero.bjt.biz.home.presenter.CustomBizPresenter;
import com.syvero.bjt.biz.home.utils.DisabledUtil;
import com.syvero.bjt.biz.virtualcard.VirtualCardHelper;
import com.syvero.toon.R;
import com.syvero.toonauth.authentication.bean.TNPUserNewAuditInfo;
import com.syvero.toonauth.authentication.bean.TNPUserNewAuditStatus;
import com.syvero.toonauth.authentication.presenter.AuthenticationProvider;
import com.syvero.toonlib.business.homepageround.event.RefreshDisabledEvent;
import com.syvero.toonlib.business.homepageround.listener.NoDoubleClickListener;
import com.syvero.toonlib.business.homepageround.util.ViewUtil;

public class AuthLayoutOperator implements View.OnClickListener {

    protected ImageView ivLightBar;
    protected RelativeLayout no_attestation;
    protected View already_attestation;
    protected ImageView click_auth;
    protected TextView nameText;
    protected TextView citypointsText;
    protected LinearLayout llCityPoints;
    protected TextView numberAuthTV;
    protected RelativeLayout myCardView;
    protected View btnQrCode;

    protected Context context;
    protected CustomBizPresenter presenter;

    protected ImageView authAlready;
    protected ImageView authUpgrade;
    protected RelativeLayout authAlreadyRl;
    /**
     * Last non-null audit info given to setUserApproveStatus; it is kept even while the
     * disabled-persons panel shows, so it can be redrawn when that panel is turned off, and
     * onClick needs it to open the e-card list.
     */
    protected TNPUserNewAuditInfo userinfo;
    protected RelativeLayout dpfRl;
    protected TextView dpfNameTv;
    protected TextView dpfNumberTv;

    /**
     * 1 means the disabled-persons panel is shown; any other value means it is not. It starts at
     * 0.
     */
    private int isShowDPF;

    protected TranslateAnimation animationLightBar;

    public AuthLayoutOperator(Context context, CustomBizPresenter presenter, View itemView) {
        this.context = context;
        this.presenter = presenter;
        // Created before initView so it is ready when setUserApproveStatus starts the light bar.
        animationLightBar = ViewUtil.getAuthTransAnimLeft(context);
        initView(itemView);
        initOnClick();
    }

    /**
     * Every id looked up here must exist in the item view's layout; a missing one leaves its field
     * null, and initOnClick or the setters then fail when they touch it.
     */
    protected void initView(View itemView) {
        ivLightBar = (ImageView) itemView.findViewById(R.id.auth_lightbar);
        no_attestation = (RelativeLayout) itemView.findViewById(R.id.no_attestation);
        already_attestation = itemView.findViewById(R.id.already_attestation);
        click_auth = (ImageView) itemView.findViewById(R.id.click_auth);
        nameText = (TextView) itemView.findViewById(R.id.auth_name);
        citypointsText = (TextView) itemView.findViewById(R.id.auth_city_points);
        llCityPoints = (LinearLayout) itemView.findViewById(R.id.ll_city_points);
        myCardView = (RelativeLayout) itemView.findViewById(R.id.myCardview);
        numberAuthTV = (TextView) itemView.findViewById(R.id.auth_toon_number);
        btnQrCode = itemView.findViewById(R.id.btn_auth_qrcode);
        authAlready = (ImageView) itemView.findViewById(R.id.auth_already_iv);
        authUpgrade = (ImageView) itemView.findViewById(R.id.auth_upgrade_iv);
        authAlreadyRl = (RelativeLayout) itemView.findViewById(R.id.auth_already_rl);
        dpfRl = (RelativeLayout) itemView.findViewById(R.id.rl_disabled_persons_federation);
        dpfNameTv = (TextView) itemView.findViewById(R.id.tv_dpf_name);
        dpfNumberTv = (TextView) itemView.findViewById(R.id.tv_dpf_number);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_city_points:
                break;
            case R.id.myCardview:
            case R.id.auth_name:
                // userinfo stays null until setUserApproveStatus gets non-null info, so taps
                // before then do nothing.
                if (presenter != null && userinfo != null) {
                    presenter.openMyECardList(userinfo);
                }
                break;
            case R.id.btn_auth_qrcode:
                break;
            case R.id.auth_already_rl:
                AuthenticationProvider api = new AuthenticationProvider();
                // The cast requires the operator to be built with an Activity as its context; any
                // other Context throws ClassCastException here.
                api.openAuthenticationInfo((Activity) context,true);
                break;
        }
    }

    private void initOnClick() {
        // The uncertified panel gets its own listener instead of this class's onClick, and sends
        // the user to presenter.openAuth.
        no_attestation.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (null != presenter) {
                    presenter.openAuth();
                }
            }
        });
        llCityPoints.setOnClickListener(this);
        myCardView.setOnClickListener(this);
        nameText.setOnClickListener(this);
        btnQrCode.setOnClickListener(this);
        authAlreadyRl.setOnClickListener(this);
    }

    /**
     * 个人实名认证信息
     */
    public void setUserApproveStatus(TNPUserNewAuditInfo approveinfo) {
        // A null argument is ignored and the panels keep their current state; this is also what
        // happens when setDPFStatus replays a userinfo that was never set.
        if (approveinfo != null) {
            userinfo = approveinfo;
            // The info is stored first and only the drawing is skipped, so the disabled-persons
            // panel keeps the screen until setDPFStatus switches it off.
            if(isShowDPF == 1){
                return;
            }
            String auditStatus = approveinfo.getCertLevel();
            if ("L1".equals(auditStatus)) {//未认证
                already_attestation.setVisibility(View.GONE);
                no_attestation.setVisibility(View.VISIBLE);
                // The animation is attached only when the bar was hidden, so repeated L1 updates
                // do not restart it.
                if(ivLightBar.getVisibility() == View.GONE){
                    ivLightBar.setVisibility(View.VISIBLE);
                    ivLightBar.clearAnimation();
                    ivLightBar.setAnimation(animationLightBar);
                }
            } else {//已认证
                no_attestation.setVisibility(View.GONE);
                already_attestation.setVisibility(View.VISIBLE);
                // Only L2 and L3 change the badge; any other level that is not L1 keeps whatever
                // image the badge already had.
                switch (auditStatus){
                    case "L2":
                        authAlready.setImageResource(R.drawable.icon_auth_already_l2);
                        break;
                    case "L3":
                        authAlready.setImageResource(R.drawable.icon_auth_already_l3);
                        break;
                }
                String gender;
                // For a cert name N, sex "男" gives "N先生，您好！" and any other sex value gives
                // "N女士，您好！"; getSex must not return null.
                if (approveinfo.getSex().equals("男")){
                    gender = "先生，您好！";
                }else{
                    gender = "女士，您好！";
                }
                nameText.setText(approveinfo.getCertName() + gender);
                ViewUtil.setFormatTexts(numberAuthTV, approveinfo.getToonNo());
                ivLightBar.clearAnimation();
                ivLightBar.setVisibility(View.GONE);
                // The toon number is set on the shared VirtualCardHelper before its init is called
                // with the context.
                VirtualCardHelper.getInstance().setToonCode(approveinfo.getToonNo());
                VirtualCardHelper.getInstance().init(context);
            }
        }
    }

    /**
     * 点击可升级入口
     */
    public void setUserApproveUpgrade(TNPUserNewAuditStatus userstatus) {
        // Hidden first, so any level other than "L2" leaves the upgrade entry hidden; userstatus
        // must be non-null.
        authUpgrade.setVisibility(View.GONE);
        String certLevel = userstatus.getCertLevel();
        if("L2".equals(certLevel)){
            authUpgrade.setVisibility(View.VISIBLE);
        }
    }

    public void setDPFInfo(RefreshDisabledEvent dpfInfo){
        // Only "女" gives 女士 and every other value gives 先生, so a name N with gender "男" shows
        // "N先生，您好"; getGender must not return null.
        String gender = dpfInfo.getGender().equals("女") ? "女士" : "先生";
        dpfNameTv.setText(dpfInfo.getName() + gender + "，您好");
        ViewUtil.setFormatTexts(dpfNumberTv, dpfInfo.getDisabledCardNum());
    }

    public void setDPFStatus(int isShowDPF){
        // Passing the current value does nothing; since the field starts at 0, a first call with 0
        // also changes nothing.
        if(isShowDPF == this.isShowDPF){
            return;
        }
        this.isShowDPF = isShowDPF;
        if(isShowDPF == 1){
            // Both certification panels are hidden so only the disabled-persons panel shows.
            no_attestation.setVisibility(View.GONE);
            already_attestation.setVisibility(View.GONE);
            dpfRl.setVisibility(View.VISIBLE);
            // If DisabledUtil holds no info yet, the panel is shown with whatever texts it already
            // has.
            if(DisabledUtil.getInstance().getDisabledInfo() != null){
                setDPFInfo(DisabledUtil.getInstance().getDisabledInfo());
            }
        }else{
            // Any value other than 1 takes this branch; replaying userinfo redraws the
            // certification panel, and when userinfo is null both certification panels stay hidden
            // from the earlier switch.
            dpfRl.setVisibility(View.GONE);
            setUserApproveStatus(userinfo);
        }
    }

}
