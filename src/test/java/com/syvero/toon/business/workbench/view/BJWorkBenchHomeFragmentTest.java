package com.syvero.toon.business.workbench.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.syvero.stub.backend.AuthBackend;
import com.syvero.stub.backend.CollectionEndpoints;
import com.syvero.stub.backend.WorkbenchBackend;
import com.syvero.toon.MainActivity;
import com.syvero.toon.R;
import com.syvero.toon.business.workbench.bean.WorkBenchUserFunctionItem;
import com.syvero.toon.citycore.view.WebViewActivity;
import com.syvero.toon.common.base.RxBus;
import com.syvero.toonauth.authentication.AuthTestUser;
import com.syvero.toonauth.authentication.rxevent.RefreshAuthStatueEvent;
import com.syvero.toonauth.authentication.view.AuthLevelActivity;
import com.syvero.toonauth.authentication.view.AuthenticationIntroduceActivity;
import com.syvero.toonlib.business.homepageround.bean.BackgroundBean;
import com.syvero.toonlib.business.homepageround.util.HomePreferencesUtil;
import com.syvero.user.setting.view.SettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BJWorkBenchHomeFragmentTest {
    private AuthBackend.User user;
    private ActivityController<MainActivity> main;
    private MainActivity activity;
    private GridView functions;

    private void openWorkbench(String level) throws Exception {
        user = AuthTestUser.signIn(level);
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra(MainActivity.EXTRA_MENU_INDEX, 3)).setup();
        activity = main.get();
        functions = activity.findViewById(R.id.gv_user_function);
    }

    @After
    public void closeWorkbench() {
        main.destroy(); // its auth-event listener goes with it
        activity.getSharedPreferences("toon_user_data", 0).edit().clear().commit(); // signed out for later tests
    }

    private String authLine() {
        return ((TextView) functions.getAdapter().getView(0, null, functions).findViewById(R.id.tv_function_desc))
                .getText().toString();
    }

    private Intent click(int position) {
        functions.performItemClick(null, position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static List<String> titles(ListAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            titles.add(item instanceof WorkBenchUserFunctionItem ? ((WorkBenchUserFunctionItem) item).getTitle() : (String) item);
        }
        return titles;
    }

    @Test
    public void showsFiveFunctionsAndPluginsAndRefreshesTheAuthLineOnAnAuthEvent() throws Exception {
        openWorkbench("L1");
        final int[] changes = new int[1];
        functions.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        assertEquals(Arrays.asList("身份认证", "收藏", "卡证", "公司管理", "设置"), titles(functions.getAdapter()));
        assertEquals(Arrays.asList("我的动态", "名片", "群组"),
                titles(((GridView) activity.findViewById(R.id.gv_card_app_list)).getAdapter()));
        AuthTestUser.await(() -> changes[0] == 1); // the reload on resume
        assertEquals("完成身份认证，享受更多服务", authLine());
        assertEquals(AuthenticationIntroduceActivity.class.getName(), click(0).getComponent().getClassName());

        user.certLevel = "L2";
        RxBus.getInstance().send(new RefreshAuthStatueEvent());
        AuthTestUser.await(() -> changes[0] == 2);
        assertEquals("已认证", authLine());
        assertEquals(AuthLevelActivity.class.getName(), click(0).getComponent().getClassName());
    }

    @Test
    public void collectionCardCompanyAndSettingsOpenTheirPages() throws Exception {
        openWorkbench("L2");
        JsonObject starred = new JsonObject();
        starred.addProperty("content", "社保查询");
        CollectionEndpoints.COLLECTIONS.put(user.userId, Collections.synchronizedList(Arrays.asList(starred)));
        WorkbenchBackend.addCompany(user.userId, "泸州示例公司");
        HomePreferencesUtil.getInstance().setBackgroundInfo(
                new Gson().fromJson("{\"cardUrl\":\"http://127.0.0.1/card/\"}", BackgroundBean.class));

        assertEquals(Arrays.asList("社保查询"), listed(click(1)));
        assertEquals("http://127.0.0.1/card/", click(2).getStringExtra(WebViewActivity.EXTRA_URL));
        assertEquals(Arrays.asList("泸州示例公司"), listed(click(3)));
        assertEquals(SettingActivity.class.getName(), click(4).getComponent().getClassName());
    }

    private static List<String> listed(Intent intent) throws Exception {
        WorkBenchListActivity page = Robolectric.buildActivity(WorkBenchListActivity.class, intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        final ListView list = (ListView) root.getChildAt(1);
        AuthTestUser.await(() -> list.getAdapter().getCount() > 0);
        return titles(list.getAdapter());
    }
}
