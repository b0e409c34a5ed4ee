package com.syvero.toonauth.authentication.rxevent;

/**
 * Sent on the RxBus when the user's real-name level may have changed.
 */
public class RefreshAuthStatueEvent {
}
