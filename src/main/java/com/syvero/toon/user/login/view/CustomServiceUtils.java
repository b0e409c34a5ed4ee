package com.syvero.toon.user.login.view;

import android.content.Context;

public class CustomServiceUtils {
    private String accessId;

    public void init(Context context, String accessId) {
    }

    private void getPeers(final Context context) {
    }


    private void startKFService(final Context context) {
    }

    private void startChatActivity(final Context context, String peerId) {
    }
}
