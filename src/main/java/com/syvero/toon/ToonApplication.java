package com.syvero.toon;

import android.app.Application;

import com.solbeto.router.AndroidRouter;
import com.syvero.toon.common.utils.AppContextUtils;
import com.syvero.toon.message.chat.model.ChatModel;

/**
 * The app's process start: what every screen needs is set up here once.
 */
public class ToonApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AndroidRouter.init(this);
        AppContextUtils.initApp(this);
        ChatModel.VideoCallBundleOperation.listen();
    }
}
