package com.syvero.toon.third.share.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.solbeto.router.AndroidRouter;
import com.syvero.toon.third.share.bean.ShareBean;

import java.util.List;
import java.util.Map;

/**
 * The share panel: a dialog of the channels of a ShareBean. A channel with a shareOperatorUrl opens
 * that route with its shareOperatorParams; the outside share services are not joined.
 */
public class CommonSharePanel {

    public void initData(Activity activity, ShareBean bean) {
        final List<Map<String, Object>> items = bean.getList();
        dealData(items);
        String[] channels = new String[items.size()];
        for (int i = 0; i < channels.length; i++) {
            channels[i] = String.valueOf(items.get(i).get("shareChannel"));
        }
        new AlertDialog.Builder(activity).setItems(channels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Object url = items.get(which).get("shareOperatorUrl");
                if (url != null) {
                    AndroidRouter.open((String) url, items.get(which).get("shareOperatorParams")).call();
                }
            }
        }).show();
    }

    /** Prepares the channels in place before they show. */
    protected void dealData(List<Map<String, Object>> loadData) {
    }
}
