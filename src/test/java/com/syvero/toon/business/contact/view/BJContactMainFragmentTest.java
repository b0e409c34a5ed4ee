/*
 * Tests the main activity's contact tab against the stub backends. Each test seeds backend state,
 * such as a signed-in user at an auth level, extra users or group lists, before building the
 * activity. The contacts helper opens the tab and waits for its auth line, and next pops the next
 * started intent from the activity's shadow. Because each next call consumes one intent, the
 * clicks and the checks must alternate one for one. Where a start happens asynchronously, the test
 * polls with peekNextStartedActivity, which leaves the intent in place for next to take.
 */
package com.syvero.toon.business.contact.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.syvero.addressBook.view.AddressBookListActivity;
import com.syvero.stub.backend.AuthBackend;
import com.syvero.stub.backend.GroupEndpoints;
import com.syvero.stub.backend.ToonBackend;
import com.syvero.toon.MainActivity;
import com.syvero.toon.R;
import com.syvero.toon.governmentcontact.view.GovernmentUnitActivity;
import com.syvero.toon.message.chat.call.ChatVideoCallActivity;
import com.syvero.toon.message.chat.model.ChatModel;
import com.syvero.toon.message.chat.utils.MessageSender;
import com.syvero.toon.message.chat.view.ChatActivity;
import com.syvero.toonauth.authentication.AuthTestUser;
import com.syvero.toonauth.authentication.utils.BJSharedPreferencesUtil;
import com.syvero.toonauth.authentication.view.AuthLevelActivity;
import com.syvero.toonauth.authentication.view.AuthenticationIntroduceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BJContactMainFragmentTest {

    /**
     * Builds MainActivity through resume and clicks the contact tab, then polls with
     * AuthTestUser.await until contact_auth starts with the expected prefix, because the auth line
     * is filled in only after a wait. Only a prefix is compared, so callers may pass just the
     * start of the line. The activity is returned for further clicks.
     */
    private MainActivity contacts(final String expected) throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.main_tab_contact).performClick();
        AuthTestUser.await(() -> ((TextView) activity.findViewById(R.id.contact_auth)).getText().toString().startsWith(expected));
        return activity;
    }

    /**
     * Takes and removes the next started intent. If nothing was started it is null, and
     * getComponent then throws, which fails the test.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void unauthenticatedUserIsLedToAuthentication() throws Exception {
        // At level L1 the auth line shows the not-certified prompt, and clicking it must lead to
        // the authentication introduction.
        AuthTestUser.signIn("L1");
        MainActivity activity = contacts("您还未实名认证");
        activity.findViewById(R.id.contact_auth).performClick();
        assertEquals(AuthenticationIntroduceActivity.class.getName(), next(activity));
        // The address-book entry is checked for the same uncertified user and opens its list
        // activity.
        activity.findViewById(R.id.contact_address_book).performClick();
        assertEquals(AddressBookListActivity.class.getName(), next(activity));
    }

    @Test
    public void authenticatedUserSeesTheirNameAndOpensTheLevelPage() throws Exception {
        // signIn returns the backend user record; the certName set here, before the tab opens, is
        // what the auth line later shows together with the level.
        AuthTestUser.signIn("L2").certName = "张三";
        MainActivity activity = contacts("张三，您已实名认证（L2）");
        // getLatestDialog would be null if no dialog had been shown, so this requires that a
        // dialog appeared while the tab loaded and that it is dismissed by the time the auth line
        // is filled.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        activity.findViewById(R.id.contact_auth).performClick();
        assertEquals(AuthLevelActivity.class.getName(), next(activity));
    }

    @Test
    public void theBackEndsContactsOpenAChatAndTheUsersFeedsTakeCalls() throws Exception {
        AuthBackend.User me = AuthTestUser.signIn("L1");
        // The friend's id is "f" plus the user's id, and its mobile is "138" plus the user's id
        // without its first character. Both therefore follow the signed-in user, which keeps every
        // test's users distinct.
        AuthBackend.User friend = AuthBackend.addUser("f" + me.userId, "138" + me.userId.substring(1), "86");
        friend.certName = "王五";
        // The group stored under g_<userId> holds two feeds, c_<userId> and c_<friendId>;
        // throughout these tests a feed id is c_ plus a user id. The list is expected to show one
        // row joining both titles with 、, and a separate row with the friend's title.
        GroupEndpoints.GROUPS.put("g_" + me.userId, JsonParser.parseString("[{'feedId':'c_" + me.userId + "','title':'我'},"
                + "{'feedId':'c_" + friend.userId + "','title':'王五'}]").getAsJsonArray());
        // The call-bundle listener is registered before the activity, so the call signal sent at
        // the end of the test can start the call screen.
        ChatModel.VideoCallBundleOperation.listen();
        MainActivity activity = contacts("您还未实名认证");
        ListView list = activity.findViewById(R.id.contact_list);
        // The adapter is only set once the group has loaded, so it is polled before the rows are
        // read.
        AuthTestUser.await(() -> list.getAdapter() != null);
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            shown.add(list.getItemAtPosition(i));
        }
        assertTrue(shown.contains("我、王五"));
        // Clicking the friend's row must start ChatActivity with this user's feed as myFeedId and
        // the friend's feed as talker.
        list.performItemClick(null, shown.indexOf("王五"), 0);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("c_" + me.userId, chat.getStringExtra("myFeedId"));
        assertEquals("c_" + friend.userId, chat.getStringExtra("talker"));

        // Plays the friend. It sends the call-video message with cmd 101 from the friend's feed to
        // this user's feed on chat type 52, the same signal the call-screen tests use to bring up
        // an incoming call.
        MessageSender caller = new MessageSender();
        caller.setSendInfo(52, "c_" + friend.userId, "c_" + me.userId);
        caller.sendCallVideo("{\"cmd\":101,\"version\":\"1.0\"}", "");
        // peek leaves the intent queued, so next() below can take it.
        AuthTestUser.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(ChatVideoCallActivity.class.getName(), next(activity));
    }

    @Test
    public void signedOutUserGetsTheBackEndsMessage() throws Exception {
        // The backend is started but nobody is signed in.
        ToonBackend.start();
        // Reflection reaches the private static field that holds the preferences singleton, so it
        // can be cleared before the activity is built.
        Field holder = BJSharedPreferencesUtil.class.getDeclaredField("uniqueInstance");
        holder.setAccessible(true);
        holder.set(null, null); // else it keeps an earlier test's user
        // Opens tab index 2 directly instead of clicking the tab view.
        Robolectric.buildActivity(MainActivity.class).setup().get().showTab(2);
        // A progress dialog shows while the request runs. Once the latest alert is no longer one,
        // it must carry the backend's sign-in-again message.
        AuthTestUser.await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("请重新登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void governmentContactsOpenAfterAUnitIsAdded() throws Exception {
        AuthBackend.User user = AuthTestUser.signIn("L2");
        user.certName = "张三";
        MainActivity activity = contacts("张三");
        // With no unit added yet, the click starts GovernmentUnitActivity in add_mode_contact.
        activity.findViewById(R.id.contact_government).performClick();
        AuthTestUser.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals("add_mode_contact", add.getStringExtra(GovernmentUnitActivity.EXTRA_MODE));

        final GovernmentUnitActivity units = Robolectric.buildActivity(GovernmentUnitActivity.class, add).setup().get();
        final ListView list = units.findViewById(R.id.government_list);
        // The unit list must hold five entries before item 1 is clicked. Picking it has to finish
        // the activity with RESULT_OK.
        AuthTestUser.await(() -> list.getCount() == 5);
        list.performItemClick(null, 1, 1);
        AuthTestUser.await(units::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(units).getResultCode());

        // After a unit has been added, the same click starts the activity without a mode extra,
        // and that list holds only the added unit.
        activity.findViewById(R.id.contact_government).performClick();
        AuthTestUser.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent contactList = shadowOf(activity).getNextStartedActivity();
        assertNull(contactList.getStringExtra(GovernmentUnitActivity.EXTRA_MODE));
        final ListView added = Robolectric.buildActivity(GovernmentUnitActivity.class, contactList).setup().get()
                .findViewById(R.id.government_list);
        AuthTestUser.await(() -> added.getCount() == 1);
        assertTrue(added.getItemAtPosition(0).toString().startsWith("泸州市公安局"));
    }
}
