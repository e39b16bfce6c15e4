/*
 * Checks that AdObjectMediationParams converts stored values between string, number and boolean
 * when they are read. It returns the given default when a value is absent or cannot be converted.
 * DataRetrieverUtils reads through the same object and gets the same results.
 */
package io.bidmachine.unified;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.data.access.DataRetrieverUtils;

import org.junit.Test;

public class AdObjectMediationParamsTest {
    @Test
    public void valuesConvertBetweenTypesOrFallBack() throws Exception {
        AdObjectMediationParams params = new AdObjectMediationParams();
        params.put("count", "12");
        params.put("ratio", 3.7);
        params.put("flag", "true");
        params.put("name", 5);
        params.put("bad", "abc");

        assertEquals(12, params.getInteger("count", 0));
        // A double read as an int is truncated: 3.7 gives 3.
        assertEquals(3, params.getInteger("ratio", 0));
        assertEquals(3.7f, params.getFloat("ratio", 0f), 0.0001f);
        assertEquals(12.0, params.getDouble("count", 0), 0.0);
        assertTrue(params.getBoolean("flag", false));
        assertEquals("5", params.getStringOrNull("name", null));
        // "abc" does not parse as an int, so the default -1 comes back. Read as a boolean, it
        // gives false.
        assertEquals(-1, params.getInteger("bad", -1));
        assertFalse(params.getBoolean("bad", false));
        assertEquals(Integer.valueOf(7), params.getIntegerOrNull("missing", 7));
        // getOrNull returns the stored Integer 5 itself, not its string form "5".
        assertEquals(Integer.valueOf(5), params.getOrNull("name", null));

        assertEquals(12, DataRetrieverUtils.getInteger(params, "count"));
        assertNull(DataRetrieverUtils.getStringOrNull(params, "missing"));
        params.clear();
        assertFalse(params.contains("count"));
    }
}
