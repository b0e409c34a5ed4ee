/*
 * Presenter for the about screen. It opens two agreement pages bundled as HTML assets through one
 * web-view helper and builds a fixed three-row list.
 */
package com.syvero.user.setting.presenter;

import android.app.Activity;

import com.syvero.toon.R;
import com.syvero.toon.citycore.util.AppDisplayHelper;
import com.syvero.toon.common.base.IBaseView;
import com.syvero.user.common.tnp.TNPUserCommonSettingItem;

import java.util.List;

public class BJAboutToonPresenter extends AboutToonPresenter {
    public BJAboutToonPresenter(IBaseView view) {
        super(view);
    }

    @Override
    public void openUserProtocolToon() {
        String url = "file:///android_asset/about_user_protocol.html";
        openH5(url);
    }

    @Override
    public void openServiceUserProtocolToon() {
        String url = "file:///android_asset/toon_service_protocol.html";
        openH5(url);
    }

    private void openH5(String url) {
        // The cast requires the view's context to be an Activity, otherwise ClassCastException.
        AppDisplayHelper.openWebView((Activity) mView.getContext(), url);
    }

    @Override
    public List<TNPUserCommonSettingItem> getListData() {

        // items is the inherited list and is reused, so clearing it first keeps repeated calls
        // from stacking duplicate rows.
        items.clear();

        TNPUserCommonSettingItem newFunctionIntroduce = new TNPUserCommonSettingItem();
        newFunctionIntroduce.setId(-1);
        newFunctionIntroduce.setName(mView.getContext().getString(R.string.version_introduce));
        // Only this first row sets show to true; the other two rows keep the item class's default.
        newFunctionIntroduce.setShow(true);
        items.add(newFunctionIntroduce);

        TNPUserCommonSettingItem userAgreement = new TNPUserCommonSettingItem();
        userAgreement.setId(2);
        userAgreement.setName(mView.getContext().getString(R.string.user_agreement));
        items.add(userAgreement);

        TNPUserCommonSettingItem serviceUserAgreement = new TNPUserCommonSettingItem();
        serviceUserAgreement.setId(4);
        // This name is a string literal rather than a resource, so it does not change with the
        // app's locale.
        serviceUserAgreement.setName("泸州通服务协议");
        items.add(serviceUserAgreement);

        return items;
    }
}
