/*
 * Opens AuthSuccessActivity from a plain caller through its startActivity helper and checks what
 * it does when created. It posts one RefreshAuthStatueEvent on RxBus, fills its e-card note from
 * the back end while keeping the note hidden, and shows the success status. Its set-password
 * button opens MainActivity at menu index 2.
 */
package com.syvero.toonauth.authentication.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.syvero.stub.backend.AuthBackend;
import com.syvero.toon.MainActivity;
import com.syvero.toonauth.R;
import com.syvero.toon.common.base.RxBus;
import com.syvero.toonauth.authentication.AuthTestUser;
import com.syvero.toonauth.authentication.rxevent.RefreshAuthStatueEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import rx.Subscription;

@RunWith(RobolectricTestRunner.class)
public class AuthSuccessActivityTest {

    @Test
    public void successScreenShowsTheServersCardNoteAndItsButtonOpensTheMainFrame() throws Exception {
        AuthBackend.User user = AuthTestUser.signIn("L2");
        user.ecards.add(new String[]{"社保卡", AuthLevelActivityTest.ICON});
        AppCompatActivity caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The helper only records an intent on the caller; the screen is then built from that
        // intent.
        AuthSuccessActivity.startActivity(caller, "1", "1", "张三", user.toonNo, 0, null);
        final AtomicInteger refreshed = new AtomicInteger();
        // The subscription sits between start and build so it catches the event posted while the
        // screen is created.
        Subscription bus = RxBus.getInstance().toObservable(RefreshAuthStatueEvent.class).subscribe(e -> refreshed.incrementAndGet());
        AuthSuccessActivity screen = Robolectric.buildActivity(AuthSuccessActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        AuthTestUser.await(() -> refreshed.get() > 0);
        bus.unsubscribe();
        assertEquals(1, refreshed.get());
        final TextView note = (TextView) screen.findViewById(R.id.tv_received_bjcard);
        // The note's text comes after the back end answers; it is filled yet GONE.
        AuthTestUser.await(() -> note.getText().length() > 0);
        assertEquals("已领取社保卡", note.getText().toString());
        assertEquals(View.GONE, note.getVisibility());
        assertEquals("认证成功", ((TextView) screen.findViewById(R.id.tv_auth_status)).getText().toString());
        screen.findViewById(R.id.tv_setpwd).performClick();
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The default of -1 would show that the extra is missing.
        assertEquals(2, main.getIntExtra(MainActivity.EXTRA_MENU_INDEX, -1));
    }
}
