/*
 * Stand-in for the face liveness SDK behind the app's facecheck wrapper (CloudWalk): there is no camera
 * here, so a check sees the face image given with setFace, else a fixed blank test image (8x8 white PNG),
 * and fails as a capture the user gave up on when setFail(true).
 */
package com.syvero.stub.face;

import android.util.Base64;

public final class LivenessSdk {
    public static final byte[] BLANK = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR42mP4jwMwDC0JALoev0GJ6La7AAAAAElFTkSuQmCC", Base64.DEFAULT);

    /** The end of a check: the best face seen, or no live face captured. */
    public interface Listener {
        void onBestFace(byte[] face);

        void onFail();
    }

    private static byte[] sFace;
    private static boolean sFail;

    /** The face in front of the camera; null for none (the blank test image). */
    public static void setFace(byte[] face) {
        sFace = face;
    }

    public static void setFail(boolean fail) {
        sFail = fail;
    }

    /** Runs a liveness check and reports its end. */
    public static void check(Listener listener) {
        if (sFail) {
            listener.onFail();
        } else {
            listener.onBestFace(sFace == null ? BLANK : sFace);
        }
    }
}
