/*
 * Checks which local plugins the workbench offers for each card type, comparing only their titles
 * in order. Card types "1", "101" and "103" share one personal set, "2" gets the company set, and
 * "3" and null get an empty list.
 */
package com.syvero.toon.business.workbench.utils;

import static org.junit.Assert.assertEquals;

import com.syvero.toon.business.workbench.bean.WorkBenchUserFunctionItem;
import com.syvero.toon.common.utils.SpecialStartActivitiesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BJLocalPluginUtilsTest {

    /**
     * getCurrentVersionObj hands back the BJ-prefixed subclass where one exists, as
     * SpecialStartActivitiesUtilTest shows, and the result is cast back to the base type. Each
     * returned element is cast to WorkBenchUserFunctionItem, so any other element type fails the
     * test with a ClassCastException.
     */
    private static List<String> plugins(String cardType) {
        LocalPluginUtils utils = (LocalPluginUtils) SpecialStartActivitiesUtil.getInstance().getCurrentVersionObj(LocalPluginUtils.class);
        List<String> titles = new ArrayList<>();
        for (Object plugin : utils.getLocalPluginOrAppListForWorkbench(cardType)) {
            titles.add(((WorkBenchUserFunctionItem) plugin).getTitle());
        }
        return titles;
    }

    @Test
    public void personalCardsGetPostsCardAndGroupCompaniesPostsAndGroupOthersNone() {
        for (String personal : Arrays.asList("1", "101", "103")) {
            assertEquals(Arrays.asList("我的动态", "名片", "群组"), plugins(personal));
        }
        assertEquals(Arrays.asList("公司动态", "群组"), plugins("2"));
        assertEquals(Collections.emptyList(), plugins("3"));
        assertEquals(Collections.emptyList(), plugins(null));
    }
}
