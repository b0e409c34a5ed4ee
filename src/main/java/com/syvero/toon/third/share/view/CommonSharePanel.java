package com.syvero.toon.third.share.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.solbeto.router.AndroidRouter;
import com.syvero.toon.third.share.bean.ShareBean;

import java.util.List;
import java.util.Map;

/**
 * The share panel: a dialog of the channels of a ShareBean. A channel with a shareOperatorUrl opens
 * that route with its shareOperatorParams; the outside share services are not joined, so another
 * channel hands its content to the system's share sheet.
 */
public class CommonSharePanel {

    public void initData(final Activity activity, ShareBean bean) {
        final List<Map<String, Object>> items = bean.getList();
        dealData(items);
        String[] channels = new String[items.size()];
        for (int i = 0; i < channels.length; i++) {
            channels[i] = String.valueOf(items.get(i).get("shareChannel"));
        }
        new AlertDialog.Builder(activity).setItems(channels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Map<String, Object> item = items.get(which);
                Object url = item.get("shareOperatorUrl");
                if (url != null) {
                    AndroidRouter.open((String) url, item.get("shareOperatorParams")).call();
                } else {
                    activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                            .putExtra(Intent.EXTRA_SUBJECT, String.valueOf(item.get("shareContentTitle")))
                            .putExtra(Intent.EXTRA_TEXT, item.get("shareContentDescribe") + " " + item.get("shareContentUrl")), null));
                }
            }
        }).show();
    }

    /** Prepares the channels in place before they show. */
    protected void dealData(List<Map<String, Object>> loadData) {
    }
}
