/*
 * Checks that RxBus routes each event by its class. An observable from toObservable(String.class)
 * gets the sent String and not the Integer, and the reverse holds for Integer.class, so each list
 * ends with exactly one item.
 */
package com.syvero.toon.common.base;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class RxBusTest {

    @Test
    public void deliversEachEventToTheSubscribersOfItsType() {
        List<Object> strings = new ArrayList<>();
        List<Object> numbers = new ArrayList<>();
        RxBus.getInstance().toObservable(String.class).subscribe(strings::add);
        RxBus.getInstance().toObservable(Integer.class).subscribe(numbers::add);
        RxBus.getInstance().send("refresh");
        RxBus.getInstance().send(7);
        assertEquals(1, strings.size());
        assertEquals("refresh", strings.get(0));
        assertEquals(7, numbers.get(0));
        assertEquals(1, numbers.size());
    }
}
