/*
 * Checks that VastLogger writes under the VastLog tag with a [tag] prefix and printf-style
 * arguments, and that its level drops lower calls.
 */
package app.vast;

import static org.junit.Assert.assertEquals;

import common.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VastLoggerTest {
    @Test
    public void levelFiltersWhatIsPrinted() {
        VastLogger.setLevel(Logger.Level.debug);
        VastLogger.debug("Player", "loaded %d", 3);
        assertEquals("[Player] loaded 3", ShadowLog.getLogsForTag("VastLog").get(0).msg);

        ShadowLog.clear();
        VastLogger.setLevel(Logger.Level.error);
        VastLogger.debug("Player", "hidden");
        VastLogger.info("Player", "hidden");
        VastLogger.error("Player", new IllegalStateException("boom"));
        // At error level both debug and info are dropped, leaving only the error entry.
        assertEquals(1, ShadowLog.getLogsForTag("VastLog").size());
    }
}
