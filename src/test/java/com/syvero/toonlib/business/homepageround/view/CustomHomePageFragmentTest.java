/*
 * Drives MainActivity's home page against the stub backends and checks what its region and role
 * selectors, app-group rows and auth prompt show and start. Each test goes through open, which
 * starts the backend, sets HomeBackend.dimension (0, 1 or 2 across the tests), builds the activity
 * and waits for the home list to fill. label and firstGroup then read the page for the assertions.
 * A test that signs a user in must set signedIn before calling open, so the preferences singleton
 * holding that user is kept; JUnit makes a new instance per test, so signedIn starts false in
 * each.
 */
package com.syvero.toonlib.business.homepageround.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solbeto.router.AndroidRouter;
import com.syvero.stub.backend.AuthBackend;
import com.syvero.stub.backend.HomeBackend;
import com.syvero.stub.backend.ToonBackend;
import com.syvero.toon.MainActivity;
import com.syvero.toon.citycore.view.WebViewActivity;
import com.syvero.toonauth.authentication.AuthTestUser;
import com.syvero.toonauth.authentication.view.AuthenticationIntroduceActivity;
import com.syvero.toonauth.authentication.utils.BJSharedPreferencesUtil;
import com.syvero.toonlib.R;
import com.syvero.toonlib.business.homepageround.util.HomePreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class CustomHomePageFragmentTest {
    /**
     * True once this test has signed a user in; open then keeps the preferences singleton instead
     * of clearing it.
     */
    private boolean signedIn;

    /**
     * Waits for more than one child in the home list because firstGroup reads child 1. The backend
     * is started before the activity is built, so the activity's first requests have something to
     * answer them.
     */
    private MainActivity open(int dimension) throws Exception {
        ToonBackend.start();
        if (!signedIn) { // the token of an earlier test's user stays with the preferences' holder
            // The singleton field is private and static, so it is opened with setAccessible and
            // set to null on no instance.
            Field holder = BJSharedPreferencesUtil.class.getDeclaredField("uniqueInstance");
            holder.setAccessible(true);
            holder.set(null, null);
        }
        HomeBackend.dimension = dimension;
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AuthTestUser.await(() -> ((ListView) activity.findViewById(R.id.home_list)).getChildCount() > 1);
        return activity;
    }

    /**
     * Text of the selector button at the top, which the tests expect to name the chosen city,
     * district or role.
     */
    private static String label(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.choose_city_text)).getText().toString();
    }

    /**
     * Child 0 of the list is passed over; child 1 is the first group row, whose service-type text
     * names the group.
     */
    private static String firstGroup(MainActivity activity) {
        ListView list = activity.findViewById(R.id.home_list);
        return ((TextView) list.getChildAt(1).findViewById(R.id.serviceType)).getText().toString();
    }

    /**
     * The selector shows a Dialog whose layout is the first child under android.R.id.content: a
     * ListView for regions or a RecyclerView for roles, as the tests cast it.
     */
    private static View dialogContent() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void regionSelectorChangesThePageAndSearchOpens() throws Exception {
        // Dimension 1 is the variant with the region selector; its button appears only after the
        // regions arrive.
        final MainActivity activity = open(1);
        AuthTestUser.await(() -> activity.findViewById(R.id.choose_rl).getVisibility() == View.VISIBLE); // the regions' answer
        assertEquals(View.VISIBLE, activity.findViewById(R.id.choose_rl).getVisibility());
        assertEquals("泸州", label(activity));
        assertEquals("政务服务", firstGroup(activity));

        // Position and id 3 pick the district the next lines expect. The label changes at once,
        // but the group row changes only after the backend answers, hence the await.
        activity.findViewById(R.id.choose_rl).performClick();
        ((ListView) dialogContent()).performItemClick(null, 3, 3);
        assertEquals("龙马潭区", label(activity));
        AuthTestUser.await(() -> firstGroup(activity).equals("龙马潭区服务"));
        // The choice is also stored in HomePreferencesUtil together with its district code.
        assertEquals("510504", HomePreferencesUtil.getInstance().getSelectorRegion().getDistrict());

        activity.findViewById(R.id.searh_rl).performClick();
        assertEquals(HomeSearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void roleSelectorStartsOnTheFederationPageAndGoesBackToTheCity() throws Exception {
        // roleStatus 1 makes the page open on the role that the next assertions name, with its
        // guide dialog fragment added under its tag.
        HomeBackend.roleStatus = 1;
        final MainActivity activity = open(2);
        AuthTestUser.await(() -> firstGroup(activity).equals("残疾人专区"));
        assertEquals("残疾人", label(activity));
        assertEquals(View.VISIBLE, activity.findViewById(com.syvero.toon.R.id.rl_disabled_persons_federation).getVisibility());
        assertTrue(activity.getFragmentManager().findFragmentByTag("HomepageDPFGuideDialogFragment") != null);

        activity.findViewById(R.id.choose_rl).performClick();
        RecyclerView roles = (RecyclerView) dialogContent();
        // A RecyclerView makes no child views until it is measured and laid out, so it is given a
        // 480 by 800 box before its children are read.
        roles.measure(0, 0);
        roles.layout(0, 0, 480, 800);
        assertEquals("泸州通首页", ((TextView) roles.getChildAt(0)).getText().toString());
        // Child 4 is expected to be selected as the role the page opened on; tapping child 0
        // returns to the city home page and clears the stored role.
        assertTrue(roles.getChildAt(4).isSelected());
        roles.getChildAt(0).performClick();
        assertEquals("泸州通", label(activity));
        AuthTestUser.await(() -> firstGroup(activity).equals("政务服务"));
        assertNull(HomePreferencesUtil.getInstance().getSelectorRole());
    }

    @Test
    public void appGroupRowListsItsAppsAndATapOpensOne() throws Exception {
        // An L2 user whose cert name and sex make up the greeting: "张三" with "男" is expected to
        // give "张三先生，您好！".
        AuthBackend.User user = AuthTestUser.signIn("L2");
        user.certName = "张三";
        user.sex = "男";
        signedIn = true;
        final MainActivity activity = open(0);
        final TextView name = activity.findViewById(com.syvero.toon.R.id.auth_name);
        AuthTestUser.await(() -> name.getText().toString().equals("张三先生，您好！"));
        activity.findViewById(com.syvero.toon.R.id.myCardview).performClick(); // the e-card service knows them
        // The card tap is expected to end in an alert dialog and not in a toast.
        AuthTestUser.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(0, ShadowToast.shownToastCount());
        ListView list = activity.findViewById(R.id.home_list);
        GridView apps = list.getChildAt(1).findViewById(R.id.gridview);
        // The first group row's grid holds four apps. Its divider is gone while the second row's
        // is visible, so only rows after the first are separated.
        assertEquals(4, apps.getCount());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.lineview).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.lineview).getVisibility());

        // Tapping the second app opens a WebViewActivity. Fetching its URL gives the app's page
        // under its group.
        apps.getChildAt(1).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra(WebViewActivity.EXTRA_URL).endsWith("&personToken=" + user.personToken)); // asks for L2
        assertTrue(AuthTestUser.page(web.getStringExtra(WebViewActivity.EXTRA_URL), null).contains("<h1>公积金查询</h1><p>政务服务</p>"));

        // The router path opens the card centre page the same way, checked by fetching its URL.
        AndroidRouter.open("toon", "homeCardProvider", "/openCardH5").call();
        web = shadowOf(activity).getNextStartedActivity();
        assertTrue(AuthTestUser.page(web.getStringExtra(WebViewActivity.EXTRA_URL), null).contains("<h1>卡证中心</h1>"));
    }

    @Test
    public void anL1UserSeesTheAuthPromptAndATapOpensAuthentication() throws Exception {
        // An L1 user, whom the page asks to authenticate.
        AuthTestUser.signIn("L1");
        signedIn = true;
        final MainActivity activity = open(0);
        ImageView prompt = activity.findViewById(com.syvero.toon.R.id.click_auth);
        // isShown alone would pass a view of zero size, so width and height are checked as well to
        // show the prompt was laid out.
        assertTrue(prompt.isShown() && prompt.getWidth() > 0 && prompt.getHeight() > 0);
        ArrayList<View> word = new ArrayList<>();
        // findViewsWithText collects the views under no_attestation whose text matches the word;
        // the first of them must be visible.
        activity.findViewById(com.syvero.toon.R.id.no_attestation).findViewsWithText(word, "去认证", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(word.get(0).isShown());

        activity.findViewById(com.syvero.toon.R.id.no_attestation).performClick();
        assertEquals(AuthenticationIntroduceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
