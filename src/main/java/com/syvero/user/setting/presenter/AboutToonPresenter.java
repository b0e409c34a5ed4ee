/*
 * Holds the about screen's view and turns a tapped row's id into an action, leaving the rows and
 * both protocol pages to subclasses. Id -1 shows the app name and version, 2 opens the user
 * protocol, 4 the service user protocol, and any other id does nothing.
 */
package com.syvero.user.setting.presenter;

import com.syvero.toon.BuildConfig;
import com.syvero.toon.R;
import com.syvero.toon.common.base.IBaseView;
import com.syvero.toon.common.utils.ToastUtil;
import com.syvero.user.common.tnp.TNPUserCommonSettingItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The "about" list: its rows are the app's own (BJAboutToonPresenter); a row's id picks its page.
 */
public abstract class AboutToonPresenter {
    protected IBaseView mView;
    protected List<TNPUserCommonSettingItem> items = new ArrayList<>();

    public AboutToonPresenter(IBaseView view) {
        mView = view;
    }

    public abstract List<TNPUserCommonSettingItem> getListData();

    public abstract void openUserProtocolToon();

    public abstract void openServiceUserProtocolToon();

    public void onItemClick(TNPUserCommonSettingItem item) {
        switch (item.getId()) {
            case -1:
                // For an app name "Demo" and version name "2.1" the prompt reads "Demo 2.1".
                ToastUtil.showTextViewPrompt(mView.getContext().getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME);
                break;
            case 2:
                openUserProtocolToon();
                break;
            case 4:
                openServiceUserProtocolToon();
                break;
            default:
                break;
        }
    }
}
