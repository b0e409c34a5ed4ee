/*
 * Exercises the bjrealname routes, called through AndroidRouter and, for H5 pages, through the
 * app's LocalServer. route builds the parameter map around the host activity and returns whatever
 * the route resolved before open returned. opened reports which activity was started. The tests
 * cover the page the level routes open for each cert level, and the toon number and person token
 * answers. They also cover H5 requests answered over HTTP on a worker thread while the main looper
 * is pumped, and the camera and album routes down to the cropped picture.
 */
package com.syvero.toonauth.authentication.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.TextView;
import android.support.v7.app.AppCompatActivity;

import com.solbeto.router.AndroidRouter;
import com.solbeto.router.Resolve;
import com.syvero.stub.backend.AuthBackend;
import com.syvero.stub.face.LivenessSdk;
import com.syvero.toon.R;
import com.syvero.toon.mwap.browserhttpserver.server.LocalServer;
import com.syvero.toonauth.authentication.AuthTestUser;
import com.syvero.toonauth.authentication.view.AuthLevelActivity;
import com.syvero.toonauth.authentication.view.AuthenticationIntroduceActivity;
import com.syvero.toonauth.authentication.view.AuthenticationResponseDialog;
import com.syvero.toonauth.authentication.view.BJCameraActivity;
import com.syvero.toonauth.authentication.view.CropImgActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationProviderTest {
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    /**
     * params are flat name/value pairs: ("aspectX", 3, "aspectY", 2) gives aspectX→3 and
     * aspectY→2. An odd count throws ArrayIndexOutOfBoundsException at the last name. "activity"
     * is put first, so a param of that name would replace it.
     */
    private Object route(String path, Object... params) {
        Map<String, Object> map = new HashMap<>();
        map.put("activity", activity);
        for (int i = 0; i < params.length; i += 2) {
            map.put((String) params[i], params[i + 1]);
        }
        // The slot stays null if the route resolves only later or never, so asynchronous routes
        // read as null here.
        final Object[] result = new Object[1];
        AndroidRouter.open("toon://bjrealname" + path, map).call(new Resolve<Object>() {
            @Override
            public void call(Object value) {
                result[0] = value;
            }
        });
        return result[0];
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees the next started
     * activity, or null once none is left.
     */
    private Class<?> opened() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : shadowOf(next).getIntentClass();
    }

    @Test
    public void levelPageIsTheIntroductionUntilTheUserIsAuthenticated() throws Exception {
        AuthTestUser.signIn("L1");
        route("/bjRealNameGrade");
        assertEquals(AuthenticationIntroduceActivity.class, opened());
        route("/authenCertificatedVC");
        assertEquals(AuthenticationIntroduceActivity.class, opened());
        // Signing in again makes a new user and resets cached state, so the same activity's routes
        // now see an L2 user.
        AuthTestUser.signIn("L2");
        route("/authenCertificatedVC");
        assertEquals(AuthLevelActivity.class, opened());
    }

    @Test
    public void authToonNoIsTheUsersOrDeficientWithThePromptWhenTheLevelIsTooLow() throws Exception {
        AuthBackend.User user = AuthTestUser.signIn("L2");
        // The required level may be an Integer or a String. With 1 this L2 user gets their toon
        // number and no prompt; with "2" the answer is "deficient".
        assertEquals(user.toonNo, route("/getAuthToonNo", "requiredAuthLevel", 1));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("showAuthPromptDialog"));
        assertEquals("deficient", route("/getAuthToonNo", "requiredAuthLevel", "2"));
        // The prompt dialog is added through the main looper, so it is idled before the fragment
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("showAuthPromptDialog"));
    }

    @Test
    public void personTokenIsTheSignedInUsers() throws Exception {
        assertEquals(AuthTestUser.signIn("L1").personToken, route("/getPersonToken"));
    }

    @Test
    public void h5LevelCheckIsAnsweredThroughTheLocalServer() throws Exception {
        AuthTestUser.signIn("L3");
        // The query after the route names the executor and its flagId, with isAuthentication=2;
        // for an L3 user the server answers {"result":true}.
        FutureTask<String> request = h5("h5OpenAuthenExcutor&flagId=h5&isAuthentication=2");
        // The request blocks on its own thread, so await keeps the main looper turning while the
        // route answers there.
        AuthTestUser.await(request::isDone);
        assertEquals("{\"result\":true}", request.get());
    }

    /**
     * Starts LocalServer on the activity's port resource and reads the reply in a FutureTask on a
     * new thread, because a blocking read on the main thread would stall the looper the route
     * answers through. The "\A" delimiter makes the whole body one token.
     */
    private FutureTask<String> h5(String query) {
        LocalServer.getInstance().start(activity);
        final String url = "http://127.0.0.1:" + activity.getResources().getInteger(R.integer.local_server_port)
                + "/?route=toon://bjrealname/" + query;
        FutureTask<String> request = new FutureTask<>(() -> {
            try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
                return in.useDelimiter("\\A").next();
            }
        });
        new Thread(request).start();
        return request;
    }

    @Test
    public void faceImageIsAnsweredThroughTheLocalServerAfterACaptureRetried() throws Exception {
        AuthTestUser.signIn("L2");
        LivenessSdk.setFace(null);
        LivenessSdk.setFail(true);
        FutureTask<String> request = h5("fetchFaceImageDataExcutor&flagId=face");
        // The first capture fails, which shows the retry dialog; failing is then turned off before
        // retry is pressed.
        AuthTestUser.await(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AuthenticationResponseDialog);
        LivenessSdk.setFail(false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AuthTestUser.await(request::isDone);
        // With no face set, the photo returned is LivenessSdk.BLANK, sent as Base64 with default
        // flags (0).
        assertArrayEquals(LivenessSdk.BLANK, Base64.decode(new JSONObject(request.get()).getString("photo"), 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoTakenIsHandedBackCroppedToTheAspectAsked() throws Exception {
        // Asks for a 3:2 picture; the camera screen is started for request code 123.
        route("/bjRealNameTakePhoto", "aspectX", 3, "aspectY", 2);
        IntentForResult toCamera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(123, toCamera.requestCode);
        BJCameraActivity camera = Robolectric.buildActivity(BJCameraActivity.class, toCamera.intent).setup().get();
        IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The capture answers with a 300×300 bitmap in "data". Cropping to 3:2 keeps width 300 and
        // gives height 300·2/3 = 200; the camera screen ends with code 2004 and the JPEG's path.
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        assertEquals(2004, shadowOf(camera).getResultCode());
        byte[] jpeg = Files.readAllBytes(Paths.get(shadowOf(camera).getResultIntent().getStringExtra(CropImgActivity.EXTRA_PATH)));
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(300, saved.getWidth());
        assertEquals(200, saved.getHeight());
    }

    @Test
    public void selectImageSheetLeadsFromTheAlbumToTheCrop() {
        route("/selectimage", "aspectX", 1, "aspectY", 1);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet's content view holds one layout of options; child 1 is the album entry,
        // checked by its text before the click.
        TextView album = (TextView) ((ViewGroup) ((ViewGroup) sheet.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertEquals("从相册选择", album.getText().toString());
        album.performClick();
        IntentForResult toCrop = shadowOf(activity).getNextStartedActivityForResult();
        // The album choice starts the crop screen for code 2005, which in turn asks the system for
        // content to pick.
        assertEquals(2005, toCrop.requestCode);
        CropImgActivity crop = Robolectric.buildActivity(CropImgActivity.class, toCrop.intent).setup().get();
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(crop).getNextStartedActivityForResult().intent.getAction());
    }
}
