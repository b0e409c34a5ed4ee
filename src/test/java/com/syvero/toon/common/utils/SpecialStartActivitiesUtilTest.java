/*
 * getCurrentVersionObj builds the BJ-prefixed subclass of a class when one exists, as with
 * BJPresenter for Presenter, passing the given arguments to its constructor. When none exists, as
 * for StringBuilder, it builds the class itself.
 */
package com.syvero.toon.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class SpecialStartActivitiesUtilTest {

    @Test
    public void buildsTheBjVersionWithTheViewElseTheClassItself() {
        Object presenter = SpecialStartActivitiesUtil.getInstance().getCurrentVersionObj(Presenter.class, "view");
        assertEquals(BJPresenter.class, presenter.getClass());
        assertSame("view", ((Presenter) presenter).view);
        assertEquals(StringBuilder.class, SpecialStartActivitiesUtil.getInstance().getCurrentVersionObj(StringBuilder.class).getClass());
    }
}

class Presenter {
    final Object view;

    /**
     * The String argument fits this CharSequence constructor, and the reference is stored as given
     * so assertSame can check it.
     */
    public Presenter(CharSequence view) {
        this.view = view;
    }
}

class BJPresenter extends Presenter {
    public BJPresenter(CharSequence view) {
        super(view);
    }
}
