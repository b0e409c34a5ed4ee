package com.syvero.toonauth.authentication.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.solbeto.router.AndroidRouter;
import com.solbeto.router.Resolve;
import com.syvero.stub.backend.AuthBackend;
import com.syvero.toon.R;
import com.syvero.toon.mwap.browserhttpserver.server.LocalServer;
import com.syvero.toonauth.authentication.AuthTestUser;
import com.syvero.toonauth.authentication.view.AuthLevelActivity;
import com.syvero.toonauth.authentication.view.AuthenticationIntroduceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationProviderTest {
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    private Object route(String path, Object... params) {
        Map<String, Object> map = new HashMap<>();
        map.put("activity", activity);
        for (int i = 0; i < params.length; i += 2) {
            map.put((String) params[i], params[i + 1]);
        }
        final Object[] result = new Object[1];
        AndroidRouter.open("toon://bjrealname" + path, map).call(new Resolve<Object>() {
            @Override
            public void call(Object value) {
                result[0] = value;
            }
        });
        return result[0];
    }

    private Class<?> opened() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : shadowOf(next).getIntentClass();
    }

    @Test
    public void levelPageIsTheIntroductionUntilTheUserIsAuthenticated() throws Exception {
        AuthTestUser.signIn("L1");
        route("/bjRealNameGrade");
        assertEquals(AuthenticationIntroduceActivity.class, opened());
        route("/authenCertificatedVC");
        assertEquals(AuthenticationIntroduceActivity.class, opened());
        AuthTestUser.signIn("L2");
        route("/authenCertificatedVC");
        assertEquals(AuthLevelActivity.class, opened());
    }

    @Test
    public void authToonNoIsTheUsersOrDeficientWithThePromptWhenTheLevelIsTooLow() throws Exception {
        AuthBackend.User user = AuthTestUser.signIn("L2");
        assertEquals(user.toonNo, route("/getAuthToonNo", "requiredAuthLevel", 1));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("showAuthPromptDialog"));
        assertEquals("deficient", route("/getAuthToonNo", "requiredAuthLevel", "2"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("showAuthPromptDialog"));
    }

    @Test
    public void personTokenIsTheSignedInUsers() throws Exception {
        assertEquals(AuthTestUser.signIn("L1").personToken, route("/getPersonToken"));
    }

    @Test
    public void h5LevelCheckIsAnsweredThroughTheLocalServer() throws Exception {
        AuthTestUser.signIn("L3");
        LocalServer.getInstance().start(activity);
        final String url = "http://127.0.0.1:" + activity.getResources().getInteger(R.integer.local_server_port)
                + "/?url=toon://bjrealname/h5OpenAuthenExcutor&flagId=h5&isAuthentication=2";
        FutureTask<String> request = new FutureTask<>(() -> {
            try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
                return in.useDelimiter("\\A").next();
            }
        });
        new Thread(request).start();
        AuthTestUser.await(request::isDone);
        assertEquals("{\"result\":true}", request.get());
    }
}
