package com.syvero.toon.business.workbench.router;

import android.app.Activity;

import com.solbeto.router.AndroidRouter;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the door-guard module (toon://doorguardProvider), which this app does not carry.
 */
public class DoorguardModuleRouter {

    public void openDoorGuard(Activity activity) {
        Map<String, Object> map = new HashMap<>();
        map.put("activity", activity);
        AndroidRouter.open("toon", "doorguardProvider", "/openDoorGuard", map).call();
    }
}
