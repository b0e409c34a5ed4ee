package com.syvero.toon.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.solbeto.router.AndroidRouter;
import com.solbeto.router.Reject;
import com.syvero.toon.citycore.view.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LuZhouOpenAppProviderTest {

    @Test
    public void h5OpenAppOpensTheAppPageAndABadAppIdIsOnlyLogged() {
        Activity front = Robolectric.buildActivity(Activity.class).setup().get();
        final Exception[] rejected = new Exception[1];
        Reject reject = new Reject() {
            @Override
            public void call(Exception e) {
                rejected[0] = e;
            }
        };
        AndroidRouter.open("toon://luzhou/h5OpenApp",
                "{\"appId\":\"1001\",\"authLevel\":\"2\",\"url\":\"http://127.0.0.1/app/1001\"}").call(reject);
        Intent page = shadowOf(front).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/app/1001", page.getStringExtra(WebViewActivity.EXTRA_URL));

        AndroidRouter.open("toon://luzhou/h5OpenApp", "{\"appId\":\"x1\",\"authLevel\":\"2\",\"url\":\"http://127.0.0.1/\"}")
                .call(reject);
        assertNull(shadowOf(front).getNextStartedActivity());
        assertNull(rejected[0]);
    }
}
