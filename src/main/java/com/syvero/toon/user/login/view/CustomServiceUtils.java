/*
 * Opens a customer-service chat through KfClient. init stores the access id and starts the service
 * with it. Only when start returns true does it fetch the peers and open a chat with the first
 * one, and an empty peer list opens nothing.
 */
package com.syvero.toon.user.login.view;

import android.content.Context;

import java.util.List;

import customservice.sdk.KfClient;

public class CustomServiceUtils {
    private String accessId;

    public void init(Context context, String accessId) {
        this.accessId = accessId;
        startKFService(context);
    }

    private void getPeers(final Context context) {
        List<String> peers = KfClient.getPeers(accessId);
        if (!peers.isEmpty()) {
            startChatActivity(context, peers.get(0));
        }
    }


    private void startKFService(final Context context) {
        if (KfClient.start(context, accessId)) {
            getPeers(context);
        }
    }

    private void startChatActivity(final Context context, String peerId) {
        KfClient.openChat(context, peerId);
    }
}
