package com.syvero.toon.common.base;

import android.content.Context;

/**
 * A view of the MVP pairs: presenters reach the screen and its Context through it.
 */
public interface IBaseView {

    Context getContext();
}
