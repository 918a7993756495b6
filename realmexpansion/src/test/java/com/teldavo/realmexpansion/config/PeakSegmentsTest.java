/*
 * Checks that a layer's peak steps open at even shares of its bar: two of three parts done opens
 * two steps but not the third, and a step past the last needs the full bar.
 */
package com.teldavo.realmexpansion.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The peak steps of a layer open at even shares of its bar. */
class PeakSegmentsTest {

    @Test
    void stepsOpenAtEvenSharesOfTheBar() {
        double bar = PeakSegments.fraction(2, 3);
        assertEquals(2, PeakSegments.tiersOpen(3, bar));
        assertTrue(PeakSegments.reached(2, 3, bar));
        assertFalse(PeakSegments.reached(3, 3, bar));
        assertFalse(PeakSegments.reached(4, 3, 0.99D), "past the last step only the full bar counts");
        assertEquals(0.0D, PeakSegments.fraction(5, 0), "nothing needed gives an empty bar");
        // Two of three is 66.67 percent, which is expected to round up to 67 rather than truncate
        // to 66.
        assertEquals(67, PeakSegments.percentFor(2, 3));
    }
}
