package com.syvero.compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns an incoming push broadcast (extras "title" and "description") into a PushMessage and shows
 * it in AlarmHandlerActivity.
 */
public class PushReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH = "com.push.third.action.MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        PushMessage message = new PushMessage(context.getPackageName(),
                intent.getStringExtra("title"), intent.getStringExtra("description"));
        context.startActivity(new Intent(context, AlarmHandlerActivity.class).putExtra("msg", message)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
