/*
 * Builds the workbench's local plugin list for a card type code, choosing which inherited plugin
 * builders contribute entries and in what order.
 */
package com.syvero.toon.business.workbench.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class BJLocalPluginUtils extends LocalPluginUtils {

    @Override
    public List getLocalPluginOrAppListForWorkbench(String cardType) {
        List localPluginOrAppBeans = new ArrayList();
        // Codes 1, 103 and 101 get the dynamic, card and group entries, and code 2 gets dynamic
        // and group; 3, any other value and null give an empty list.
        if (TextUtils.equals("1", cardType) || TextUtils.equals(
                "103", cardType)
                || TextUtils.equals("101", cardType)) {
            localPluginOrAppBeans.add(getDynamicPlugin("我的动态"));
            localPluginOrAppBeans.add(getCardPlugin());
            localPluginOrAppBeans.add(getGroupPlugin());
        }else if (TextUtils.equals("2", cardType)){
            localPluginOrAppBeans.add(getDynamicPlugin("公司动态"));
            localPluginOrAppBeans.add(getGroupPlugin());
        }else if (TextUtils.equals("3", cardType)){

        }
        return localPluginOrAppBeans;
    }
}
