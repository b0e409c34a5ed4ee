package com.syvero.toonauth.authentication.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvero.toon.common.base.BaseTitleActivity;
import com.syvero.toon.common.ui.view.Header;
import com.syvero.toonauth.R;
import com.syvero.toonauth.authentication.bean.AuthenticationCardBean;
import com.syvero.toonauth.authentication.bean.TNPUserNewAuditInfo;
import com.syvero.toonauth.authentication.contract.AuthLevelContract;
import com.syvero.toonauth.authentication.presenter.AuthLevelPresenter;
import com.syvero.toonauth.authentication.utils.RealNameAuthUtil;

import java.util.List;

/**
 * The level of an authenticated user and the icons of the e-cards the server holds for them.
 */
public class AuthLevelActivity extends BaseTitleActivity implements AuthLevelContract.View {
    /** The e-card app, whose cipher of the toon number the card service reads. */
    private static final String ECARD_APP_ID = "477";
    private AuthLevelContract.Presenter mPresenter;
    private TextView mLevelTv;
    private LinearLayout mCardIcons;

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
        View view = View.inflate(this, R.layout.activity_auth_level, null);
        mLevelTv = (TextView) view.findViewById(R.id.tv_auth_level);
        mCardIcons = (LinearLayout) view.findViewById(R.id.ll_card_icons);
        return view;
    }

    @Override
    protected void initDataForActivity() {
        TNPUserNewAuditInfo info = RealNameAuthUtil.getInstance().readRealNameInfo();
        mLevelTv.setText(getString(R.string.auth_level_current, info == null ? "L1" : info.getCertLevel()));
        mPresenter = new AuthLevelPresenter(this);
        if (info != null && info.getToonNo() != null) {
            mPresenter.queryEcardStatus(ECARD_APP_ID, info.getToonNo());
        }
    }

    @Override
    public void refreshCardIcon(List<AuthenticationCardBean.EcardIconsInfoListBean> ecardIconsInfoList) {
        mCardIcons.removeAllViews();
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        for (AuthenticationCardBean.EcardIconsInfoListBean card : ecardIconsInfoList) {
            ImageView icon = new ImageView(this);
            icon.setContentDescription(card.getCardName());
            if (card.getCardIcon() != null) {
                byte[] image = Base64.decode(card.getCardIcon(), Base64.DEFAULT);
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
        if (mPresenter != null) {
            mPresenter.onDestroyPresenter();
        }
        super.onDestroy();
    }
}
