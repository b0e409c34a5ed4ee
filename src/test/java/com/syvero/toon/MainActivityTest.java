/*
 * Robolectric test of the main launcher screen. It checks the home and workbench tab labels and
 * that home starts selected. Clicking the contact tab must select it, show the fragment tagged
 * tab2 and hide tab0.
 */
package com.syvero.toon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsTheFourTabsAndSwitches() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("首页", ((TextView) activity.findViewById(R.id.main_tab_home)).getText().toString());
        assertEquals("工作台", ((TextView) activity.findViewById(R.id.main_tab_workbench)).getText().toString());
        // The home tab is the one selected when the screen first opens.
        assertTrue(activity.findViewById(R.id.main_tab_home).isSelected());

        activity.findViewById(R.id.main_tab_contact).performClick();
        assertTrue(activity.findViewById(R.id.main_tab_contact).isSelected());
        // Fragments are tagged by tab index. Switching hides the old fragment rather than removing
        // it, so tab0 is still found and reports hidden.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tab2").isVisible());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tab0").isHidden());
    }
}
