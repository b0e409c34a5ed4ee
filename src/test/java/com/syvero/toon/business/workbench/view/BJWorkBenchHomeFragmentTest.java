/*
 * Opens MainActivity on the workbench tab for a test user, then checks its function grid, its card
 * list and the pages their items open. openWorkbench fills the main, activity and functions fields
 * that closeWorkbench, authLine and click read, so every test must call it before using them.
 * closeWorkbench runs after each test, which means a test that never opened the workbench would
 * fail there. click takes the next started intent, and listed builds WorkBenchListActivity from
 * one and reads its titles.
 */
package com.syvero.toon.business.workbench.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvero.stub.backend.AuthBackend;
import com.syvero.stub.backend.WorkbenchBackend;
import com.syvero.toon.MainActivity;
import com.syvero.toon.R;
import com.syvero.toon.business.workbench.bean.WorkBenchUserFunctionItem;
import com.syvero.toon.citycore.view.WebViewActivity;
import com.syvero.toon.common.base.RxBus;
import com.syvero.toon.message.chat.model.ChatModel;
import com.syvero.toon.message.chat.utils.MessageSender;
import com.syvero.toon.message.chat.view.ChatActivity;
import com.syvero.toon.message.chat.view.FullScreenTextActivity;
import com.syvero.toonauth.authentication.AuthTestUser;
import com.syvero.toonauth.authentication.rxevent.RefreshAuthStatueEvent;
import com.syvero.toonauth.authentication.view.AuthLevelActivity;
import com.syvero.toonauth.authentication.view.AuthenticationIntroduceActivity;
import com.syvero.toonlib.business.homepageround.bean.BackgroundBean;
import com.syvero.toonlib.business.homepageround.util.HomePreferencesUtil;
import com.syvero.user.setting.view.SettingActivity;
import com.toon.tnim.IMRelay;
import com.toon.tnim.body.CommonBody;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BJWorkBenchHomeFragmentTest {
    private AuthBackend.User user;
    private ActivityController<MainActivity> main;
    private MainActivity activity;
    private GridView functions;

    private void openWorkbench(String level) throws Exception {
        // The backend user record is kept so a test can raise its cert level later.
        user = AuthTestUser.signIn(level);
        openWorkbench();
    }

    private void openWorkbench() {
        // Menu index 3 selects the workbench tab at launch.
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra(MainActivity.EXTRA_MENU_INDEX, 3)).setup();
        activity = main.get();
        functions = activity.findViewById(R.id.gv_user_function);
    }

    @After
    public void closeWorkbench() {
        main.destroy(); // its auth-event listener goes with it
        activity.getSharedPreferences("toon_user_data", 0).edit().clear().commit(); // signed out for later tests
    }

    /**
     * Builds a fresh row for position 0 from the grid's adapter, passing no convertView, and reads
     * its description. The text therefore follows the adapter's current data even if the grid
     * itself has not been redrawn.
     */
    private String authLine() {
        return ((TextView) functions.getAdapter().getView(0, null, functions).findViewById(R.id.tv_function_desc))
                .getText().toString();
    }

    private Intent click(int position) {
        // The id passed equals the position. The intent that comes back is removed from the
        // shadow, so each click is checked once.
        functions.performItemClick(null, position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Adapter items are either WorkBenchUserFunctionItem, read by title, or plain strings. Any
     * other item type throws ClassCastException. The helper serves the function grid, the card
     * plugin grids, the chat list and WorkBenchListActivity alike.
     */
    private static List<String> titles(ListAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            titles.add(item instanceof WorkBenchUserFunctionItem ? ((WorkBenchUserFunctionItem) item).getTitle() : (String) item);
        }
        return titles;
    }

    @Test
    public void showsFiveFunctionsAndRefreshesTheAuthLineOnAnAuthEvent() throws Exception {
        openWorkbench("L1");
        // An L1 user sees five functions in this fixed order, with the auth entry at position 0.
        assertEquals(Arrays.asList("身份认证", "收藏", "卡证", "公司管理", "设置"), titles(functions.getAdapter()));
        assertEquals("完成身份认证，享受更多服务", authLine());
        assertEquals(AuthenticationIntroduceActivity.class.getName(), click(0).getComponent().getClassName());

        // The backend record is raised to L2, then RefreshAuthStatueEvent is posted on RxBus. The
        // grid must reload the auth line in response, and await polls until it does.
        user.certLevel = "L2";
        RxBus.getInstance().send(new RefreshAuthStatueEvent());
        AuthTestUser.await(() -> "已认证".equals(authLine()));
        assertEquals("已认证", authLine());
        assertEquals(AuthLevelActivity.class.getName(), click(0).getComponent().getClassName());
    }

    @Test
    public void showsThePersonalStaffAndCompanyCardsAndAPluginOpens() throws Exception {
        // The staff record, the company record and a plugin are all seeded before openWorkbench,
        // because the cards are built from them.
        user = AuthTestUser.signIn("L2");
        WorkbenchBackend.addStaff(user.userId, "泸州示例公司");
        WorkbenchBackend.addCompany(user.userId, "江阳商行");
        // The plugin is registered under owner id o_<userId>_0 and is expected on the company card
        // below.
        WorkbenchBackend.addPlugin("o_" + user.userId + "_0", "考勤", "http://127.0.0.1/h5/attend");
        openWorkbench();
        ViewGroup cards = activity.findViewById(R.id.ll_workbench_cards);
        List<String> shown = new ArrayList<>();
        // The wait covers both the card count and each card's plugin grid adapter; reading the
        // titles before both are set would fail.
        AuthTestUser.await(() -> cards.getChildCount() == 3 && plugins(cards, 0).getAdapter() != null
                && plugins(cards, 1).getAdapter() != null && plugins(cards, 2).getAdapter() != null);
        for (int i = 0; i < 3; i++) {
            View card = cards.getChildAt(i);
            // Each card is summed up in one string: the simple class name of the page view inside
            // fl_workbench_card, its header text and its plugin titles. The personal card's header
            // is the user's mobile.
            shown.add(((ViewGroup) card.findViewById(R.id.fl_workbench_card)).getChildAt(0).getClass().getSimpleName() + " "
                    + ((TextView) card.findViewById(R.id.tv_head_left)).getText() + " " + titles(plugins(cards, i).getAdapter()));
        }
        // The cards come in the order personal, staff, company. The staff card lists no plugins,
        // and the company card appends the seeded plugin after its two local ones.
        assertEquals(Arrays.asList("BJPersonalCardPageView " + user.mobile + " [我的动态, 名片, 群组]",
                "BJStaffCardPageView 泸州示例公司 []", "BJCompanyCardPageView 江阳商行 [公司动态, 群组, 考勤]"), shown);
        // Position 2 on the company card is the seeded plugin, and clicking it opens
        // WebViewActivity with the plugin's URL.
        plugins(cards, 2).performItemClick(null, 2, 2);
        assertEquals("http://127.0.0.1/h5/attend", shadowOf(activity).getNextStartedActivity().getStringExtra(WebViewActivity.EXTRA_URL));
    }

    private static GridView plugins(ViewGroup cards, int index) {
        return cards.getChildAt(index).findViewById(R.id.gv_card_app_list);
    }

    @Test
    public void aStarredChatTextShowsInTheCollectionAndCardCompanyAndSettingsOpenTheirPages() throws Exception {
        openWorkbench("L2");
        String me = "c_" + user.userId;
        // This user's feed is logged into the relay, so the peer's messages reach the chat built
        // next.
        IMRelay.login(me, new ChatModel.VideoCallBundleOperation());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent()
                .putExtra("myFeedId", me).putExtra("talker", "c_7007").putExtra("chatType", 52)).setup().get();
        // Plays the peer c_7007 on chat type 52. Idling the main looper delivers both texts to the
        // chat list, each shown as sender feed plus text.
        MessageSender peer = new MessageSender();
        peer.setSendInfo(52, "c_7007", me);
        peer.sendMessage(1, new CommonBody.TextBody("社保查询"));
        peer.sendMessage(1, new CommonBody.TextBody("明天见"));
        shadowOf(Looper.getMainLooper()).idle();
        ListView texts = chat.findViewById(R.id.chat_messages);
        assertEquals(Arrays.asList("c_7007: 社保查询", "c_7007: 明天见"), titles(texts.getAdapter()));
        // Tapping the first text opens FullScreenTextActivity, whose star button collects it; the
        // toast confirms it was collected.
        texts.performItemClick(null, 0, 0);
        Robolectric.buildActivity(FullScreenTextActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get()
                .findViewById(R.id.star_layout).performClick();
        AuthTestUser.await(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));
        // After the text is collected, a company is added and a card URL stored in the home
        // preferences. Both must be in place before grid items 2 and 3 are clicked.
        IMRelay.logout(me);
        WorkbenchBackend.addCompany(user.userId, "泸州示例公司");
        HomePreferencesUtil.getInstance().setBackgroundInfo(
                new Gson().fromJson("{\"cardUrl\":\"http://127.0.0.1/card/\"}", BackgroundBean.class));

        // Grid positions 1 to 4 are collection, card, company management and settings. Collection
        // and company open WorkBenchListActivity, and the card item opens WebViewActivity at the
        // stored cardUrl.
        assertEquals(Arrays.asList("社保查询"), listed(click(1)));
        assertEquals("http://127.0.0.1/card/", click(2).getStringExtra(WebViewActivity.EXTRA_URL));
        assertEquals(Arrays.asList("泸州示例公司"), listed(click(3)));
        assertEquals(SettingActivity.class.getName(), click(4).getComponent().getClassName());
    }

    private static List<String> listed(Intent intent) throws Exception {
        // The list is taken by position: the second child of the content view's first child. A
        // change to WorkBenchListActivity's layout order breaks this lookup. The helper then waits
        // for items, because they arrive after setup.
        WorkBenchListActivity page = Robolectric.buildActivity(WorkBenchListActivity.class, intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        final ListView list = (ListView) root.getChildAt(1);
        AuthTestUser.await(() -> list.getAdapter().getCount() > 0);
        return titles(list.getAdapter());
    }
}
