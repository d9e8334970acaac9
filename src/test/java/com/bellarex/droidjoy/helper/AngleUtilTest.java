package com.bellarex.droidjoy.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The directional pad and the sticks turn a touch offset into an angle in [0, 360) with AngleUtil.
 */
public class AngleUtilTest {

    @Test
    public void mapsEachQuadrantIntoZeroTo360() {
        assertEquals(45, AngleUtil.atan2Degrees(1, 1), 1e-9);
        assertEquals(135, AngleUtil.atan2Degrees(-1, 1), 1e-9);
        assertEquals(225, AngleUtil.atan2Degrees(-1, -1), 1e-9);
        assertEquals(315, AngleUtil.atan2Degrees(1, -1), 1e-9);
        assertEquals(0, AngleUtil.atan2Degrees(1, 0), 1e-9);
    }
}
