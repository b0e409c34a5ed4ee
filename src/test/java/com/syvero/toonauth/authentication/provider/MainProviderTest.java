package com.syvero.toonauth.authentication.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.solbeto.router.AndroidRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainProviderTest {

    @Test
    public void initCustomServiceRouteRuns() {
        Robolectric.buildActivity(Activity.class).setup();
        final List<Object> outcome = new ArrayList<>();
        AndroidRouter.open("toon", "mainProvider", "/initCustomService").call(outcome::add, outcome::add);
        assertEquals(1, outcome.size());
        assertNull(outcome.get(0));
    }
}
