/*
 * Checks the reconnect bound and the megabyte text of AppUtils.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AppUtilsTest {

    @Test
    public void shouldReconnectStopsAfterTheBound() {
        // The counter is static, so it is reset first. The loop then spends exactly MAX_RECONNECTS
        // allowed calls, and the next call must refuse.
        AppUtils.reconnects = 0;
        for (int i = 0; i < AppUtils.MAX_RECONNECTS; i++) {
            assertTrue(AppUtils.shouldReconnect());
        }
        assertFalse(AppUtils.shouldReconnect());
    }

    @Test
    public void formatProgressGivesBothSizesInMegabytes() {
        assertEquals("1.50 MB / 3.00 MB", AppUtils.formatProgress(1572864, 3145728));
    }
}
