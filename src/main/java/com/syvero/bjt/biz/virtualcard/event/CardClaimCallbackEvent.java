package com.syvero.bjt.biz.virtualcard.event;

/**
 * Sent on RxBus when a card was claimed elsewhere; the card list reloads from the server.
 */
public class CardClaimCallbackEvent {
}
