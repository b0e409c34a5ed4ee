package com.syvero.toonlib.business.homepageround.listener;

/**
 * Told by the home header whether the disabled persons' federation page is chosen (1) or not (0).
 */
public interface HeadFragmentCallback {
    void setDPFStatus(int status);
}
