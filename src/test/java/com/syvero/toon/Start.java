/*
 * Everything the login screen talks to is brought up before the activity is built: the stub
 * backend, the two shield servers, the certificate authority and the customer-service sign-on.
 * Each port, id and secret is read from the app's own string and integer resources, so the stubs
 * and the app always agree on them. Once the activity is resumed and visible, its decor view is
 * walked for visible texts and then drawn into a bitmap of its laid-out size. The NATIVE graphics
 * mode is what makes that draw produce real pixels rather than a blank image.
 */
package com.syvero.toon;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvero.stub.backend.ToonBackend;
import com.syvero.user.login.view.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import ca.CertAuthority;
import customservice.sdk.KfClient;
import shield.BusinessServer;
import shield.ManagementServer;
import shield.ShieldState;

/**
 * The README's start command: runs the launcher, prints the texts its screen shows and saves
 * target/start.png. Not part of the test run (its name has no Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

    @Test
    public void start() throws Exception {
        // Started first, ahead of the other stubs and the activity build, so it is already running
        // when setup begins.
        ToonBackend.start();
        // the mobile-shield servers and the CA, on the ports the app's settings name
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // The one tenant map, keyed by company id with its secret as value, is shared by both
        // shield servers built below.
        ShieldState shield = new ShieldState();
        shield.tenants.put(res.getString(R.string.msk_company_id), res.getString(R.string.msk_company_secret_key));
        new BusinessServer(shield, res.getInteger(R.integer.business_port)).start();
        new ManagementServer(shield, Uri.parse(res.getString(R.string.post_url)).getPort());
        new CertAuthority(Uri.parse(res.getString(R.string.msk_apply_cert_url)).getPort(), 0)
                .apps.put(res.getString(R.string.msk_app_id), res.getString(R.string.msk_app_secret));
        KfClient.signOn(res.getString(R.string.custom_service_access_id), "客服小泸"); // the customer-service desk
        // setup() runs create, start and resume; visible() attaches the window, so the decor view
        // is measured and laid out with a real size before it is read below.
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // createBitmap rejects a zero width or height, so this line depends on the layout that
        // visible() triggered above.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
    }

    /**
     * Depth-first walk: a view that is not VISIBLE returns at once, which skips its whole subtree,
     * and a TextView with empty text prints nothing. Buttons and edit fields are TextView
     * subclasses, so their labels and contents print as well.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("screen: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
