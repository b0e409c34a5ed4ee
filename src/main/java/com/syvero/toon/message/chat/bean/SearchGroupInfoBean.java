package com.syvero.toon.message.chat.bean;

/**
 * A group chat found by a search; the member picker searches contacts only.
 */
public class SearchGroupInfoBean {
}
