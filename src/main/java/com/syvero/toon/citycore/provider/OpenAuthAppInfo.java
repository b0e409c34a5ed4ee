package com.syvero.toon.citycore.provider;

/**
 * An H5 app to open with AppDisplayHelper.openAppDisplay.
 */
public class OpenAuthAppInfo {
    public String url;
}
