package com.syvero.toonauth.authentication.facecheck;

/**
 * The end of a liveness check: the best face image, or a failed capture.
 */
public interface CheckFaceCallBack {
    void onSuccess(byte[] bestFace);

    void onFail();
}
