package com.syvero.toon.business.workbench.utils;

import com.syvero.toon.business.workbench.bean.WorkBenchUserFunctionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The plugins every card of the workbench carries on this device, before the ones from the back end.
 */
public class LocalPluginUtils {

    /** The plugins of a card of the given type ("1", "101", "103" personal, "2" company, "3" staff). */
    public List getLocalPluginOrAppListForWorkbench(String cardType) {
        return new ArrayList();
    }

    protected WorkBenchUserFunctionItem getDynamicPlugin(String title) {
        return plugin(title);
    }

    protected WorkBenchUserFunctionItem getCardPlugin() {
        return plugin("名片");
    }

    protected WorkBenchUserFunctionItem getGroupPlugin() {
        return plugin("群组");
    }

    private static WorkBenchUserFunctionItem plugin(String title) {
        WorkBenchUserFunctionItem item = new WorkBenchUserFunctionItem();
        item.setTitle(title);
        return item;
    }
}
