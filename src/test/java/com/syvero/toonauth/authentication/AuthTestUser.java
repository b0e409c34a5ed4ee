package com.syvero.toonauth.authentication;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.syvero.stub.backend.AuthBackend;
import com.syvero.stub.backend.ToonBackend;
import com.syvero.toon.common.base.RxBus;
import com.syvero.toonauth.authentication.presenter.AuthenticationProvider;
import com.syvero.toonauth.authentication.utils.BJSharedPreferencesUtil;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.Callable;

import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;

/** A new back-end user signed in on this device, their real-name record fetched and cached. */
public final class AuthTestUser {

    public static AuthBackend.User signIn(String level) throws Exception {
        ToonBackend.start();
        String id = "u" + new Random().nextInt(1 << 30);
        AuthBackend.User user = AuthBackend.addUser(id, "139" + id.substring(1), "86");
        user.certLevel = level;
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("toon_user_data", 0).edit().putString("userId", id).putString("mobile", user.mobile)
                .putString("teleCode", user.teleCode).putString("LOGIN_PERSON_TOKEN" + id, user.personToken).commit();
        Field instance = BJSharedPreferencesUtil.class.getDeclaredField("uniqueInstance");
        instance.setAccessible(true);
        instance.set(null, null); // its preferences belong to the previous test's application
        Field bus = RxBus.class.getDeclaredField("mBus");
        bus.setAccessible(true);
        bus.set(RxBus.getInstance(), new SerializedSubject<>(PublishSubject.create())); // earlier tests' screens hear no more
        new AuthenticationProvider().newQueryUserAuditInfo().toBlocking().single();
        return user;
    }

    /** The back end's page at url: a GET, or the POST of a form's fields when form is not null. */
    public static String page(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.getOutputStream().write(form.getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /** Runs the main looper until done holds (answers of the back end arrive on it). */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 3000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
