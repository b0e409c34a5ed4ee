/*
 * Drives FaceCheckLogic through the liveness step of real-name checking. The online test registers
 * a citizen whose stored face is FACE and runs the ID-card check for an L1 user. It then has the
 * camera return another face, which brings up the retry dialog. Retrying with FACE lets the
 * activity finish with the user raised to L2. The offline test takes the network away and expects
 * the camera's best face handed straight to the callback with no dialog shown.
 */
package com.syvero.toonauth.authentication.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.app.AppCompatActivity;

import com.syvero.stub.backend.AuthBackend;
import com.syvero.stub.backend.FaceBackend;
import com.syvero.stub.face.LivenessSdk;
import com.syvero.toonauth.authentication.AuthTestUser;
import com.syvero.toonauth.authentication.facecheck.CheckFaceCallBack;
import com.syvero.toonauth.authentication.model.AutoAuditModel;
import com.syvero.toonauth.authentication.view.AuthenticationResponseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FaceCheckLogicTest {
    /**
     * Face bytes the register keeps for the citizen; the tests only compare them byte for byte.
     */
    private static final byte[] FACE = {1, 2, 3};
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    /** An L1 user whose ID check passed, the register holding FACE for them, and the camera seeing face. */
    private FaceCheckLogic afterIdCheck(AuthBackend.User user, byte[] face) {
        // The citizen must be registered before checkCardForFace runs, or the ID check has no
        // record to match.
        FaceBackend.addCitizen("110101199001011242", "张三", FACE);
        // Blocks until the ID check is done, so the back end holds this user's step before
        // FaceBackend.step reads it.
        new AutoAuditModel().checkCardForFace("110101199001011242", "张三", 0).toBlocking().single();
        FaceBackend.Step step = FaceBackend.step(user);
        LivenessSdk.setFail(false);
        LivenessSdk.setFace(face);
        // The step's auto id, validate id and verify token tie this face check to the ID check
        // just run.
        return new FaceCheckLogic(activity, false, step.autoId, step.validateId, "110101199001011242", 0, "0", step.verifyToken);
    }

    @Test
    public void otherFaceShowsTheRetryDialogWhoseRetryKeepsTheCheck() throws Exception {
        AuthBackend.User user = AuthTestUser.signIn("L1");
        // With null instead of FACE, the face the camera gives does not match the register's, so
        // the check fails.
        afterIdCheck(user, null).startLivingCheck();
        // Back-end answers arrive on the main looper, so await keeps idling it until the retry
        // dialog appears.
        AuthTestUser.await(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AuthenticationResponseDialog);
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("头像校验失败，请再试一次吧", shadowOf(retry).getTitle().toString());
        // The failed comparison leaves the level unchanged.
        assertEquals("L1", user.certLevel);
        LivenessSdk.setFace(FACE);
        // The positive button reruns the face check within the same step, now seeing FACE; the
        // activity finishing marks success.
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AuthTestUser.await(activity::isFinishing);
        assertEquals("L2", user.certLevel);
    }

    @Test
    public void offlineCheckRunsARandomSdkWithoutAskingTheServer() {
        // A null active network puts FaceCheckLogic on its offline path.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LivenessSdk.setFail(false);
        LivenessSdk.setFace(FACE);
        // A one-slot array lets the anonymous callback store the face. There is no await, because
        // the assertion below expects the callback to have run before startLivingCheck returns.
        final byte[][] seen = new byte[1][];
        new FaceCheckLogic(activity, true).startLivingCheck(new CheckFaceCallBack() {
            @Override
            public void onSuccess(byte[] bestFace) {
                seen[0] = bestFace;
            }

            @Override
            public void onFail() {
            }
        });
        assertArrayEquals(FACE, seen[0]);
        // No dialog of any kind was shown on the offline path.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
