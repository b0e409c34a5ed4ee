/*
 * Robolectric tests of the virtual card helper, run against the stub e-card backend. They cover
 * registering the card holder's virtual card user, opening a card from the home screen only after
 * the user agrees, showing signed pay codes for the master card and for a certificate, and adding
 * the QR screen's desktop shortcut. Holder and screen helpers come from CardListActivityTest, and
 * await polls until a condition holds. qrText decodes the bitmap a QR screen shows back into text,
 * so the tests assert on a code's content rather than its pixels. Clearing the SDK's shared
 * preferences makes the helper act as on a new device.
 */
package com.syvero.bjt.biz.virtualcard;

import static com.syvero.bjt.biz.virtualcard.view.CardListActivityTest.content;
import static com.syvero.bjt.biz.virtualcard.view.CardListActivityTest.holder;
import static com.syvero.bjt.biz.virtualcard.view.CardListActivityTest.idle;
import static com.syvero.bjt.biz.virtualcard.view.CardListActivityTest.tap;
import static com.syvero.toonauth.authentication.AuthTestUser.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.syvero.bjt.biz.virtualcard.utils.ECardSharedPreferencesUtil;
import com.syvero.bjt.biz.virtualcard.view.CardListActivity;
import com.syvero.bjt.biz.virtualcard.view.VirtualCardQrCodeActivity;
import com.syvero.stub.backend.ECardBackend;
import com.syvero.toon.MainActivity;
import com.syvero.toon.R;
import com.syvero.toon.common.base.RxBus;
import com.zcsmart.virtualcard.VirtualCard;
import com.zcsmart.virtualcard.Vendor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import rx.Subscription;

