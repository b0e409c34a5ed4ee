/*
 * Calls the open-app route through LocalServerTest.h5 as users of different levels. A level L1
 * user gets a null result and an auth prompt fragment, and no page starts. After signing in at L2,
 * the same route starts a web page with the app URL plus that user's personToken. An appId of x1
 * returns null and starts nothing.
 */
package com.syvero.toon.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.syvero.toon.citycore.view.WebViewActivity;
import com.syvero.toon.mwap.browserhttpserver.server.LocalServerTest;
import com.syvero.toonauth.authentication.AuthTestUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class LuZhouOpenAppProviderTest {

    @Test
    public void h5OpenAppOpensAnAppForAUserOfItsLevelElseAsksToAuthenticateAndABadAppIdIsOnlyLogged() throws Exception {
        AuthTestUser.signIn("L1");
        // The prompt fragment and the started page are both looked for on this front activity.
        AppCompatActivity front = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The app URL is encoded so its own query does not mix with the route's pairs.
        String app = "toon://luzhou/h5OpenApp&appId=1001&authLevel=1&url=" + URLEncoder.encode("http://127.0.0.1/app?appId=1001", "UTF-8");
        assertEquals("{\"result\":null}", LocalServerTest.h5(app));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(front).getNextStartedActivity());
        assertNotNull(front.getSupportFragmentManager().findFragmentByTag("showAuthPromptDialog"));

        // The personToken of the L2 sign-in must be appended to the opened URL.
        String token = AuthTestUser.signIn("L2").personToken;
        LocalServerTest.h5(app);
        assertEquals("http://127.0.0.1/app?appId=1001&personToken=" + token,
                shadowOf(front).getNextStartedActivity().getStringExtra(WebViewActivity.EXTRA_URL));

        assertEquals("{\"result\":null}", LocalServerTest.h5(app.replace("appId=1001&", "appId=x1&")));
        assertNull(shadowOf(front).getNextStartedActivity());
    }
}
