package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** Paying a pond's price from one kind of stone, and the change that comes back. */
class StonePriceTest {

    @Test
    void paymentTakesWholeStonesAndGivesBackTheOvershoot() {
        assertEquals(new StonePrice.Payment(3, 250L, 50L), StonePrice.pay(5, 100L, 250L));
        assertEquals(new StonePrice.Payment(2, 200L, 0L), StonePrice.pay(2, 100L, 250L), "too few stones pay what they can");
        assertFalse(StonePrice.pay(0, 100L, 250L).took());
        // change from the most valuable stone down; what is below a low stone is dropped
        assertArrayEquals(new int[] {3, 2, 1, 0}, StonePrice.change(1_234L));
        assertEquals("2.5", StonePrice.inStones(250L, 100L));
        assertEquals("2", StonePrice.inStones(200L, 100L));
        assertEquals(3L, StonePrice.stonesLeft(250L, 100L));
        assertEquals(1, StonePrice.rungStones(50L, 100L), "anything paid counts as one stone");
        assertEquals(Long.MAX_VALUE, StonePrice.rungPrice(Integer.MAX_VALUE, Integer.MAX_VALUE, Long.MAX_VALUE / 2));
    }
}
