package com.syvero.toonauth.authentication.facecheck;

import android.app.Activity;

/**
 * A liveness check of one face SDK; it reports to the callback of the latest check started.
 */
public abstract class AbstractLivingCheck {
    public static CheckFaceCallBack mCallBack;

    public abstract void startLivingCheck(Activity activity);
}
