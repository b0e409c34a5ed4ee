/*
 * Robolectric tests of the alert screen raised by a push broadcast. alertFromPush sends a
 * broadcast with PushReceiver's action, a title and a description, then builds
 * AlarmHandlerActivity from the intent that was started. One test checks the shown title, content
 * and time, and that a tap closes the screen. The other makes the keyguard secure and checks that
 * a tap instead asks for the device credential with the activity's request code and keeps the
 * screen open.
 */
package com.syvero.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.push.third.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AlarmHandlerActivityTest {

    private AlarmHandlerActivity alertFromPush() {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits the broadcast to this app's receivers.
        app.sendBroadcast(new Intent(PushReceiver.ACTION_PUSH).setPackage(app.getPackageName())
                .putExtra("title", "会议提醒").putExtra("description", "三点开会"));
        // Broadcasts are delivered on the main looper, so it is drained before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The alert is started from the application context, so its intent is read from the
        // application's shadow.
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(AlarmHandlerActivity.class, started).setup().get();
    }

    private String text(AlarmHandlerActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void pushBroadcastShowsTheAlertAndATapClosesIt() {
        AlarmHandlerActivity a = alertFromPush();
        assertEquals("会议提醒", text(a, R.id.tv_push_title));
        assertEquals("三点开会", text(a, R.id.tv_push_content));
        // Only the two-digit hh:mm form of the time is checked, since its value depends on the
        // clock.
        assertTrue(text(a, R.id.tv_push_date).matches("\\d\\d:\\d\\d"));
        a.findViewById(R.id.layout_notification).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void tapOnASecureLockAsksForTheCredential() {
        AlarmHandlerActivity a = alertFromPush();
        KeyguardManager keyguard = (KeyguardManager) a.getSystemService(Context.KEYGUARD_SERVICE);
        // Both the keyguard and the device report secure, so the tap takes the credential path
        // instead of finishing.
        shadowOf(keyguard).setIsKeyguardSecure(true);
        shadowOf(keyguard).setIsDeviceSecure(true);
        a.findViewById(R.id.layout_notification).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, asked.intent.getAction());
        assertEquals(AlarmHandlerActivity.REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS, asked.requestCode);
        assertFalse(a.isFinishing());
    }
}
