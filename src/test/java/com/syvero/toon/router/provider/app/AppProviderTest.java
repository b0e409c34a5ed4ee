/*
 * Opens /openAppDisplay through AndroidRouter with an activity and an OpenAppInfo, then builds the
 * started WebViewActivity and checks the URL it loaded. With hasExtraParams set, entity's single
 * pair is appended as a query after the hash route, giving ecardAdds?token=t.
 */
package com.syvero.toon.router.provider.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.solbeto.router.AndroidRouter;
import com.syvero.toon.citycore.view.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppProviderTest {

    @Test
    public void openAppDisplayOpensThePageScreenWithTheUrlAndItsParams() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the URL and the last two arguments are set; the rest are null.
        OpenAppInfo info = new OpenAppInfo(null, null, null, null, "http://h5.test/m/#!/ecardAdds", null, null, true, 0);
        info.hasExtraParams = true;
        info.entity = Collections.<String, Object>singletonMap("token", "t");
        Map<String, Object> params = new HashMap<>();
        params.put("activity", activity);
        params.put("info", info);
        AndroidRouter.open("toon", "appProvider", "/openAppDisplay", params).call();

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The page's WebView is the first child of the content view.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://h5.test/m/#!/ecardAdds?token=t", shadowOf(web).getLastLoadedUrl());
    }
}
