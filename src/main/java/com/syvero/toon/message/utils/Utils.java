package com.syvero.toon.message.utils;

import java.lang.reflect.Field;

import io.agora.rtc.internal.RtcEngineImpl;

public class Utils {

    /** The engine keeps its current camera in a private field and offers no getter. */
    public static int getCameraId(RtcEngineImpl engine) throws IllegalAccessException {
        try {
            Field field = RtcEngineImpl.class.getDeclaredField("mCameraId");
            field.setAccessible(true);
            return field.getInt(engine);
        } catch (NoSuchFieldException e) {
            throw new IllegalAccessException(e.getMessage());
        }
    }
}
