/*
 * Robolectric tests of the card list screen against the stub e-card backend. They cover the home
 * card that asks the user to authorize before the list opens, the auto-authorization guide and
 * lock, the stack that shows three cards and expands to all, expired and to-claim cards, and the
 * detail, photo preview and claim screens with the results they hand back. The public static
 * helpers holder, content, tap and idle are shared with VirtualCardHelperTest. open authorizes
 * through CardListModel and passes the token and the silent password state in the intent, so each
 * screen test starts from a loaded list.
 */
package com.syvero.bjt.biz.virtualcard.view;

import static com.syvero.toonauth.authentication.AuthTestUser.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvero.bjt.biz.home.presenter.CustomBizPresenter;
import com.syvero.bjt.biz.home.view.AuthLayoutOperator;
import com.syvero.bjt.biz.virtualcard.model.CardListModel;
import com.syvero.bjt.biz.virtualcard.utils.ECardSharedPreferencesUtil;
import com.syvero.stub.backend.AuthBackend;
import com.syvero.stub.backend.ECardBackend;
import com.syvero.toon.R;
import com.syvero.toonauth.authentication.AuthTestUser;
import com.syvero.toonauth.authentication.presenter.AuthenticationProvider;
import com.syvero.toonauth.authentication.view.AuthenticationIntroduceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CardListActivityTest {

    /** A signed-in L2 user of the e-card service with five cards (the last two expired and to claim) and two apps. */
    public static ECardBackend.Holder holder() throws Exception {
        // Signs in at level L2, then sets the real name and sex that the home card's greeting is
        // built from.
        AuthBackend.User user = AuthTestUser.signIn("L2");
        user.certName = "张三";
        user.sex = "男";
        // Runs the user audit query to completion before going on, so later reads of the real name
        // info see this user.
        new AuthenticationProvider().newQueryUserAuditInfo().toBlocking().single();
        ECardBackend.Holder holder = ECardBackend.addHolder(user);
        // The last argument differs per card and decides the status the list shows. As the tests
        // below check, index 1 shows as about to expire, index 3 as expired and index 4 as to
        // claim; index 2 has an empty type code.
        holder.addCard("身份证", "01", "1");
        holder.addCard("驾驶证", "02", "2");
        holder.addCard("会员卡", "", "1");
        holder.addCard("社保卡", "03", "3");
        holder.addCard("居住证", "04", "7");
        holder.addApp("公积金", "https://gjj.example");
        holder.addApp("医保", "https://yb.example");
        return holder;
    }

    public static CardListActivity open(ECardBackend.Holder holder) throws Exception {
        // Authorizes the holder's toon number through the model, blocking, to get the token the
        // screen needs.
        String token = new CardListModel().authorize(holder.user.toonNo, true).toBlocking().single().token;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardListActivity.class)
                .putExtra(CardListActivity.TOKEN, token).putExtra(CardListActivity.SILENT_PASSWORD, holder.silent);
        final CardListActivity activity = Robolectric.buildActivity(CardListActivity.class, intent).setup().get();
        // Cards load asynchronously, so the method returns only once the first row has been added.
        await(() -> cards(activity).getChildCount() > 0);
        return activity;
    }

    static LinearLayout cards(Activity activity) {
        return activity.findViewById(R.id.card_list_cardlist_ll);
    }

    static CardListActivity.CardListHolder card(Activity activity, int index) {
        // Each row keeps its view holder in its tag, which gives the tests its name text, status
        // button, red mark and item view.
        return (CardListActivity.CardListHolder) cards(activity).getChildAt(index).getTag();
    }

    public static void idle(long millis) {
        // Advances the main looper's clock by millis and runs the delayed posts and animation
        // frames due by then; idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The content view of a screen (a titled screen's is its second view). */
    public static View content(Activity activity, int index) {
        ViewGroup root = activity.findViewById(android.R.id.content);
        // Index 0 gives the root content view itself. Any other index picks that child inside it,
        // so 1 is the view under a title bar.
        return index == 0 ? root.getChildAt(0) : ((ViewGroup) root.getChildAt(0)).getChildAt(index);
    }

    /** Taps the view showing a text. */
    public static void tap(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the whole window, title bar included; found.get(0) throws if no view shows the
        // text.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    static Intent next(Activity activity, Class<?> type) {
        // Consumes the next started intent, so a second call sees the one after it; if nothing was
        // started, getComponent throws on null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void theHomeAuthCardOpensTheListAfterTheUserAuthorizesAndItShowsTheirCardsAndApps() throws Exception {
        ECardBackend.Holder holder = holder();
        // The home auth card is inflated into a plain activity and wired by hand, so every screen
        // it starts is recorded on that activity.
        Activity home = Robolectric.setupActivity(Activity.class);
        View item = LayoutInflater.from(home).inflate(R.layout.item_home_auth, null);
        AuthLayoutOperator operator = new AuthLayoutOperator(home, new CustomBizPresenter(home), item);
        operator.setUserApproveStatus(com.syvero.toonauth.authentication.utils.RealNameAuthUtil.getInstance().readRealNameInfo());
        // The greeting combines the real name and sex set in holder.
        assertEquals("张三先生，您好！", ((TextView) item.findViewById(R.id.auth_name)).getText().toString());
        // The attestation entry opens the authentication introduction screen, which next consumes.
        item.findViewById(R.id.no_attestation).performClick();
        next(home, AuthenticationIntroduceActivity.class);

        // Tapping the card first asks for consent, and nothing starts before the user agrees.
        item.findViewById(R.id.myCardview).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNull(shadowOf(home).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent intent = next(home, CardListActivity.class);

        final CardListActivity list = Robolectric.buildActivity(CardListActivity.class, intent).setup().get();
        await(() -> cards(list).getChildCount() > 0);
        // Once the load settles, the collapsed stack shows three of the five cards.
        idle(200);
        assertEquals(3, cards(list).getChildCount());
        assertEquals("身份证", card(list, 0).cardNameTv.getText().toString());
        // The card at index 1 is marked as about to expire.
        assertEquals("即将过期", card(list, 1).cardStatusBtn.getText().toString());
        // Both apps added in holder appear in the app list, which is shown.
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.card_list_app_rv)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.card_list_app_rv).getVisibility());

        // Waits for the user init so that a silent QR button cannot come from an unfinished init.
        await(() -> ECardSharedPreferencesUtil.getInstance().isVirtualUserInitSuccess());
        list.findViewById(R.id.card_list_qrcode).performClick(); // no master card: no QR entry, nothing opens
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void theGuideTurnsAutoAuthorizationOnAndTheLockTurnsItOff() throws Exception {
        ECardBackend.Holder holder = holder();
        CardListActivity list = open(holder);
        View mask = list.findViewById(R.id.card_list_mask_rl);
        // The guide mask covers the list when it first opens.
        assertEquals(View.VISIBLE, mask.getVisibility());

        list.findViewById(R.id.card_list_mask_btn).performClick();
        // The guide turns auto-authorization on, which shows as 1 both in the screen's intent and
        // on the backend holder.
        await(() -> list.getIntent().getIntExtra(CardListActivity.SILENT_PASSWORD, 0) == 1);
        assertEquals(View.GONE, mask.getVisibility());
        assertEquals(1, holder.silent);

        // The lock asks to turn auto-authorization off, and confirming sets the state to 2 in both
        // places.
        list.findViewById(R.id.card_list_card_lock_icon_iv).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否关闭自动授权？", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> list.getIntent().getIntExtra(CardListActivity.SILENT_PASSWORD, 0) == 2);
        assertEquals(2, holder.silent);
    }

    @Test
    public void theStackExpandsToEveryCardAndCollapsesToThree() throws Exception {
        CardListActivity list = open(holder());
        idle(200);
        assertEquals(3, cards(list).getChildCount());

        // The arrow expands the stack to all five cards; 2000 ms covers the expansion animation.
        list.findViewById(R.id.card_list_bottom_arrow_iv).performClick();
        idle(2000);
        assertEquals(5, cards(list).getChildCount());
        assertEquals("居住证", card(list, 4).cardNameTv.getText().toString());

        // A second tap collapses it back to three.
        list.findViewById(R.id.card_list_bottom_arrow_iv).performClick();
        idle(2000);
        assertEquals(3, cards(list).getChildCount());

        list.findViewById(R.id.card_list_bottom_arrow_iv).performClick();
        list.onDestroy(); // left before the expansion ends
        // Running the rest of the animation after onDestroy must not throw.
        idle(2000);
    }

    @Test
    public void anExpiredCardsTapShowsItsErrorOnceAndOpensNothing() throws Exception {
        CardListActivity list = open(holder());
        // The expired card at index 3 is hidden in the collapsed stack of three, so the stack is
        // expanded first.
        list.findViewById(R.id.card_list_bottom_arrow_iv).performClick();
        idle(2000);
        card(list, 3).itemView.performClick();
        idle(100);
        // The tap gives exactly one toast with the expiry message and starts no screen.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("卡证已过期，请及时去线下办理新的卡证，如您已重新办理，请耐心等待官方数据同步", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void aCertificatesDetailListsItsRowsAndRemovingItLeavesTheList() throws Exception {
        ECardBackend.Holder holder = holder();
        CardListActivity list = open(holder);
        // The first card, a certificate, opens the certificate detail screen.
        card(list, 0).itemView.performClick();
        Intent intent = next(list, CardListDetailActivity.class);
        CardListDetailActivity detail = Robolectric.buildActivity(CardListDetailActivity.class, intent).setup().get();
        await(() -> detail.mList.getAdapter() != null);
        idle(100);
        assertEquals(5, detail.mList.getAdapter().getItemCount());
        View first = detail.mList.getChildAt(0);
        // The first of the five rows shows only the long top divider.
        assertEquals(View.VISIBLE, first.findViewById(R.id.divider_long_top).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.divider_short).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.divider_long_bottom).getVisibility());

        // Deleting finishes the detail with a result, which is handed to the list by hand. The
        // list then reloads, the backend is left with four cards and 驾驶证 comes first.
        tap(detail, "删除卡证");
        shadowOf(list).receiveResult(intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        await(() -> holder.cards.size() == 4 && "驾驶证".equals(card(list, 0).cardNameTv.getText().toString()));
    }

    @Test
    public void anotherCardsDetailShowsItsPhotosAndPreviewsThemPageByPage() throws Exception {
        ECardBackend.Holder holder = holder();
        // Gives the card at index 2 four copies of the stub PNG as its photos.
        holder.cards.get(2).photos = Collections.nCopies(4, ECardBackend.PNG);
        CardListActivity list = open(holder);
        idle(200);
        // The card at index 2, with an empty type code, opens OtherCardDetailActivity rather than
        // the certificate detail.
        card(list, 2).itemView.performClick();
        OtherCardDetailActivity detail = Robolectric.buildActivity(OtherCardDetailActivity.class,
                next(list, OtherCardDetailActivity.class)).setup().get();
        await(() -> detail.mList.getAdapter() != null);
        idle(100);
        assertEquals(4, detail.mList.getAdapter().getItemCount());

        // Tapping the first photo opens the pager preview at page 0.
        detail.mList.getChildAt(0).performClick();
        Intent intent = next(detail, PreviewPhotoActivity.class);
        PreviewPhotoActivity preview = Robolectric.buildActivity(PreviewPhotoActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) content(preview, 0);
        assertEquals(0, pager.getCurrentItem());
        // Jumping to the last of four pages leaves two pages attached, pages 2 and 3, since
        // ViewPager keeps one neighbour on each side by default.
        pager.setCurrentItem(3, false);
        idle(100);
        assertEquals(2, pager.getChildCount());
    }

    @Test
    public void claimingACardRefreshesTheList() throws Exception {
        ECardBackend.Holder holder = holder();
        CardListActivity list = open(holder);
        list.findViewById(R.id.card_list_bottom_arrow_iv).performClick();
        idle(2000);
        // The card at index 4 is marked as to claim once the stack is expanded.
        assertEquals("待认领", card(list, 4).cardStatusBtn.getText().toString());
        card(list, 4).itemView.performClick();
        Intent intent = next(list, CardClaimActivity.class);
        CardClaimActivity claim = Robolectric.buildActivity(CardClaimActivity.class, intent).setup().get();
        // Clicks the claim screen's second content view, which claims the card and finishes the
        // screen.
        content(claim, 1).performClick();
        await(claim::isFinishing);
        // Handing the claim result to the list makes it reload. The to-claim button hides, the
        // backend status becomes 1 and a red mark shows on the card.
        shadowOf(list).receiveResult(intent, Activity.RESULT_OK, shadowOf(claim).getResultIntent());
        await(() -> card(list, 4).cardStatusBtn.getVisibility() == View.GONE);
        assertEquals("1", holder.cards.get(4).ecardEditStatus);
        assertEquals(View.VISIBLE, card(list, 4).cardRedIv.getVisibility());
    }
}
