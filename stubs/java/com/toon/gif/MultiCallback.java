// Stand-in for the GIF library's drawable callback (com.toon.gif.MultiCallback): the callback that
// animated expression drawables are given. No view is attached to it here, so invalidations and
// scheduled frames have nowhere to go.
package com.toon.gif;

import android.graphics.drawable.Drawable;

public class MultiCallback implements Drawable.Callback {

    /** the flag chooses how attached views are invalidated; none are attached here */
    public MultiCallback(boolean useViewInvalidate) {
    }

    @Override
    public void invalidateDrawable(Drawable who) {
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
    }
}
