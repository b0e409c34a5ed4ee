package com.solbeto.router;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AndroidRouterTest {
    private final List<Object> got = new ArrayList<>();
    private final Resolve<Object> resolve = new Resolve<Object>() {
        @Override
        public void call(Object value) {
            got.add(value);
        }
    };
    private final Reject reject = new Reject() {
        @Override
        public void call(Exception e) {
            got.add(e.getClass().getSimpleName());
        }
    };

    @Test
    public void namedParametersOfEachTypeReachTheProviderAndReturnItsValue() {
        // Building the activity makes it the front one, and the router passes it as the Activity
        // parameter, which is the first element echoed back.
        Activity front = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, Object> map = new HashMap<>();
        map.put("text", "a");
        // The string " 12" is expected to reach the int parameter as 12, so the leading space is
        // tolerated when converting.
        map.put("count", " 12");
        AndroidRouter.open("test", "Probe", "/Echo", map).call(resolve);
        // The host Probe and the path /Echo in the first call reach the same method as probe and
        // echo here. The JSON number 5 arrives as the string "5", and the query x=1 is not among
        // the method's parameters.
        AndroidRouter.open("test://probe/echo?x=1", "{\"text\":5,\"count\":3}").call(resolve);
        assertEquals(Arrays.asList(Arrays.asList(front, "a", 12), Arrays.asList(front, "5", 3)), got);
    }

    @Test
    public void unknownHostOrPathBadValueAndProviderThrowGoToReject() {
        // call() with no Reject adds nothing to got, which is why only four names are expected.
        AndroidRouter.open("toon://nohost/x").call();
        AndroidRouter.open("toon://nohost/x").call(reject);
        AndroidRouter.open("test://probe/nopath").call(reject);
        AndroidRouter.open("test://probe/echo", "{\"count\":\"x\"}").call(reject);
        AndroidRouter.open("test://probe/echo", "{\"count\":-1}").call(reject);
        // The entries map in order: an unknown host gives ClassNotFoundException, an unknown path
        // gives NoSuchMethodException, a non-numeric count gives NumberFormatException, and a
        // negative count gives IllegalStateException thrown by the provider.
        assertEquals(Arrays.asList("ClassNotFoundException", "NoSuchMethodException", "NumberFormatException",
                "IllegalStateException"), got);
    }
}
