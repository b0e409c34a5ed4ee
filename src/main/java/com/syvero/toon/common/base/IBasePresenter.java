package com.syvero.toon.common.base;

/**
 * A presenter of the MVP pairs; its view calls onDestroyPresenter when the screen goes.
 */
public interface IBasePresenter {

    void onDestroyPresenter();
}
