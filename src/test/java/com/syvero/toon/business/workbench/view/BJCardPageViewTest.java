/*
 * Checks when the personal, company and staff card pages show their scroll arrows. This depends on
 * the FRAME_ADDAPP_DISABLE preference and on the number of plugins: with "1", four are enough,
 * while with "0" or an empty value it takes five.
 */
package com.syvero.toon.business.workbench.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import com.syvero.toon.business.workbench.bean.WorkBenchUserFunctionItem;
import com.syvero.toon.business.workbench.router.ConfigCenterModuleRouter;
import com.syvero.toon.common.utils.SpecialStartActivitiesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BJCardPageViewTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The flag is written with commit(), which is synchronous, so the page built right after reads
     * it. Each call builds a new page from the current-version class and feeds it plugins empty
     * items, or null when plugins is 0. The result is the arrows row's visibility; for example,
     * flag "1" with 4 items gives VISIBLE and with 3 gives GONE.
     */
    private int arrows(Class<?> base, String flag, int plugins) {
        activity.getSharedPreferences(ConfigCenterModuleRouter.FILE, 0).edit().putString("FRAME_ADDAPP_DISABLE", flag).commit();
        WorkBenchCardPageView page = (WorkBenchCardPageView) SpecialStartActivitiesUtil.getInstance()
                .getCurrentVersionObj(base, activity, new GridView(activity), null, "f1", null, null, null);
        page.showAppPluginData(plugins == 0 ? null : Collections.nCopies(plugins, new WorkBenchUserFunctionItem()), null);
        return page.llArrows.getVisibility();
    }

    @Test
    public void arrowsShowFromFourPluginsWithTheFlagAndFromFiveWithout() {
        for (Class<?> base : Arrays.asList(PersonalCardPageView.class, CompanyCardPageView.class, StaffCardPageView.class)) {
            assertEquals(View.GONE, arrows(base, "", 4));
            assertEquals(View.VISIBLE, arrows(base, "0", 5));
            assertEquals(View.VISIBLE, arrows(base, "1", 4));
            assertEquals(View.GONE, arrows(base, "1", 3));
            assertEquals(View.GONE, arrows(base, "1", 0));
        }
    }
}