@RunWith(RobolectricTestRunner.class)
public class VirtualCardHelperTest {
    /**
     * The application context that init uses and whose preference files the tests read and clear.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final VirtualCardHelper helper = VirtualCardHelper.getInstance();

    /** The text of the QR code a screen shows, once it shows one. */
    private static String qrText(Activity activity) throws Exception {
        // Index 1 takes the second child of the screen's content root, the image under its title
        // bar.
        final ImageView view = (ImageView) content(activity, 1);
        // The code is drawn after setup, so the test waits until the image has a drawable.
        await(() -> view.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Copies every pixel row by row, with stride w, into one ARGB array in the layout
        // RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // PURE_BARCODE tells the reader the bitmap holds only the code with no surrounding scene.
        // decode throws if no code is found, which fails the calling test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
                java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    private static VirtualCardQrCodeActivity qrScreen(Intent intent) {
        return Robolectric.buildActivity(VirtualCardQrCodeActivity.class, intent).setup().get();
    }

    /** A card holder whose virtual card user the helper has registered and initialised. */
    private ECardBackend.Holder initUser() throws Exception {
        // Signs in a holder with cards and apps on the stub backend; init then registers that
        // holder's virtual card user.
        ECardBackend.Holder holder = holder();
        helper.init(app);
        // Init completes asynchronously and sets this flag once registration succeeds, so the test
        // waits on it and then asserts it.
        await(() -> ECardSharedPreferencesUtil.getInstance().isVirtualUserInitSuccess());
        assertTrue(ECardSharedPreferencesUtil.getInstance().isVirtualUserInitSuccess());
        return holder;
    }

    @Test
    public void initRegistersTheRealNamedUserAndAgainOnANewDevice() throws Exception {
        initUser();

        // Clearing the SDK's zcsmart_sdk preferences and the init flag makes the next init run as
        // on a fresh device, where it must register the user again.
        app.getSharedPreferences("zcsmart_sdk", 0).edit().clear().commit();
        ECardSharedPreferencesUtil.getInstance().setVirtualUserInitSuccess(false);
        helper.init(app);
        await(() -> ECardSharedPreferencesUtil.getInstance().isVirtualUserInitSuccess());
        assertTrue(ECardSharedPreferencesUtil.getInstance().isVirtualUserInitSuccess());
    }

    @Test
    public void aRealNameUsersHomeCardOpensTheirCardsAndTheQrButtonShowsTheMasterCardsPayCode() throws Exception {
        ECardBackend.Holder holder = holder();
        // The holder's QR record names the master card the pay code belongs to: card id c1, type
        // 0.
        holder.qrCode.put("cardId", "c1");
        holder.qrCode.put("zcCardType", "0");
        final AtomicReference<VirtualCard> loaded = new AtomicReference<>();
        // Captures the VirtualCard posted on RxBus when the card opens; the subscription is
        // dropped once it arrives.
        Subscription bus = RxBus.getInstance().toObservable(VirtualCard.class).subscribe(loaded::set);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity starts the user init itself, and the card view is tapped only after that
        // init is done.
        await(() -> ECardSharedPreferencesUtil.getInstance().isVirtualUserInitSuccess());
        main.findViewById(R.id.myCardview).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        asked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 取消: nothing reaches the card vendor
        // Gives background work time to run and drains the main looper, so any call to the vendor
        // would already show in the preferences checked next.
        Thread.sleep(500);
        idle(0);
        // Declining leaves no virtual number stored and the certificate unsigned.
        assertNull(ECardSharedPreferencesUtil.getInstance().getVirtualNumber());
        assertFalse(app.getSharedPreferences("ecard_data", 0).getBoolean("virtualCardSignCert", false));
        main.findViewById(R.id.myCardview).performClick();
        // The declined dialog stays the latest until the second tap shows a new one, so the test
        // waits for a different dialog.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != asked);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Agreeing opens the card, posts it on the bus and starts the card list; the test waits
        // for both.
        await(() -> loaded.get() != null && shadowOf(main).peekNextStartedActivity() != null);
        bus.unsubscribe();
        // The vendor's openCard for the same toon number gives the number the app is expected to
        // have stored.
        String number = Vendor.openCard(holder.user.toonNo);
        assertEquals(number, ECardSharedPreferencesUtil.getInstance().getVirtualNumber());
        // Opening the card also signs the certificate, recorded as virtualCardSignCert in
        // ecard_data.
        assertTrue(app.getSharedPreferences("ecard_data", 0).getBoolean("virtualCardSignCert", false));

        // The list is built from the intent the home screen started, so it gets the same extras as
        // in real navigation.
        CardListActivity list = Robolectric.buildActivity(CardListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        await(() -> ((LinearLayout) list.findViewById(R.id.card_list_cardlist_ll)).getChildCount() > 0);
        list.findViewById(R.id.card_list_qrcode).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(VirtualCardHelper.TYPE_VIRTUAL_CARD, intent.getStringExtra("cardType"));
        // The decoded pay code starts with ZC1, then the stored virtual number, with fields split
        // by |.
        assertTrue(qrText(qrScreen(intent)).startsWith("ZC1|" + number + "|"));
    }

    @Test
    public void aCertificatesQrCodeIsSignedOnlyOnceTheUserHasSignedTheCertificate() throws Exception {
        initUser();
        Intent intent = new Intent(app, VirtualCardQrCodeActivity.class).putExtra("cardId", "c9")
                .putExtra("cardType", VirtualCardHelper.TYPE_VIRTUAL_CERT).putExtra("certType", "1");
        // Before the certificate is signed, the screen cannot get a code and reports the failure
        // as a toast.
        qrScreen(intent);
        await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("获取二维码失败", ShadowToast.getTextOfLatestToast());

        app.getSharedPreferences("zcsmart_sdk", 0).edit().clear().commit(); // a pay code on another device fails
        // Pay init with virtual number v1 rewrites the SDK preferences, and deviceId appears there
        // once it is done.
        helper.qrCodePayInit("v1", null);
        await(() -> app.getSharedPreferences("zcsmart_sdk", 0).contains("deviceId"));
        Thread.sleep(500);
        // signCert finishes asynchronously and sets virtualCardSignCert in ecard_data when done.
        helper.signCert();
        await(() -> app.getSharedPreferences("ecard_data", 0).getBoolean("virtualCardSignCert", false));
        // The signed certificate code has four fields split by |, starting with the card id c9 and
        // the cert type 1 from the intent.
        String[] sign = qrText(qrScreen(intent)).split("\\|");
        assertEquals("c9", sign[0]);
        assertEquals("1", sign[1]);
        assertEquals(4, sign.length);
    }

    @Test
    public void theQrScreenAddsItsDesktopShortcutOnce() throws Exception {
        // The screen is opened with no extras at all.
        VirtualCardQrCodeActivity qr = qrScreen(new Intent(app, VirtualCardQrCodeActivity.class));
        tap(qr, "添加到桌面");
        // Adding the shortcut first requests a permission; Robolectric shows no prompt, so the
        // grant is fed back to the activity by hand.
        ShadowActivity.PermissionsRequest request = shadowOf(qr).getLastRequestedPermission();
        qr.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Runs the shortcut work and its toast, which are posted with a delay.
        idle(600);
        assertEquals("桌面快捷方式添加成功", ShadowToast.getTextOfLatestToast());
        Intent shortcut = app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getIntent();
        assertEquals(VirtualCardQrCodeActivity.class.getName(), shortcut.getComponent().getClassName());
        // The pinned shortcut reopens this screen, flagged as the master card's.
        assertTrue(shortcut.getBooleanExtra("isMasterCard", false));

        // A second add finds the shortcut already pinned and only reports that it exists.
        ShortcutHelper.addQrCodeShortcut(qr);
        idle(100);
        assertEquals("已添加泸州通虚拟卡桌面快捷方式", ShadowToast.getTextOfLatestToast());
    }
}
