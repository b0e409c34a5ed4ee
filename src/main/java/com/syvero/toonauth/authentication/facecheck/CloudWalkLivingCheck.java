/*
 * Runs one capture through LivenessSdk and passes its outcome to the shared static callback, so
 * mCallBack must be set before startLivingCheck runs.
 */
package com.syvero.toonauth.authentication.facecheck;

import android.app.Activity;

import com.syvero.stub.face.LivenessSdk;

/**
 * The liveness check of the CloudWalk SDK (server code "cloudwalk").
 */
public class CloudWalkLivingCheck extends AbstractLivingCheck {
    public static final String CODE = "cloudwalk";

    @Override
    public void startLivingCheck(Activity activity) {
        LivenessSdk.check(new LivenessSdk.Listener() {
            @Override
            public void onBestFace(byte[] face) {
                // mCallBack is read when the SDK answers, not when the check starts, so a callback
                // set in between receives this face.
                mCallBack.onSuccess(face);
            }

            @Override
            public void onFail() {
                mCallBack.onFail();
            }
        });
    }
}
