/*
 * Shows a login-protection row and a change-password row and hands both taps to a
 * PwdManagerContract.Presenter. The presenter is made in initDataForActivity with this screen as
 * its view and is asked for updateImage at once. It answers through updateSwitchBg, which sets the
 * row's selected state and text. Every activity result is passed on to it, and it is released in
 * onDestroy.
 */
package com.syvero.toonauth.authentication.view;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvero.toon.common.base.BaseTitleActivity;
import com.syvero.toon.common.ui.view.Header;
import com.syvero.toonauth.R;
import com.syvero.toonauth.authentication.contract.PwdManagerContract;
import com.syvero.toonauth.authentication.presenter.PwdManagerPresenter;

/**
 * Account security: the login protection switch and the password change.
 */
public class BJAccountSettingActivity extends BaseTitleActivity implements PwdManagerContract.View {
    /**
     * It is set in initDataForActivity or by setPresenter. The click handlers, onActivityResult
     * and onDestroy use it without a null check, so it must be set before any of them runs.
     */
    private PwdManagerContract.Presenter mPresenter;
    private TextView mProtectTv;

    @Override
    protected Header onCreateHeader(RelativeLayout headerLayout) {
        return new Header.Builder(this, headerLayout).setBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle(R.string.account_setting_title).build();
    }

    @Override
    protected View onCreateContentView() {
        View view = View.inflate(this, R.layout.activity_bj_account_setting, null);
        mProtectTv = (TextView) view.findViewById(R.id.tv_login_protect);
        // The row never changes its own state on a tap; its look is set only in updateSwitchBg.
        mProtectTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.showSwitchStatus();
            }
        });
        view.findViewById(R.id.tv_change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.openChangePassword();
            }
        });
        return view;
    }

    @Override
    protected void initDataForActivity() {
        mPresenter = new PwdManagerPresenter(this);
        mPresenter.updateImage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is passed on as onResult with no arguments, so the presenter sees neither the
        // codes nor the data.
        mPresenter.onResult();
    }

    @Override
    public void updateSwitchBg(boolean on) {
        // Selected state and text both come from on, so they always agree.
        mProtectTv.setSelected(on);
        mProtectTv.setText(on ? R.string.login_protect_on : R.string.login_protect_off);
    }

    @Override
    public void hasRealAuthPassword(boolean has) {
    }

    @Override
    public void setPresenter(PwdManagerContract.Presenter presenter) {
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
        // The presenter is released before super.onDestroy, while this view still exists.
        mPresenter.onDestroyPresenter();
        super.onDestroy();
    }
}
