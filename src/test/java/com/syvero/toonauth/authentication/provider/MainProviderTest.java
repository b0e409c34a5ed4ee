/*
 * Checks the mainProvider initCustomService route as an H5 page calls it through
 * LocalServerTest.h5. Before any agent has signed on with the app's access id, the route answers a
 * null result and starts nothing. After KfClient.signOn with that id, the same call opens
 * KfChatActivity titled with the agent's display name.
 */
package com.syvero.toonauth.authentication.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.syvero.toon.R;
import com.syvero.toon.mwap.browserhttpserver.server.LocalServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import customservice.sdk.KfChatActivity;
import customservice.sdk.KfClient;

@RunWith(RobolectricTestRunner.class)
public class MainProviderTest {

    @Test
    public void customServiceFromAnH5PageOpensAChatWithAnAgentOfTheAppsAccessIdOnceOneIsSignedOn() throws Exception {
        Activity front = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("{\"result\":null}", LocalServerTest.h5("toon://mainProvider/initCustomService"));
        assertNull(shadowOf(front).getNextStartedActivity());
        // The access id comes from the app's own string resource, so it matches the one the route
        // uses.
        KfClient.signOn(front.getString(R.string.custom_service_access_id), "客服小泸");
        LocalServerTest.h5("toon://mainProvider/initCustomService");
        KfChatActivity chat = Robolectric.buildActivity(KfChatActivity.class, shadowOf(front).getNextStartedActivity()).setup().get();
        assertEquals("客服小泸", chat.getTitle().toString());
    }
}
