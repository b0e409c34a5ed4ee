/*
 * Runs once per process in Application.onCreate and sets up, in order, the router, the app-context
 * holder that code such as ToonServiceRxWrapper.baseUrl reads, the SDK configured from string
 * resources, and the chat video-call listener.
 */
package com.syvero.toon;

import android.app.Application;

import com.solbeto.router.AndroidRouter;
import com.syvero.toon.common.utils.AppContextUtils;
import com.syvero.toon.message.chat.model.ChatModel;

import cn.com.torromex.sdk.msk.MskApiTool;

/**
 * The app's process start: what every screen needs is set up here once.
 */
public class ToonApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AndroidRouter.init(this);
        AppContextUtils.initApp(this);
        MskApiTool.init(new MskApiTool.Config(getString(R.string.msk_company_id), getString(R.string.msk_company_secret_key),
                getString(R.string.msk_app_id), getString(R.string.msk_app_secret), getString(R.string.msk_apply_cert_url)));
        ChatModel.VideoCallBundleOperation.listen();
    }
}
