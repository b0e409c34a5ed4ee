package com.syvero.toon.message.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvero.toon.common.utils.AppContextUtils;

/**
 * The message module's own settings: what the call screens leave for other code and the camera
 * chosen in the last call.
 */
public class SharedPreferencesUtils {

    private static final SharedPreferencesUtils INSTANCE = new SharedPreferencesUtils();

    public static SharedPreferencesUtils getInstance() {
        return INSTANCE;
    }

    private SharedPreferences sp() {
        return AppContextUtils.getAppContext().getSharedPreferences("message_settings", Context.MODE_PRIVATE);
    }

    public void putChatTaskId(int taskId) {
        sp().edit().putInt("chatTaskId", taskId).apply();
    }

    public void putIsSingleChat(int isSingleChat) {
        sp().edit().putInt("isSingleChat", isSingleChat).apply();
    }

    public void putIsFloatWindow(boolean isFloatWindow) {
        sp().edit().putBoolean("isFloatWindow", isFloatWindow).apply();
    }

    /** -1 when no camera was chosen yet */
    public int getCameraId() {
        return sp().getInt("cameraId", -1);
    }

    public void putCameraId(int cameraId) {
        sp().edit().putInt("cameraId", cameraId).apply();
    }

    /** the camera of the last group call, -1 when none was chosen yet */
    public int getGroupCameraId() {
        return sp().getInt("groupCameraId", -1);
    }

    public void putGroupCameraId(int cameraId) {
        sp().edit().putInt("groupCameraId", cameraId).apply();
    }
}
